/*
 * Shows a list of friends and groups that the user can share content with. The presenter is picked
 * from the integer share type that the companion starters put in the intent. onCreate closes at
 * once if there is no type. Otherwise setContentView runs onContentChanged, which wires the views.
 * Next, onCreate subscribes to CheckFriendEvent on RxBus, hands the intent to the presenter and
 * starts the first load. The presenter then calls back into the show methods. LoadMoreHelper calls
 * onLoadMore to fetch further pages. The share button calls presenter.share, and every close goes
 * through finish, which adds a slide-down transition.
 */
package com.lorrenia.quasato.share.friend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.util.StickyHeaderRecyclerViewContainer
import com.quavarex.lego.util.b_2
import com.lorrenia.common.sticky.StickyHeaderBuilder
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.general.view.loadmore.LoadMoreHelper
import com.lorrenia.quasato.share.FriendShareComponentGroup
import com.lorrenia.quasato.share.model.CheckFriendEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class ShareToFriendsActivity : BaseMvpActivity<ForgetPasswordContract.ForgetPasswordContractPresenter, ForgetPasswordContract.ForgetPasswordContractView>(), LoadMoreHelper.LoadMoreListener, ForgetPasswordContract.ForgetPasswordContractView {
    override fun getPageName(): String = "share_to_friend"

    private val mToolbar by bindView<Toolbar>(R.id.toolbar)
    private val mBtnShare by bindView<Button>(R.id.btn_share)
    private val mRvFriends by bindView<RecyclerView>(R.id.rv_friends)
    private val mContainer by bindView<ContentContainer>(R.id.container)
    private val mStickyContainer by bindView<StickyHeaderRecyclerViewContainer>(R.id.sticky_container)

    private val mFriendsAdapter by lazy { FriendShareComponentGroup(this) }

    private val mProgress by lazy { STProgress(this) }

    /**
     * Gives -1 when the extra is absent, and 1 to 5 when the activity is started through the
     * companion methods. It is read lazily, and createPresenter, onCreate and onContentChanged all
     * share the one value.
     */
    private val mShareType by lazy {
        intent.getIntExtra("share_to_friend_type", -1)
    }

    private val mStateHelper = LoadMoreHelper()
    /**
     * Any type outside 1 to 5, including -1, falls back to ShareRecordingPresenter. With -1,
     * onCreate finishes right away anyway.
     */
    override fun createPresenter(): ForgetPasswordContract.ForgetPasswordContractPresenter = when (mShareType) {
        1 -> ShareRecordingPresenter()
        2 -> ShareChatRecordingPresenter()
        3 -> ShareVipPresenter()
        4 -> ShareChatSharePresenter()
        5 -> ShareChatShareOtherPresenter()
        else -> ShareRecordingPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a share type, the activity closes before the layout is inflated, so no views are
        // bound and the presenter is never asked to load.
        if (mShareType == -1) {
            finish()
            return
        }
        setContentView(R.layout.activity_share_to_friends)
        // Each CheckFriendEvent is moved to the main thread and passed to presenter.checkFriend
        // with its id, group flag and checked state. The subscription is registered through
        // addDisposable.
        subscribeCheckFriendEvent()
        // The intent is handed over before the first load.
        presenter.setIntent(intent)
        presenter.loadFriends()
    }

    /**
     * onContentChanged runs after setContentView, so the bindView lookups find their views here.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(mToolbar)
        // type 3 shares VIP to friends
        if (mShareType == 3) {
            mBtnShare.text = ResourceUtils.getString(R.string.OK)
            setTitle(R.string.share_vip_to_friends)
        } else {
            mBtnShare.text = ResourceUtils.getString(R.string.SHARE)
            setTitle(R.string.share_to_friend_act_title)
        }
        mToolbar.setNavigationOnClickListener {
            finish()
        }


        // These are the default empty-state texts and action, for when there are no friends. The
        // button opens the find-friend deep link and closes this screen. showError replaces all
        // three when the list is still empty.
        mContainer.setWarningMessage(ResourceUtils.getString(R.string.share_to_friend_no_friend))
        mContainer.setWarningButtonText(ResourceUtils.getString(R.string.share_to_friend_no_friend_button))
        mContainer.setWarningClickListener {
            UrlRouter.openUrlForResult(this, DeepLinks.findFriendUrl)
            finish()
        }

        mRvFriends.adapter = mFriendsAdapter
        mRvFriends.itemAnimator = b_2()


        mStickyContainer.a(StickyHeaderBuilder().build())
        // The listener is set before attach. Once the helper is attached, it calls onLoadMore,
        // which forwards to presenter.loadMore.
        mStateHelper.setListener(this)
        mStateHelper.attach(mRvFriends)

        mBtnShare.setOnClickListener {
            presenter.share()
        }

        // The loading state stays until the presenter calls showFriends or showError.
        mContainer.showLoading()
    }

    private fun subscribeCheckFriendEvent() {
        addDisposable(
                RxBus.getInstance().toObservable(CheckFriendEvent::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            presenter.checkFriend(it.id, it.isGroup, it.checked)
                        }
        )
    }

    /**
     * A non-empty list goes to the adapter. An empty one shows the container's empty state, with
     * whatever warning is currently set. In both cases the load-more spinner stops and canLoadMore
     * decides whether more pages are requested.
     */
    override fun showFriends(models: List<Any>, canLoadMore: Boolean) {
        if (models.isEmpty()) {
            mContainer.showEmpty()
        } else {
            mContainer.showContent()
            mFriendsAdapter.b(models)
        }
        mStateHelper.stopLoading()
        mStateHelper.setHasMore(canLoadMore)
    }

    override fun showError(error: String?) {
        // The adapter contents decide the path. With no items yet, the empty state turns into a
        // reconnect prompt that shows loading again and repeats loadFriends. With items already
        // shown, the error is only toasted and the list stays.
        if (mFriendsAdapter.getItems().isEmpty()) {
            mContainer.setWarningMessage(error)
            mContainer.setWarningButtonText(ResourceUtils.getString(R.string.RECONNECT))
            mContainer.setWarningClickListener {
                mContainer.showLoading()
                presenter.loadFriends()
            }
            mContainer.showEmpty()
        } else {
            error?.showToast()
            mContainer.showContent()
            mStateHelper.stopLoading()
        }
    }

    override fun onReset() {
    }

    override fun setButtonText(text: String?) {
        mBtnShare.text = text
    }

    override fun showProgress() {
        mProgress.show(false, false)
    }

    override fun hideProgress() {
        mProgress.dismiss()
    }

    override fun showModel(model: Any) {
        // The row is found with indexOf on the adapter items, which compares by equality, and only
        // that position is refreshed.
        mFriendsAdapter.notifyItemChanged(mFriendsAdapter.getItems().indexOf(model))
    }

    override fun showSuccess(dialogContent: String) {
        // If the activity is no longer alive, nothing happens. Otherwise the default success text
        // is toasted and the screen closes.
        if (!ActivityHelper.isActivityAlive(this)) return
        ResourceUtils.getString(R.string.share_to_friend_success_default).showToast()
        finish()
    }

    override fun showToast(text: String?) {
        text?.showToast()
    }

    override fun closeAfterShare() {
        finish()
    }

    /**
     * Every close path uses this override, so each one gets the slide-down transition: the
     * toolbar, the warning buttons, success and closeAfterShare.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_down_anim_in, R.anim.slide_down_anim_out)
    }

    override fun onLoadMore() {
        presenter.loadMore()
    }

    /**
     * Each starter sets share_to_friend_type to one of 1 to 5, and that number selects the
     * presenter. Only the VIP starter puts no other extras in the intent.
     */
    companion object {

        fun startForRecording(context: Context, recordingId: String?, songId: String?) {
            val intent = Intent(context, ShareToFriendsActivity::class.java)
            intent.putExtra("key_song_id", songId)
            intent.putExtra("key_recording_id", recordingId)
            intent.putExtra("share_to_friend_type", 1)
            context.startActivity(intent)
        }

        fun startForChatRecording(context: Context, recordingId: String?, songId: String?, bean: ChatRecordingBean?) {
            val intent = Intent(context, ShareToFriendsActivity::class.java)
            intent.putExtra("key_recording_id", recordingId)
            intent.putExtra("key_song_id", songId)
            // The cast to Parcelable? selects the Parcelable overload of putExtra, so a null bean
            // is stored as a null extra.
            intent.putExtra("key_share_chat_recording_bean", bean as Parcelable?)
            intent.putExtra("share_to_friend_type", 2)
            context.startActivity(intent)
        }

        fun startForVip(context: Context) {
            context.startActivity(Intent(context, ShareToFriendsActivity::class.java).apply {
                putExtra("share_to_friend_type", 3)
            })
        }

        fun startForChatShare(context: Context, bean: ChatShareBean?) {
            val intent = Intent(context, ShareToFriendsActivity::class.java)
            intent.putExtra("key_share_chat_share_bean", bean as Parcelable?)
            intent.putExtra("share_to_friend_type", 4)
            context.startActivity(intent)
        }

        /**
         * The extras are the same as in startForChatShare. Only type 5 differs, so
         * ShareChatShareOtherPresenter is chosen.
         */
        fun startForChatShareOther(context: Context, bean: ChatShareBean?) {
            val intent = Intent(context, ShareToFriendsActivity::class.java)
            intent.putExtra("key_share_chat_share_bean", bean as Parcelable?)
            intent.putExtra("share_to_friend_type", 5)
            context.startActivity(intent)
        }
    }
}
