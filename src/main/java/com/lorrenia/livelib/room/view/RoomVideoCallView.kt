/*
 * Shows the call overlay inside a live room as a single child layout that is rebuilt whenever an
 * integer state flag changes: matching, connected video, connected audio, waiting for an answer,
 * disconnecting, awaiting the result, or hidden. Public calls such as updateVideoCall, bindCaller,
 * onLiveConnectSuccess and hangUp set the flag, and setViewState/refreshView then clear and
 * re-inflate the matching layout. While the matching animation plays (animationType 1), rebuilds
 * are skipped; onLoadAnimEnd later picks the state to draw, using liveType to know whether the
 * connection succeeded meanwhile. In the waiting state a one-second countdown hangs up on its own
 * at 30, and clicks are passed to RoomVideoCallListener as call actions, camera taps or hang-ups.
 */
package com.lorrenia.livelib.room.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ext.setMargin
import com.lorrenia.framework.utils.ext.toLongOrZero
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.framework.view.TimeCircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.image.ImageLoader
import com.lorrenia.livelib.R
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.sdk.VideoLayout
import com.lorrenia.livelib.utils.ImageBlurUtils
import com.lorrenia.quasato.general.bean.UserProfileBean
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.LiveConnectUserModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RoomVideoCallView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener, RoomVideoCallLoadingView.Listener {

    /**
     * Callbacks to the host; the numeric action codes passed to onCallAction are chosen in
     * handleRootClick.
     */
    interface RoomVideoCallListener {
        fun onCallAction(action: Int, userInfo: UserInfo?)

        fun onHangUp(userInfo: UserInfo?, iSTimeout: Boolean)
        fun onCameraClick()
    }

    class VideoCallTime(val startTime: Long, val uid: String, val isVideo: Boolean, val callType: Int)

    /**
     * When no userInfo is passed but uid is non-empty, the user is looked up through
     * SmGatewayManager; a uid that is not numeric is looked up as 0.
     */
    class VideoCallModel(val flag: Int, val uid: String, val isVideo: Boolean, userInfo: UserInfo?) {
        var userInfo: UserInfo?
            private set
        init {
            this.userInfo = userInfo
            if (userInfo == null && !TextUtils.isEmpty(uid)) {
                this.userInfo = SmGatewayManager.getInstance().getUserInfo(uid.toLongOrNull() ?: 0L, "")
            }
        }
    }

    private var countDownDisposable: Disposable? = null
    /**
     * Seconds counted in the waiting state. inflateViewForFlag clears it for every other state, so
     * only a countdown started by bindCaller keeps its starting value.
     */
    private var countDownTime = 0L
    private val countDownLimit = 30L
    /**
     * 0 无状态
     * 1 匹配中
     * 2 视频 视频中
     * 3 音频 聊天中
     * 4 等待应答 接听中
     * 5 挂断中
     * 6 等待视频聊天结果
     */
    private var flag = 0

    private var roomVideoCallListener: RoomVideoCallListener? = null
    var userInfo: UserInfo? = null
        private set

    /**
     * 1 by default; onLiveConnectSuccess sets 2 so that onLoadAnimEnd shows a connected or loading
     * view instead of hiding, then it returns to 1.
     */
    private var liveType: Int = 1
    /**
     * Fallback id for the profile request when userInfo has no uid.
     */
    private var videoCallUid: String = ""
    /**
     * A real change rebuilds the view, because the container size passed to VideoLayout depends on
     * whether the type is AUDIENCE.
     */
    var type: VideoCallView.CallViewType = VideoCallView.CallViewType.AUDIENCE
        set(value) {
            if (field != value) {
                field = value
                refreshView()
            }
        }

    /**
     * The layout currently inflated for the flag and held as this container's only child.
     */
    var view: View? = null

    /**
     * Includes any offset passed to bindCaller, so with bindCaller(user, 25) this reads 27 two
     * ticks later.
     */
    fun getCurrentCountDownTime() = countDownTime

    /**
     * Runs while flag is still 0, so a new view starts hidden with the empty layout.
     */
    init {
        inflateViewForFlag()
    }

    /**
     * 1 while the matching animation runs, which makes refreshView a no-op until onLoadAnimEnd or
     * reset clears it.
     */
    private var animationType = 0

    constructor(context: Context, type: VideoCallView.CallViewType) : this(context, null, 0) {
        this.type = type
    }

    /**
     * animationType is cleared before setViewState(0) so the hidden layout is actually drawn even
     * during the matching animation.
     */
    fun reset() {
        liveType = 1
        animationType = 0
        setViewState(0)
        userInfo = null
    }

    /**
     * If the matching animation is still playing, refreshView is skipped here; the connected view
     * then appears from onLoadAnimEnd because liveType is now 2.
     */
    fun onLiveConnectSuccess(callTime: VideoCallTime) {
        liveType = 2
        Logger2.info("RoomVideoCallView", "liveConnectSuccess liveType=${liveType}; animationType=${animationType}")
        setVideoOrAudioFlag(callTime)
        refreshView()
    }

    private fun setVideoOrAudioFlag(callTime: VideoCallTime) {
        flag = if (callTime.isVideo) 2 else 3
    }

    fun isNoneFlag() = flag == 0

    fun isConnectingFlag(): Boolean {
        return flag == 1 || flag == 6
    }

    fun isWaitingFlag(): Boolean {
        return flag == 4
    }

    fun isConnectedFlag(): Boolean {
        return flag == 2 || flag == 3
    }

    /**
     * countDown is the number of seconds already elapsed, so the automatic hang-up comes after
     * countDownLimit minus countDown more ticks.
     */
    fun bindCaller(userInfo: UserInfo, countDown: Long) {
        this.userInfo = userInfo
        this.countDownTime = countDown
        setViewState(4)
    }

    /**
     * A null userID leaves userInfo null and skips all the field copies, but the waiting state is
     * still shown.
     */
    fun bindLiveConnectUser(liveConnectUserModel: LiveConnectUserModel) {
        userInfo = liveConnectUserModel.userID?.toLongOrZero()?.let {
            UserInfo(it, liveConnectUserModel.stageName)
        }
        userInfo?.profile_image = liveConnectUserModel.avatar
        userInfo?.level = liveConnectUserModel.userLevel
        userInfo?.isVip = liveConnectUserModel.isVip
        userInfo?.vipLevel = liveConnectUserModel.vipLevel
        userInfo?.extraBean
        setViewState(4)
    }

    /**
     * With userLoad true an existing connected state (2 or 3) is kept and anything else becomes
     * matching (1); with userLoad false the flag goes straight to 2 for video or 3 for audio.
     * Example: flag 3 and userLoad true keeps 3.
     */
    fun updateVideoCall(videoCall: VideoCallModel, userLoad: Boolean) {
        userInfo = videoCall.userInfo ?: SmGatewayManager.getInstance().getUserInfo(videoCall.uid.toLongOrZero(), "")
        videoCallUid = videoCall.uid
        val preFlag = flag
        flag = if (userLoad) {
            if (preFlag == 2 || preFlag == 3) {
                flag
            } else {
                1
            }
        } else {
            if (videoCall.isVideo) 2 else 3
        }
        refreshView()
        getUserInfoes()
        Logger2.info("RoomVideoCallView", "updateVideoCallElement flag=$flag liveType=${liveType} animationType=${animationType} loading=$userLoad userInfo?.uid=${userInfo?.uid}")
    }

    /**
     * Fetches the profile only when the nickname is empty, and rebuilds userInfo from the
     * response. A response without userID sets userInfo to null; errors and network failures are
     * ignored.
     */
    private fun getUserInfoes() {
        if (TextUtils.isEmpty(userInfo?.nickName)) {
            val seed = object : ApiSubscriber<UserProfileBean>() {
                override fun onData(t: UserProfileBean?) {
                    val user = t?.user
                    user?.let {
                        userInfo = it.userID?.toLongOrZero()?.let {
                            UserInfo(it, user.stageName)
                        }
                        userInfo?.profile_image = user.avatar
                        userInfo?.level = user.userLevel
                        userInfo?.isVip = user.isVip
                        userInfo?.vipLevel = user.vipLevel
                        userInfo?.extraBean?.verifiedInfo = user.verifiedInfo
                        refreshView()
                    }
                }

                override fun showError(errorCode: Int, message: String) {

                }

                override fun onFinish() {

                }

                override fun onNetworkError() {
                }
            }
            // Falls back to videoCallUid when userInfo is null.
            LiveApiRepository.getUserProfile(userInfo?.uid?.toString() ?: videoCallUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(seed)
        }
    }

    private fun showLoadingState() {
        setViewState(6)
    }

    /**
     * Builds the child layout for the current flag; refreshView has already removed the previous
     * child and cancelled any countdown.
     */
    private fun inflateViewForFlag() {
        when (flag) {
            4 -> {
            }
            else -> {
                countDownTime = 0L
            }
        }

        // Made visible first; the hidden states below set it back to GONE.
        visibility = View.VISIBLE

        when (flag) {
            1 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.room_video_call_connecting, this, false)
                val anim = view?.findViewById<RoomVideoCallLoadingView>(R.id.room_video_call_connecting_anim_rl)
                val headIm = view?.findViewById<ImageView>(R.id.video_call_user_pro)
                userInfo?.let {
                    val imUrl = it.profile_image
                    // Exceptions from the image load are swallowed so the matching view still
                    // appears.
                    try {
                        headIm?.let { im ->
                            ImageLoader2.with(context).load(imUrl).transform(com.bumptech.glide.load.resource.bitmap.CircleCrop()).into(im)
                        }
                    } catch (e: Exception) {
                    }
                }

                // Marks the animation as running so refreshes are skipped until the animation
                // calls onLoadAnimEnd through the listener set below.
                animationType = 1
                anim?.startConnectingAnimation()
                anim?.setListener(this)
            }
            2 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.room_video_call_connected_video, this, false)
                val cameraIv = view?.findViewById<ImageView>(R.id.room_video_call_camera)
                // With no userInfo the camera button keeps its layout default visibility;
                // otherwise it shows only when the call belongs to the signed-in user.
                if (userInfo != null) {
                    if (isSelfCall()) {
                        cameraIv?.visibility = View.VISIBLE
                    } else {
                        cameraIv?.visibility = View.GONE
                    }
                }
                cameraIv?.setOnClickListener(this)
            }
            3 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.room_video_call_connected_audio, this, false)
                val anim = view?.findViewById<RoomVideoCallLoadingView>(R.id.room_video_call_connecting_audio_anim_rl)
                val headIm = view?.findViewById<ImageView>(R.id.video_call_user_pro)
                userInfo?.let {
                    val imUrl = it.profile_image
                    anim?.setUserAvatar(imUrl)
                    try {
                        headIm?.let { im ->
                            ImageLoader2.with(context).load(imUrl).transform(com.bumptech.glide.load.resource.bitmap.CircleCrop()).into(im)
                        }
                    } catch (e: Exception) {
                    }
                }

                anim?.startAudioAnimation()
            }
            4 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.room_video_call_connecting_with_btn, this, false)
                val headIm = view?.findViewById<TimeCircleImageView>(R.id.room_video_call_head)
                val btnIm = view?.findViewById<CircleImageView>(R.id.room_video_call_call_iv)
                btnIm?.setOnClickListener(this)
                userInfo?.let {
                    val imUrl = it.profile_image
                    ImageLoader.loadImage(headIm, imUrl)
                }
                // Angle on the head image follows the elapsed seconds.
                startCountDown(headIm)
            }
            5 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.room_video_call_disconnecting, this, false)
                val ivBgDisconnect = view?.findViewById<ImageView>(R.id.room_video_call_disconnect_bg_blur)
                userInfo?.let {
                    val imUrl = it.profile_image
                    ImageBlurUtils.loadBlurImage(context, ivBgDisconnect, imUrl)
                }

                // Captured so the delayed reset below does nothing if another caller has been
                // bound within the 3 seconds.
                val currentCallerUid = getCallerUid()
                AndroidSchedulers.mainThread().scheduleDirect({
                    if (currentCallerUid == getCallerUid()) {
                        reset()
                    }
                }, 3L, TimeUnit.SECONDS)
            }
            6 -> {
                view = LayoutInflater.from(context).inflate(R.layout.room_video_call_connected_loading, this, false)
                val headIm = view?.findViewById<CircleImageView>(R.id.room_loading_call_head)
                userInfo?.let {
                    val imUrl = it.profile_image
                    ImageLoader.loadImage(headIm, imUrl)
                }
            }
            0 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.room_video_call_none, this, false)
                view?.visibility = View.GONE
                visibility = View.GONE
            }
            else -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.room_video_call_none, this, false)
                view?.visibility = View.GONE
                visibility = View.GONE
            }
        }

        // The inner root is inset on all sides by the VideoLayout border width.
        val rootLayout = view?.findViewById<RelativeLayout>(R.id.room_video_call_root_rl)
        rootLayout?.let {
            it.setMargin(VideoLayout.getBorderWidth(context), VideoLayout.getBorderWidth(context), VideoLayout.getBorderWidth(context), VideoLayout.getBorderWidth(context))
        }
        VideoLayout.setViewSize(context, this, type == VideoCallView.CallViewType.AUDIENCE)

        // Clicks on the inflated root go through onClick, which dispatches by view id.
        view?.setOnClickListener(this)
        // Inside run, this is the inflated View, which has no removeAllViews or addView, so both
        // calls bind to this container: it is cleared, then holds only the new view.
        view?.run {
            removeAllViews()
            addView(this)
        }
    }

    /**
     * Ticks once a second on the main thread, at most countDownLimit + 1 times. Reaching 30 hangs
     * up as a timeout, and hangUp cancels this subscription.
     */
    private fun startCountDown(headView: TimeCircleImageView?) {
        cancelCountDown()
        countDownDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .take(countDownLimit + 1)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                countDownTime += 1
                headView?.setCurrentAngle(countDownTime)
                if (countDownTime >= countDownLimit) {
                    hangUp(true)
                    return@subscribe
                }
            }
    }

    private fun cancelCountDown() {
        if (countDownDisposable != null && !countDownDisposable!!.isDisposed) {
            countDownDisposable?.dispose()
        }
        countDownDisposable = null
    }

    /**
     * No rebuild happens while the matching animation runs; the flag may still change and is drawn
     * later.
     */
    private fun refreshView() {
        if (animationType != 1) {
            removeAllViews()
            cancelCountDown()
            inflateViewForFlag()
        }
    }

    /**
     * False when userInfo is null or when no current user id is available.
     */
    private fun isSelfCall(): Boolean {
        userInfo?.let {
            val currentUserId = UserManager.getCurrentUserId()?.toLongOrZero()
            return currentUserId == it.uid
        }
        return false
    }

    fun getCallerUid(): Long {
        return userInfo?.uid ?: 0L
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.room_video_call_camera -> {
                // Camera taps count only in the video state.
                if (flag == 2) {
                    roomVideoCallListener?.onCameraClick()
                }
            }
            R.id.room_video_call_call_iv -> {
                /**
                [WARNING]
                ### 请注意 ###
                直接挂断仅处理挂断等待应答一个场景
                 */
                if (4 == flag) {
                    hangUp(false)
                }
            }
            R.id.room_video_call_root_rl -> {
                handleRootClick()
            }
        }
    }

    /**
     * The listener is told before userInfo is cleared, so it receives the user who was in the
     * call. setViewState(0) draws the hidden layout first; removeAllViews then drops that child as
     * well.
     */
    fun hangUp(isTimeout: Boolean) {
        countDownTime = 0L
        setViewState(0)
        cancelCountDown()
        roomVideoCallListener?.onHangUp(userInfo, isTimeout)
        removeAllViews()
        userInfo = null
    }

    /**
     * animationType is cleared only after the refresh, so a call with 4 during the matching
     * animation changes the flag without redrawing; the next refresh draws it.
     */
    private fun setViewState(flag: Int) {
        this.flag = flag
        refreshView()
        if (flag == 4) {
            animationType = 0
        }
    }

    /**
     * In a connected state a viewer who is neither the caller nor the anchor sends action 2;
     * otherwise audio sends 4 and video sends 1. In the awaiting-result state (6) only the anchor
     * sends 3.
     */
    private fun handleRootClick() {
        when (flag) {
            2, 3 -> {
                if (!isSelfCall() && type != VideoCallView.CallViewType.ANCHOR) {
                    roomVideoCallListener?.onCallAction(2, userInfo)
                } else {
                    val action = if (flag == 3) 4 else 1
                    roomVideoCallListener?.onCallAction(action, userInfo)
                }
            }
            6 -> if (type == VideoCallView.CallViewType.ANCHOR) {
                roomVideoCallListener?.onCallAction(3, userInfo)
            }
            else -> {
            }
        }
    }

    fun setRoomVideoCallListener(listener: RoomVideoCallListener?) {
        roomVideoCallListener = listener
    }

    /**
     * Reached when the matching animation ends. After a connection success a connected flag is
     * redrawn, and any other flag moves to the awaiting-result view (6). Without one the view is
     * hidden.
     */
    override fun onLoadAnimEnd() {
        animationType = 0
        Logger2.info("RoomVideoCallView", "onLoadAnimEnd flag=$flag liveType=${liveType} animationType=${animationType}")
        if (liveType == 2) {
            if (flag != 2 && flag != 3) {
                showLoadingState()
            } else {
                setViewState(flag)
            }
            liveType = 1
        } else {
            setViewState(0)
        }
    }

    companion object
}
