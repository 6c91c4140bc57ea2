/*
 * Shows one tweet's video inside a detail screen and relays playback input between the views and a
 * VideoContentPresenter. The TextureView's surface is wrapped once, stored in the surface field,
 * and attached or detached as the texture and the fragment lifecycle change. The presenter reports
 * state back through numbered onEvent calls, which toggle the cover, loading view, mute toggle,
 * controls, progress bars and lyric timing. Gestures on the video layout pause playback on a
 * single tap and play a like animation on a double tap. Share icons run link-loading, download and
 * share flows through helper classes and nested callbacks.
 */
package com.lorrenia.quasato.detail.ui

import com.lorrenia.quasato.share.ShareParamsFactory
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.lorrenia.common.utils.share.ShareAvailability
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.addAnimatorListener
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.view.EnhancedRelativeLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.options.UrlWidthOptions
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.detail.VideoActivity
import com.lorrenia.quasato.detail.presenter.PlayerView
import com.lorrenia.quasato.detail.contract.VideoContentPresenter
import com.lorrenia.quasato.detail.presenter2.VideoContentPresenterImpl
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.general.recorder.LyricDownloader
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView
import com.lorrenia.quasato.general.view.GestureHelper
import com.lorrenia.quasato.general.view.STSeekBar
import com.lorrenia.quasato.share.ChatShareHelper
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.share.model.ShareType
import com.lorrenia.quasato.share.ui.ShareDownloadDialog
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.user.model.BaseUserModel
import java.util.ArrayList
import java.util.HashMap

