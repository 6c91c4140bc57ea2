/*
 * Renders one side of a PK split screen: a win, draw or lose flag, a gift seat strip and the
 * user's nickname with a follow button. bindUserLayout puts the nickname and the flag on opposite
 * edges by side and layout direction. Unless the slot is the last, it also fills in the nickname,
 * asks the server whether the user is already followed and wires the follow button. Request
 * disposables go into one lazily created CompositeDisposable, which is disposed when the view
 * leaves the window. Taps on the nickname and gift seats go out through mCallback.
 */
package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.livelib.R
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.general.bean.UserProfileBean
import com.lorrenia.quasato.general.view.MarqueTextView
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveUserModel
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class LiveRoomPkVideoView : RelativeLayout {
    private val tag = "LiveRoomPkVideoView"

    private val mIvResultFlag by bindView<ImageView>(R.id.img_live_pk_result_flag)
    private val mGiftSeatLayout by bindView<LivePkGiftTopSeatLayout>(R.id.live_pk_seat_layout)
    private val mUserNicknameLayout by bindView<View>(R.id.live_llyt_nick_name)
    private val mTvUserNickname by bindView<MarqueTextView>(R.id.live_tv_pk_user_nickname)
    private val mRlytUserFollow by bindView<RelativeLayout>(R.id.live_rlyt_pk_user_follow)

    var mCallback: PkViewCallback? = null
    /**
     * Read only by the nickname click; bindUserLayout does not set it, so callers assign it
     * separately.
     */
    var showUserInfo: UserInfo? = null

    private var disposables: CompositeDisposable? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.live_room_pk_video_view, this, true)
        mUserNicknameLayout.setOnClickListener {
            if (LiveManager.isInLiveRoom()) {
                // Taps are forwarded only while in a live room; with no showUserInfo the callback
                // gets uid 0.
                mCallback?.onUserClick(showUserInfo?.uid ?: 0)
            }
        }
        mGiftSeatLayout.setOnClickListener {
            mCallback?.onGiftSeatClick()
        }
    }


    /**
     * Cancels pending profile and follow requests before detaching, so their callbacks stop
     * changing the follow button.
     */
    override fun onDetachedFromWindow() {
        disposeAll()
        super.onDetachedFromWindow()
    }

    fun showWinnerFlag() {
        mIvResultFlag.visibility = View.VISIBLE
        mIvResultFlag.setImageResource(R.drawable.live_pk_winner_flag)
    }

    fun showDrawFlag() {
        mIvResultFlag.visibility = View.VISIBLE
        mIvResultFlag.setImageResource(R.drawable.live_pk_draw_flag)
    }

    fun showLoseFlag() {
        mIvResultFlag.visibility = View.VISIBLE
        mIvResultFlag.setImageResource(R.drawable.live_pk_lose_flag)
    }

    /**
     * The left slot in left-to-right layout, or the right slot in right-to-left layout, pins the
     * flag to the end edge; the other two cases pin the nickname there. Seat style 1 goes with the
     * left slot and 2 with the right.
     */
    fun bindUserLayout(isLeft: Boolean, isLast: Boolean, info: UserInfo?) {
        if (isLeft) {
            if (ResourceUtils.isRtl()) {
                (mUserNicknameLayout.layoutParams as LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_END)
            } else {
                (mIvResultFlag.layoutParams as LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            mGiftSeatLayout.setSeatStyle(1)
        } else {
            if (ResourceUtils.isRtl()) {
                (mIvResultFlag.layoutParams as LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_END)
            } else {
                (mUserNicknameLayout.layoutParams as LayoutParams)?.addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            mGiftSeatLayout.setSeatStyle(2)
        }

        // The last slot shows no nickname and sends no request. A null info leaves the nickname
        // visible, with the text, follow state and listener from any earlier binding.
        if (isLast) {
            mUserNicknameLayout.visibility = View.GONE
        } else {
            mUserNicknameLayout.visibility = View.VISIBLE
            info?.let { user ->
                mTvUserNickname.text = user.nickName
                loadFollowState(user.uid.toString())
                mRlytUserFollow.setOnClickListener {
                    followUser(user.uid.toString())
                }
            }
        }
    }

    /**
     * Shows the follow button only when the profile says the user is not yet followed; a missing
     * profile or user, or any error, leaves its visibility unchanged.
     */
    private fun loadFollowState(uid: String) {
        val callback = object : ApiSubscriber<UserProfileBean>() {
            override fun onData(model: UserProfileBean?) {
                model?.user?.let {
                    if (it.isFollowed) {
                        mRlytUserFollow.visibility = GONE
                    } else {
                        mRlytUserFollow.visibility = VISIBLE
                    }
                }
            }

            override fun onNetworkError() {

            }

            override fun showError(code: Int, message: String) {
            }

            override fun onFinish() {
            }

        }
        LiveApiRepository.getUserProfile(uid).compose(RxCache.passThroughTransformer()).subscribe(callback)
        addDisposable(callback.disposable)
    }

    /**
     * A successful follow hides the button. A server error toasts the server's message, or a
     * default one when that is null or empty, and a network error toasts a generic message; both
     * show the button again.
     */
    private fun followUser(uid: String) {
        val followCallback = object : ApiSubscriber<FollowResponseBean>() {
            override fun onData(model: FollowResponseBean) {
                mRlytUserFollow.visibility = GONE
            }

            override fun showError(code: Int, message: String?) {
                showToast(if (message.isNullOrEmpty()) {
                    ResourceUtils.getString(R.string.follow_fail)
                } else {
                    message
                })
                mRlytUserFollow.visibility = VISIBLE
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error_tips))
                mRlytUserFollow.visibility = VISIBLE

            }

            override fun onFinish() {
            }
        }
        UserManager.follow(tag, uid).subscribe(followCallback)
        addDisposable(followCallback.disposable)
    }

    /**
     * Null entries are dropped before binding; a null list is passed on as null.
     */
    fun setGiftSeats(data: List<LiveUserModel?>?) {
        mGiftSeatLayout.bindData(data?.filterNotNull())
    }

    fun addDisposable(disposable: Disposable) {
        // The set is created on first use and again after disposeAll clears it, so requests made
        // after a reattach are still tracked.
        val subscriptions = disposables ?: CompositeDisposable().also { disposables = it }
        subscriptions.add(disposable)
    }

    /**
     * The field is cleared only when the set was not already disposed.
     */
    fun disposeAll() {
        disposables?.let {
            if (!it.isDisposed) {
                it.dispose()
                disposables = null
            }
        }
    }

    interface PkViewCallback {

        fun onGiftSeatClick()

        fun onUserClick(uid: Long)
    }

}