class VideoContentFragment : TextContentFragment(),
    TextureView.SurfaceTextureListener,
    LogSource,
    PlayerView,
    LyricDownloader.LyricCallback,
    GestureHelper.GestureListener {

    /**
     * A single downloader is reused across tweets, so updateBindVideoInfo cancels any pending
     * request before starting a new one and skips the download when the same song is already
     * known.
     */
    private val lyricDownloader = LyricDownloader()
    /**
     * Holds the Surface wrapped around the TextureView's texture between onSurfaceTextureAvailable
     * and onSurfaceTextureDestroyed, so onResume and onPause can reattach or detach it without a
     * new texture.
     */
    private var surface: Surface? = null
    /**
     * Paired by index with rotations: spawnLikeAnimation picks one random index for both arrays,
     * so index 2 always gives scale 0.7 with a 10 degree tilt; both arrays need the same length.
     */
    private val scaleFactors = floatArrayOf(0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f)
    private val rotations = floatArrayOf(5f, 8f, 10f, -5f, -8f, -10f)
    /**
     * Like overlays currently added to innerLayout; each removes itself when its animation ends or
     * is cancelled, and onDoubleTap requests a new one only while the list holds five or fewer.
     */
    private val likeAnimations = ArrayList<LottieAnimationView>()

    /**
     * Narrows the base presenter; the cast holds only because createPresenter returns
     * VideoContentPresenterImpl, and it throws if that type does not implement
     * VideoContentPresenter.
     */
    override fun presenter(): VideoContentPresenter {
        return super.presenter() as VideoContentPresenter
    }

    private var videoLayout: EnhancedRelativeLayout? = null

    private var coverImage: ImageView? = null

    private var loadingView: STLoadingView? = null

    private var controlLayout: ViewGroup? = null

    private var progressSeekBar: STSeekBar? = null

    private var totalDurationText: TextView? = null

    private var progressBar: STSeekBar? = null

    private var mediaToggle: ToggleButton? = null

    private var fullscreenButton: ImageButton? = null

    private var innerLayout: EnhancedRelativeLayout? = null

    private var textureView: TextureView? = null

    private var lyricView: PlayLyricView? = null

    private var adultLayout: ViewGroup? = null

    private var retryButton: Button? = null

    /**
     * Set in onViewCreated with this fragment as its listener, so the tap callbacks below receive
     * the touches from videoLayout.
     */
    private lateinit var gestureHelper: GestureHelper
    private var shareLayout: View? = null
    private var whatsappIcon: ImageView? = null
    private var whatsappStatusIcon: ImageView? = null
    private var facebookIcon: ImageView? = null
    private var downloadIcon: ImageView? = null

    override fun createPresenter(): VideoContentPresenterImpl {
        return VideoContentPresenterImpl()
    }

    /**
     * Both log names come from the host context when it is a LogSource and fall back to an empty
     * string otherwise.
     */
    override fun getCurrentPageName(): String = (context as? LogSource)?.pageName ?: ""

    override fun getSourceName(): String = (context as? LogSource)?.getSourceName() ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Posts an IntWrapper carrying 6 on the RxBus each time the fragment is created.
        RxBus.getInstance().post(IntWrapper(6))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_detail_video_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoLayout = view.findViewById(R.id.lyt_video)
        coverImage = view.findViewById(R.id.img_cover)
        loadingView = view.findViewById(R.id.csm_loading)
        controlLayout = view.findViewById(R.id.lyt_control)
        progressSeekBar = view.findViewById(R.id.skb_seeker)
        totalDurationText = view.findViewById(R.id.txt_total_long)
        progressBar = view.findViewById(R.id.pgb_progress)
        mediaToggle = view.findViewById(R.id.tgl_media)
        fullscreenButton = view.findViewById(R.id.imb_full)
        innerLayout = view.findViewById(R.id.lyt_inner)
        textureView = view.findViewById(R.id.ttr_video)
        lyricView = view.findViewById(R.id.play_control_preview)
        adultLayout = view.findViewById(R.id.lyt_adult)
        retryButton = view.findViewById(R.id.btn_retry)
        // Retry asks the presenter to load again, hides the adult overlay and logs the retry with
        // the current tweet parameters.
        retryButton?.setOnClickListener {
            presenter().retryLoad()
            adultLayout?.visibility = View.GONE
            EventLogger.getInstance().logEvent(getCurrentPageName(), "adult_retry", getSourceName(), buildLogParams())
        }
        shareLayout = view.findViewById(R.id.v_share_fragment_detail_video_content)
        whatsappIcon = view.findViewById(R.id.iv_whatsapp_include_detail_content_share)
        whatsappStatusIcon = view.findViewById(R.id.iv_whatsapp_status_include_detail_content_share)
        facebookIcon = view.findViewById(R.id.iv_facebook_include_detail_content_share)
        downloadIcon = view.findViewById(R.id.iv_download_include_detail_content_share)
        // The share row appears when either channel is enabled, and each icon inside it is shown
        // and wired only when its own flag is on.
        if (ShareAvailability.isWhatsappShareEnabled || ShareAvailability.isFacebookVideoShareEnabled) {
            shareLayout?.visibility = View.VISIBLE
            if (ShareAvailability.isWhatsappShareEnabled) {
                whatsappIcon?.visibility = View.VISIBLE
                whatsappStatusIcon?.visibility = View.VISIBLE
                // Both WhatsApp icons run the same share flow; they differ only in the name sent
                // to the event log.
                whatsappIcon?.setOnClickListener {
                    logShareEvent("whatsapp")
                    shareWhatsAppContent()
                }
                whatsappStatusIcon?.setOnClickListener {
                    logShareEvent("whatsapp_status")
                    shareWhatsAppContent()
                }
            }
            if (ShareAvailability.isFacebookVideoShareEnabled) {
                facebookIcon?.visibility = View.VISIBLE
                facebookIcon?.setOnClickListener {
                    logShareEvent("facebook")
                    shareFacebookContent()
                }
            }
        } else {
            shareLayout?.visibility = View.GONE
        }
        // The download listener is set outside the availability check, so the icon responds
        // whenever it is visible.
        downloadIcon?.setOnClickListener {
            logShareEvent("download")
            showShareDialog()
        }
        // Registering here makes the texture callbacks below deliver the surface once the view has
        // a texture.
        textureView?.surfaceTextureListener = this
        // Both bars and their indicators start at zero until an onEvent call with id 4 sets max
        // and progress.
        progressSeekBar?.progress = 0
        progressSeekBar?.setIndicatorProgress(0)
        progressBar?.progress = 0
        progressBar?.setIndicatorProgress(0)
        // context!! throws if the fragment is not attached; onViewCreated runs while it is.
        gestureHelper = GestureHelper(context!!, this)
        videoLayout?.setOnTouchListener(gestureHelper)
        mediaToggle?.setOnClickListener {
            // The checked state becomes the muted flag; a null toggle counts as unmuted because of
            // the == true comparison.
            presenter().setPlayerMuted(mediaToggle?.isChecked == true)
            logContentEvent()
        }
        fullscreenButton?.setOnClickListener {
            // Opens VideoActivity with a shared-element transition named "video" from the texture
            // view; textureView!! throws if the layout lacks that view.
            activity?.let {
                it.startActivity(
                    Intent(it, VideoActivity::class.java),
                    ActivityOptionsCompat
                        .makeSceneTransitionAnimation(it, textureView!!, "video")
                        .toBundle()
                )
            }
        }

        // Seeking happens only on release: onProgressChanged is ignored, and onStopTrackingTouch
        // sends the final progress and then ends the seek, so dragging does not seek continuously.
        progressSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                presenter().onStartSeek()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                presenter().onSeek(seekBar.progress)
                presenter().onStopSeek()
            }
        })
        // Runs once the views exist, covering a tweet that was bound before the view was created.
        updateBindVideoInfo()
    }

    override fun onStart() {
        super.onStart()
        // Only hides the adult overlay for an adult user; it never makes the overlay visible.
        if (UserManager.getCurrentUser()?.isAdult() == true) {
            adultLayout?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reattaches a surface that survived the pause; on a first start the surface is still null
        // and attaching happens in onSurfaceTextureAvailable instead.
        surface?.let {
            presenter().attachSurface(it)
        }
    }

    override fun onPause() {
        surface?.let {
            // Detach runs before super.onPause so the presenter stops drawing into the surface
            // before the base pause logic.
            presenter().detachSurface(it)
        }
        super.onPause()
    }
    /**
     * Order matters: super stores the tweet that updateBindVideoInfo reads, and the presenter is
     * given the tweet before the views are refreshed.
     */
    override fun bindTweet(tweet: TweetBean) {
        super.bindTweet(tweet)
        presenter().bindTweet(tweet)
        updateBindVideoInfo()
    }

    override fun setVisible(visible: Boolean) {
        // Toggles the window's full-screen mode through DeviceUtils, and does nothing when the
        // fragment has no activity.
        activity?.window?.run { DeviceUtils.setFullScreen(this, visible) }
    }

    /**
     * Shows the cover again, hides the loading and mute views, and logs a show of "adult_card"
     * with the user's login type added to the usual parameters.
     */
    override fun onDismiss() {
        coverImage?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        mediaToggle?.visibility = View.GONE
        val params = buildLogParams()
        params["user_login_type"] = CommonUtils.getLoginType()
        EventLogger.getInstance().logShow(getCurrentPageName(), "adult_card", getSourceName(), params)
    }

    /**
     * The result is not displayed; it is only logged as a "double_like" event.
     */
    override fun showMessage(result: String) {
        val params = buildLogParams()
        params["result"] = result
        EventLogger.getInstance().logEvent(getCurrentPageName(), "double_like", getSourceName(), params)
    }

    /**
     * The logged action comes from the current liked flag: a liked tweet logs "unlike" and
     * anything else, including a null tweet, logs "like".
     */
    override fun onFinish() {
        val params = buildLogParams()
        val action = if (tweetBean?.isLiked == true) {
            "unlike"
        } else {
            "like"
        }
        EventLogger.getInstance().logEvent(getCurrentPageName(), action, getSourceName(), params)
    }

    /**
     * Params are positional and cast without checks, so a missing value throws
     * IndexOutOfBoundsException and a wrong type throws ClassCastException; unknown ids are
     * ignored.
     */
    override fun onEvent(eventId: Int, vararg params: Any?) {
        when (eventId) {
            // Id 0 shows the cover, unmutes the player and shows the no-network toast.
            0 -> {
                coverImage?.visibility = View.VISIBLE
                presenter().setPlayerMuted(false)
                ToastUtils.show(R.string.play_err_no_network)
            }
            1 -> {
                // Id 1 takes one Boolean: true shows loading and cover and hides the mute toggle;
                // false only hides loading, leaving the cover until the first frame hides it.
                if (params[0] as Boolean) {
                    loadingView?.visibility = View.VISIBLE
                    coverImage?.visibility = View.VISIBLE
                    mediaToggle?.visibility = View.GONE
                } else {
                    loadingView?.visibility = View.GONE
                }
            }
            2 -> {
                // Id 2 shows the mute toggle in its checked state.
                mediaToggle?.apply {
                    isChecked = true
                    visibility = View.VISIBLE
                }
            }
            3 -> {
                // Id 3 passes its Boolean to animateControls, where true fades the controls in and
                // false fades them out.
                animateControls(params[0] as Boolean)
            }
            4 -> {
                // Id 4 carries playing, duration and current position, and nothing changes unless
                // playing is true.
                val playing = params[0] as Boolean
                val duration = params[1] as Int
                val current = params[2] as Int
                if (playing) {
                    // The mute toggle copies the control layout's visibility so the two appear and
                    // disappear together.
                    controlLayout?.let { mediaToggle?.visibility = it.visibility }
                    mediaToggle?.isChecked = playing
                    progressSeekBar?.max = duration
                    progressSeekBar?.progress = current
                    progressBar?.max = duration
                    progressBar?.progress = current
                    // The total-duration label is hidden once the position passes zero, leaving
                    // the progress bars to show elapsed time.
                    if (current > 0) {
                        totalDurationText?.visibility = View.INVISIBLE
                    }
                    tweetBean?.videos?.getOrNull(0)?.videoBgmBean?.let { bgm ->
                        val end = (bgm.lyricEnd ?: 0L) - (bgm.lyricStart ?: 0L)
                        if (presenter().getPlaybackPosition() <= end) {
                            updateLyricProgress(
                                presenter().getPlaybackPosition(),
                                presenter().getPlaybackPosition() + (bgm.lyricStart ?: 0L)
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        // The new Surface is stored for later resume and attached at once, since the fragment is
        // already visible when the texture arrives.
        val videoSurface = Surface(surface)
        this.surface = videoSurface
        presenter().attachSurface(videoSurface)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        // The presenter is detached before the surface is released so it never renders into a
        // released surface; returning true lets the TextureView release the SurfaceTexture itself.
        this.surface?.run {
            presenter().detachSurface(this)
            release()
        }
        this.surface = null
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
        // The first rendered frame hides the cover; the check skips repeated visibility writes on
        // every later frame.
        if (coverImage?.visibility != View.GONE) {
            coverImage?.visibility = View.GONE
        }
    }

    private fun updateBindVideoInfo() {
        // A positive duration is multiplied by 1000 before formatting, so 75 is passed as 75000; a
        // zero duration keeps the label's previous text but still makes it visible.
        val duration = tweetBean?.videos?.getOrNull(0)?.duration
        if (duration != null) {
            if (duration > 0) {
                totalDurationText?.text = CommonUtils.formatDuration((duration.toLong()) * 1000)
            }
            totalDurationText?.visibility = View.VISIBLE
        }
        tweetBean?.videos?.getOrNull(0)?.let {
            // The outer ratio is height over width, capped at 1 unless tall video is enabled: a
            // 1080 by 1920 video gives about 1.78 uncapped or 1 capped, while the inner layout
            // gets width over height, about 0.56.
            if (AppConfig.isTallVideoEnabled()) {
                videoLayout?.setRatio(it.height * 1f / it.width)
            } else {
                videoLayout?.setRatio(Math.min(it.height * 1f / it.width, 1f))
            }
            innerLayout?.setRatio(it.width * 1f / it.height)
            // The full-screen button only appears for videos whose isShoot flag is set.
            fullscreenButton?.visibility = if (it.isShoot) View.VISIBLE else View.GONE
            // Without a context the cover load is skipped; the lyric block below still runs.
            val context = this@VideoContentFragment.context ?: return@let
            coverImage?.let { image ->
                if (ActivityUtils.isContextActive(context)) {
                    ImageLoader2.with(context)
                        .load(it.coverUrl)
                        .set(UrlWidthOptions.urlWidthOption, UrlWidthOptions.calculateWidth(App.INSTANCE, 0))
                        .placeholder(R.drawable.video_defaut_icon)
                        .error(R.drawable.video_defaut_icon)
                        .into(image)
                }
            }
        }
        // A plain return leaves updateBindVideoInfo when lyrics are off, and return@run skips only
        // the download when the same song id is already known; otherwise the old request is
        // cancelled before downloading the song's lyric URL.
        tweetBean?.videos?.getOrNull(0)?.videoBgmBean?.run {
            if (!this.lyricShow) {
                return
            }
            if (lyricDownloader.isSameSong(this.smId.toString())) {
                return@run
            }
            lyricDownloader.cancel()
            lyricDownloader.download(this.tweetBean?.recoding?.song?.lyric_url, this.tweetBean?.recoding?.song?.id, this@VideoContentFragment)
        }
    }

    /**
     * A null result hides the lyric view; a loaded lyric is set, reset to its start and put in
     * state 1 before being shown.
     */
    override fun onLyricLoaded(info: LyricInfo?) {
        if (info != null) {
            lyricView?.setLyric(info)
            lyricView?.reset()
            lyricView?.setState(1)
            lyricView?.visibility = View.VISIBLE
        } else {
            lyricView?.visibility = View.GONE
        }
    }

    /**
     * Time reaches the lyric view only while playback has moved past zero and the view is visible,
     * so hidden or not-yet-started lyrics are left alone.
     */
    fun updateLyricProgress(read: Long, current: Long) {
        if (read > 0 && lyricView?.visibility == View.VISIBLE) {
            lyricView?.updateTime(current)
        }
    }

    /**
     * Crossfades the controls and mute toggle against the thin progress bar: showing runs 0 to 1
     * and hides the bar at the end, hiding runs 1 to 0 and makes the controls invisible at the
     * end.
     */
    private fun animateControls(show: Boolean) {
        val animator: ValueAnimator
        if (show) {
            animator = ValueAnimator.ofFloat(0f, 1f)
            animator.addAnimatorListener(onStart = {
                mediaToggle?.visibility = View.VISIBLE
                mediaToggle?.alpha = 0f
                controlLayout?.visibility = View.VISIBLE
                controlLayout?.alpha = 0f
            }, onEnd = {
                progressBar?.visibility = View.INVISIBLE
            })
        } else {
            animator = ValueAnimator.ofFloat(1f, 0f)
            animator.addAnimatorListener(onStart = {
                progressBar?.visibility = View.VISIBLE
                progressBar?.alpha = 1f
            }, onEnd = {
                mediaToggle?.visibility = View.INVISIBLE
                mediaToggle?.alpha = 0f
                controlLayout?.visibility = View.INVISIBLE
                controlLayout?.alpha = 0f
            })
        }
        animator.addUpdateListener {
            (it.animatedValue as Float).let { value ->
                mediaToggle?.alpha = value
                controlLayout?.alpha = value
                // The bar's alpha is the inverse of the controls', so at value 0.25 the controls
                // are at 0.25 and the bar at 0.75.
                progressBar?.alpha = 1 - value

                // The lyric view's bottom margin moves from 2 dp when hidden to 26 dp when shown,
                // because end is added to start; at value 0.5 it is 14 dp.
                val start = ResourceUtils.dp(2)
                val end = ResourceUtils.dp(24)
                (lyricView?.layoutParams as? RelativeLayout.LayoutParams)?.let { params ->
                    params.bottomMargin = (start + end * value).toInt()
                    lyricView?.layoutParams = params
                }
            }
        }
        animator.start()
    }

    private fun showShareDialog() {
        // For a repost the original tweet supplies the files and author; the log bean still uses
        // the outer tweet's grade and rInfo.
        val tweet = if (tweetBean?.tweetType == "repost") {
            tweetBean?.repost
        } else {
            tweetBean
        }
        // Every video's media URL is collected and null URLs are skipped; with no tweet the list
        // is empty.
        val files = tweet?.videos?.mapNotNull { it.mediaUrl } ?: emptyList()
        val dialog = ShareDownloadDialog.create(
            tweet?.tweetId,
            tweet?.user?.stageName,
            files,
            object :
                ShareDownloadDialog.DownloadCallback {
                override fun onSuccess(paths: List<String>) {
                    ToastUtils.show(R.string.download_success)
                }

                override fun onError(msg: String) {
                    ToastUtils.show(R.string.download_failed_and_later)
                }

            }, true, TweetTrendLogBean(getCurrentPageName(), "-1", tweetBean?.grade, tweetBean?.rInfo, null), buildLogParams(), getCurrentPageName()
        )
        // create can return null, and then nothing is shown; showAllowingStateLoss lets the dialog
        // open even after state has been saved.
        if (dialog != null) {
            dialog.showAllowingStateLoss(childFragmentManager, ShareDownloadDialog::class.java.simpleName)
        }
    }

    private fun shareFacebookContent() {
        // Nothing happens without a tweet or tweet id; for a repost the original tweet's author
        // name and type are used in the link request.
        val tweetBean = this.tweetBean ?: return
        val tweetId = tweetBean.tweetId ?: return
        val params = ShareParamsFactory.create(tweetBean)
        val loading = LoadingDialog(activity)
        loading.setCancelable(false)
        val name = if (tweetBean.tweetType == "repost") tweetBean.repost?.user?.stageName else tweetBean.user?.stageName
        val type = if (tweetBean.tweetType == "repost") tweetBean.repost?.tweetType else tweetBean.tweetType
        ShareParamsFactory.loadLink(tweetId,
            type,
            name,
            FacebookShareCallback(loading, tweetId, type, params, this))
    }

    /**
     * Holds the fragment until the link load answers; on any result it dismisses the loading
     * dialog and shares to Facebook when the activity is still active, ignoring the success flag.
     */
    private class FacebookShareCallback constructor(
        private val dialog: LoadingDialog,
        private val tweetId: String,
        private val tweetType: String?,
        private val params: ShareParams,
        private val fragment: VideoContentFragment
    ) : ChatShareHelper.ShareCallback {
        override fun onShareResult(success: Boolean) {
            dialog.dismiss()
            if (ActivityUtils.isActivityActive(fragment.activity)) {
                ShareHelper4.shareTweet(fragment.activity, tweetId, ShareType.TYPE_FACEBOOK.typeId, tweetType, params)
            }
        }
    }

    private class WhatsAppShareCallback constructor(
        private val dialog: LoadingDialog,
        private val bean: TweetBean?,
        private val userName: String?,
        private val list: List<String>,
        private val params: ShareParams,
        private val tweetId: String,
        private val tweetType: String?,
        private val activity: FragmentActivity,
        private val fragment: VideoContentFragment
    ) : ChatShareHelper.ShareCallback {
        /**
         * After the link load, the tweet's videos are downloaded first; the saved file paths are
         * put into the share extras under "extra_key_files_path", then the WhatsApp share starts,
         * and when the extras are null the share starts without them.
         */
        override fun onShareResult(success: Boolean) {
            dialog.dismiss()
            val downloadDialog =
                ShareDownloadDialog.create(bean?.tweetId,
                userName,
                list,
                object : ShareDownloadDialog.DownloadCallback {
                    override fun onSuccess(paths: List<String>) {
                        params.extra?.putStringArrayList("extra_key_files_path", ArrayList(paths))
                        ShareHelper4.shareTweet(fragment.activity, tweetId, ShareType.TYPE_WHATSAPP.typeId, tweetType, params)
                    }

                    override fun onError(msg: String) {
                        // A failed download shows the share-failed message naming WhatsApp instead
                        // of sharing.
                        ToastUtils.showToast(ResourceUtils.getString(R.string.share_fail, ResourceUtils.getString(R.string.whatsapp)))
                    }

                },
                false,
                TweetTrendLogBean(fragment.getCurrentPageName(), "-1", fragment.tweetBean?.grade, fragment.tweetBean?.rInfo, null),
                fragment.buildLogParams(),
                fragment.getCurrentPageName())
            // The download dialog opens only while the activity is active and create returned a
            // dialog.
            if (ActivityUtils.isActivityActive(activity) && downloadDialog != null) {
                downloadDialog.showAllowingStateLoss(fragment.childFragmentManager, ShareDownloadDialog::class.java.simpleName)
            }
        }
    }

    private fun shareWhatsAppContent() {
        // Returns early when the tweet, the activity, a live activity or the tweet id is missing,
        // before any dialog is created.
        val tweetBean = this.tweetBean ?: return
        val activity = activity ?: return
        if (ActivityUtils.isActivityDestroyed(activity)) return
        val tweetId = tweetBean.tweetId ?: return
        val params = ShareParamsFactory.create(tweetBean)
        val tweet = if (tweetBean.tweetType == "repost") {
            tweetBean.repost
        } else {
            tweetBean
        }
        val files = tweet?.videos?.mapNotNull { it.mediaUrl } ?: emptyList()
        val loading = LoadingDialog(activity)
        loading.setCancelable(false)
        val name = if (tweetBean.tweetType == "repost") tweetBean.repost?.user?.stageName else tweetBean.user?.stageName
        val type = if (tweetBean.tweetType == "repost") tweetBean.repost?.tweetType else tweetBean.tweetType
        ShareParamsFactory.loadLink(tweetId,
            type,
            name,
            WhatsAppShareCallback(loading, tweet, name, files, params, tweetId, type, activity, this))
    }

    /**
     * A new map is built on each call, so callers such as onDismiss can add keys freely; a missing
     * tweet logs container type "sm" and an empty id, and the fragment's log parameters are merged
     * in by TweetTrendLogBean.
     */
    private fun buildLogParams(): MutableMap<String, Any> {
        val map = HashMap<String, Any>()
        map["container_type"] = tweetBean?.tweetType ?: "sm"
        map["sm_id"] = tweetBean?.tweetId ?: ""
        map["adult_content"] = BaseUserModel.getAdultContentLogType(tweetBean?.grade)
        TweetTrendLogBean.CREATOR.toParams(map, getLogParams())
        return map
    }

    private fun logContentEvent() {
        // Requires the host activity to be an BaseActivity; otherwise the cast throws.
        // getSourceName above uses a safe cast instead.
        EventLogger.getInstance().logEvent(getCurrentPageName(), "content", (activity as BaseActivity).getSourceName(), buildLogParams())
    }

    /**
     * The share channel is used as the event name, and the source name comes from the same
     * BaseActivity cast as logContentEvent.
     */
    private fun logShareEvent(source: String) {
        EventLogger.getInstance().logEvent(getCurrentPageName(), source, (activity as BaseActivity).getSourceName(), buildLogParams())
    }

    /**
     * Above the overlay limit the default listener handles the tap; otherwise a login check runs,
     * the animation appears only when it reports a logged-in user, and the tap counts as handled.
     */
    override fun onDoubleTap(event: MotionEvent): Boolean {
        if (likeAnimations.size > 5) {
            return super<GestureHelper.GestureListener>.onDoubleTap(event)
        }
        LoginStatusHelper(activity).requireLogin(false, UserLoginConfig.defaultTip).subscribe { login ->
            if (login) spawnLikeAnimation(event)
        }
        return true

    }

    /**
     * Each like is a LottieAnimationView sized 345 dp times the chosen scale and centred on a
     * point 10 dp above the touch; at scale 0.5 it is 172.5 dp wide and its left edge sits half
     * that width left of the touch.
     */
    private fun spawnLikeAnimation(e: MotionEvent): Boolean {
        val animation = LottieAnimationView(context)
        val index = (Math.random() * rotations.size).toInt()
        animation.pivotX = e.x
        animation.pivotY = e.y - DensityUtils.dp(10f)
        animation.rotation = rotations[index]
        animation.setScale(scaleFactors[index])
        animation.x = e.x - DensityUtils.dp(345f) / 2 * scaleFactors[index]
        animation.y = e.y - DensityUtils.dp(10f) - DensityUtils.dp(345f) / 2 * scaleFactors[index]
        animation.setAnimation("lottie/like/anim.json")
        animation.imageAssetsFolder = "lottie/like/images"
        likeAnimations.add(animation)
        // The overlay goes into innerLayout, which matches the video frame, so event coordinates
        // from videoLayout place it over the video.
        innerLayout?.addView(animation, DensityUtils.dp(345f * scaleFactors[index]), DensityUtils.dp(345f * scaleFactors[index]))
        animation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator?) {
                // End and cancel clean up the same way, and only while the view is still a child,
                // so a second callback does not remove it twice.
                if (!animation.isAnimating) {
                    if (innerLayout?.indexOfChild(animation) != -1) {
                        innerLayout?.removeView(animation)
                        likeAnimations.remove(animation)
                    }
                }
            }

            override fun onAnimationCancel(animator: Animator?) {
                if (!animation.isAnimating) {
                    if (innerLayout?.indexOfChild(animation) != -1) {
                        innerLayout?.removeView(animation)
                        likeAnimations.remove(animation)
                    }
                }
            }

            override fun onAnimationRepeat(animator: Animator?) {
            }

            override fun onAnimationStart(animator: Animator?) {
            }
        })
        animation.playAnimation()
        // The presenter's onBuffering is called after every spawned like.
        presenter().onBuffering()
        return false
    }

    /**
     * A single tap asks the presenter to pause playback and logs a content event.
     */
    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        presenter().pausePlayback()
        logContentEvent()
        return true
    }

    override fun onFailure(eventCode: Int, message: String?) {
    }

    /**
     * Hands the reset to the presenter's onReady.
     */
    fun resetPlayback() {
        presenter().onReady()
    }

    companion object {
        /**
         * Tweet id, container type, log bean and auto-play flag are stored in the arguments bundle
         * under the keys shown; a null tweet id or log bean is stored as null.
         */
        fun newInstance(tweetId: String?, containerType: String?, tweetLogBean: TweetTrendLogBean?, autoPlay: Boolean): Fragment = VideoContentFragment().apply {
            arguments = Bundle().apply {
                putString("sm_id", tweetId)
                putParcelable("key_tweet_log_params", tweetLogBean)
                putString("container_type", containerType)
                putBoolean("auto_play", autoPlay)
            }
        }
    }
}
