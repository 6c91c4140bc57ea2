/*
 * Plays a large animation packed in a zip. play extracts the zip through AnimUnzipFunction, then
 * dispatchPlay picks MP4, WebP or SVGA by the file suffix and adds a full-size child view for it,
 * optionally with an avatar and nick overlay. Results go to PlayCallback as onComplete or onError,
 * followed by onFinish. Teardown runs through releasePlayer, clearWebpView and clearSvgaView; each
 * one empties mainHandler and posts a block that nulls its field and removes every child.
 */
package com.lorrenia.live.widget.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.animateAlpha
import com.lorrenia.framework.utils.ext.isContextActive
import com.lorrenia.framework.utils.ext.setBottomMargin
import com.lorrenia.framework.utils.ext.setWidthHeight
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.R
import com.lorrenia.live.module.gift.manager.GiftResourceManager
import com.lorrenia.live.widget.video.filter.VideoGlFilter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.TimeUnit

/**
 * 大动画的播放view
 */
class MovieAnimView : FrameLayout {

    /**
     * Holds the MP4 view while an MP4 plays; releasePlayer releases it and sets it to null.
     */
    private var videoView: ForgetPasswordContract? = null
    /**
     * Built in playMp4; releasePlayer stops it, releases it and sets it to null.
     */
    private var player: SimpleExoPlayer? = null
    private var webpView: ImageView? = null
    /**
     * Once-per-second poll that watches the WebP drawable for its end; disposed inside
     * clearWebpView's posted block.
     */
    private var disposable: Disposable? = null
    private var svgaView: SVGAImageView? = null
    /**
     * Read only when the MP4 player is built. When true, the player uses REPEAT_MODE_ALL, so the
     * ended state that reports completion does not occur. WebP and SVGA ignore it and play once.
     */
    var repeat: Boolean = false
    /**
     * Overlay container set by showUserOverlay; PlayerEventListener fades it out, and resetViews
     * sets it to null.
     */
    internal var userLayout: View? = null
    /**
     * Carries the delayed overlay fade. Each of the three clear methods empties it first, so a
     * pending fade does not run on removed views.
     */
    internal val mainHandler: Handler = Handler(Looper.getMainLooper())


    constructor (context: Context) : super(context)
    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * inflate with this view as root attaches the layout as a child and returns this view, so the
     * lookups below search all children. The avatar size depends on whether a decoration URL is
     * present.
     */
    private fun showUserOverlay(
            bitmap: Bitmap?,
            avatarDecorateUrl: String?,
            userNick: String?) {
        val layoutView = inflate(context, R.layout.big_animation_avatar_layout, this)
        layoutView.findViewById<TextView>(R.id.tv_name).text = userNick
        val avatar = layoutView.findViewById<CircleImageView>(R.id.img_avatar)
        val imgDecorateView = layoutView.findViewById<ImageView>(R.id.img_decoration)

        // A null, empty or blank URL counts as having no decoration.
        if (avatarDecorateUrl.isNullOrBlank()) {
            // 如果没有装扮显示系统本身的大头像
            avatar.setWidthHeight(
                    DensityUtils.dpToPx(72f),
                    DensityUtils.dpToPx(72f))
            avatar.setBorderWidth(DensityUtils.dpToPx(1f))
            avatar.setImageBitmap(bitmap)
            imgDecorateView.visibility = View.INVISIBLE
        } else {
            // 如果有装扮显示系统本身的小头像,小一些
            avatar.setWidthHeight(
                    DensityUtils.dpToPx(52f),
                    DensityUtils.dpToPx(52f))
            avatar.setImageBitmap(bitmap)
            avatar.setBorderWidth(0)

            // WebpDecorationTarget starts an animated WebP for one loop and shows any other
            // drawable unchanged.
            ImageLoader2.with(this)
                    .load(avatarDecorateUrl)
                    .into(WebpDecorationTarget(imgDecorateView))
            imgDecorateView.visibility = View.VISIBLE
        }

        userLayout = layoutView.findViewById(R.id.layout_user)
        // The margin scales as 100 per 640 of ScreenUtils2.getScreenHeight(); for a value of 1280 the margin is
        // 200.
        userLayout?.setBottomMargin(100 * ScreenUtils2.getScreenHeight() / 640)
        // Fades the overlay in over 300 ms; for MP4, PlayerEventListener reverses this near the
        // end of the video.
        userLayout?.animateAlpha(0f, 1f, 300)
    }

    /**
     * 播放动画，在播放完成后会自动清理资源
     */
    @JvmOverloads
    fun play(zipPath: String,
             callback: PlayCallback,
             userAvatarBitmap: Bitmap? = null,
             userAvatarDecorateUlr: String? = null,
             userNick: String? = null) {
        // Extraction and the config read run inside map, and the threading comes from
        // RxCache.passThroughTransformer. An IOException, the payload!! null check, or an
        // exception thrown by dispatchPlay inside the subscribe lambda all reach
        // PlayErrorConsumer, which also wipes the cache.
        Observable.just(zipPath)
                .map(AnimUnzipFunction)
                .compose(RxCache.passThroughTransformer())
                .subscribe({ pair ->
                    pair.apply {
                        // The path is the extraction folder plus the config's relative path; for
                        // example, folder .../big_anim/x/ and path a.mp4 give
                        // .../big_anim/x//a.mp4. showSender gates the overlay.
                        dispatchPlay(
                                "${first}${File.separator}${second.payload!!.path}",
                                second.payload!!.showSender,
                                userAvatarBitmap,
                                userAvatarDecorateUlr,
                                userNick,
                                callback)
                    }
                }, PlayErrorConsumer(callback))
    }

    /**
     * Chooses a player by a case-insensitive suffix match. An inactive context, a null path, MP4
     * before Lollipop, or an unknown suffix each report onError then onFinish without adding any
     * view.
     */
    private fun dispatchPlay(uriString: String?,
                             showUserOverlay: Boolean,
                             userAvatarBitmap: Bitmap?,
                             userAvatarDecorateUlr: String?,
                             userNick: String?,
                             callback: PlayCallback) {
        if (!context.isContextActive()) {
            callback.onError(MovieAnimPlayException("context is illegal"))
            callback.onFinish()
            return
        }
        if (uriString == null) {
            callback.onError(MovieAnimPlayException(NullPointerException("uriString is null")))
            callback.onFinish()
            return
        }
        if (uriString.endsWith(".mp4", true)) {
            // 播放mp4
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                callback.onError(MovieAnimPlayException("SDK_INT ${Build.VERSION.SDK_INT} not support mp4"))
                callback.onFinish()
                return
            }
            // Inside apply, playMp4 runs before a(...), so the player field passed to a(...) is
            // the one playMp4 has just built.
            this.videoView = ForgetPasswordContract(context).apply {
                playMp4(
                        uriString,
                        callback)
                a(this@MovieAnimView.player)
                setGlFilter(VideoGlFilter())
                this@MovieAnimView.videoView = this
            }
            this.addView(this.videoView, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            this.videoView?.c()
            // The overlay needs showSender, a bitmap and a nick; the decoration URL may be null.
            if (showUserOverlay && userAvatarBitmap != null && userNick != null) {
                this.showUserOverlay(userAvatarBitmap, userAvatarDecorateUlr, userNick)
            }

        } else if (uriString.endsWith(".webp", true)) {

            webpView = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            this.addView(webpView, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))

            // webpView must be assigned before this call, because the Glide target dereferences
            // webpView!!.
            playWebp(uriString, callback)
            if (showUserOverlay && userAvatarBitmap != null && userNick != null) {
                this.showUserOverlay(userAvatarBitmap, userAvatarDecorateUlr, userNick)
            }

        } else if (uriString.endsWith(".svga", true)) {
            // With loops set to 1, SVGACallback.onFinished acts as the completion signal, and it
            // clears the view before reporting.
            svgaView = SVGAImageView(context).apply {
                loops = 1
                scaleType = ImageView.ScaleType.CENTER_CROP
                this.callback = object : SVGACallback {
                    override fun onFinished() {
                        clearSvgaView()
                        callback.onComplete()
                        callback.onFinish()
                    }

                    override fun onPause() {
                    }

                    override fun onStep(frame: Int, percentage: Double) {
                    }

                    override fun onRepeat() {
                    }

                }
            }
            this.addView(this.svgaView, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            // For SVGA, the avatar and nick are drawn inside the animation through dynamic
            // entities instead of showUserOverlay, so the decoration URL is not passed.
            playSvga(uriString, showUserOverlay, userAvatarBitmap, userNick, callback)
        } else {
            callback.onError(MovieAnimPlayException("$uriString is not support"))
            callback.onFinish()
        }
    }


    /**
     * Wraps the file path in a progressive media source and builds a player that starts as soon as
     * it is prepared. Readiness, the end of playback and errors all arrive through
     * PlayerEventListener.
     */
    private fun playMp4(uriString: String?,
                        callback: PlayCallback) {
        if (!context.isContextActive()) {
            callback.onError(MovieAnimPlayException("context is illegal"))
            callback.onFinish()
            return
        }
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, App.INSTANCE.getString(R.string.app_name)))
        val mediaSource = ProgressiveMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(uriString)))

        // Initialize Player.
        player = SimpleExoPlayer.Builder(context).build().apply {
            // 设置循环次数
            repeatMode = if (repeat) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
            // set media source.
            setMediaSource(mediaSource)
            prepare()
            playWhenReady = true
            // 设置监听播放监听事件
            addListener(PlayerEventListener(this, this@MovieAnimView, mediaSource, callback))
        }


    }

    /**
     * Loads the file through Glide into an anonymous target over webpView. The end of playback is
     * found by polling the drawable rather than through a callback.
     */
    private fun playWebp(uriString: String?, callback: PlayCallback) {
        if (!context.isContextActive()) {
            callback.onError(MovieAnimPlayException("context is illegal"))
            callback.onFinish()
            return
        }
        ImageLoader2.with(this)
                .load(uriString)
                .into(object : ImageViewTarget<Drawable>(webpView!!) {
                    // Set once a terminal callback has been sent, so a later onLoadCleared does
                    // not send a second onFinish.
                    private var finished = false

                    override fun setResource(drawable: Drawable?) {
                        showDrawable(drawable)
                    }

                    // If the request is cleared before playback ends or fails, only onFinish is
                    // reported, with no onComplete or onError.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        super.onLoadCleared(placeholder)
                        clearWebpView()
                        if (!finished) callback.onFinish()
                    }

                    /**
                     * 加载失败
                     */
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        clearWebpView()
                        finished = true
                        callback.onError(MovieAnimPlayException("webp load failed: $uriString"))
                        callback.onFinish()
                    }

                    protected fun showDrawable(drawable: Drawable?) {
                        drawable?.let {
                            if (drawable is WebpDrawable) {
                                // A loop count of 1 makes the drawable stop on its own after one
                                // pass, which is what the poll below waits for.
                                drawable.loopCount = 1
                                webpView?.setImageDrawable(drawable)
                                drawable.start()
                                // Completion is seen at the next whole-second tick after the last
                                // frame; for example, a 2.3 s animation reports at the 3 s tick.
                                disposable = Observable.interval(1, TimeUnit.SECONDS)
                                        .compose(RxCache.passThroughTransformer())
                                        .subscribe {
                                            if (!drawable.isRunning) {
                                                finished = true
                                                clearWebpView()
                                                callback.onComplete()
                                                callback.onFinish()
                                            }
                                        }
                            } else {
                                // Only WebpDrawables are played; any other decoded type is reported
                                // as an error.
                                clearWebpView()
                                // This branch also covers a static image decoded as a plain bitmap
                                // drawable.
                                finished = true
                                callback.onError(MovieAnimPlayException("drawable is not webp"))
                                callback.onFinish()
                            }

                        }
                    }
                })
    }

    /**
     * Decodes the SVGA file and, on success, installs the drawable and starts it. A parse failure,
     * or a throw while setting it up, clears the view and reports onError then onFinish.
     */
    private fun playSvga(uriString: String,
                         showUserOverlay: Boolean,
                         userAvatarBitmap: Bitmap?,
                         userNick: String?,
                         callback: PlayCallback) {
        if (!context.isContextActive()) {
            callback.onError(MovieAnimPlayException("context is illegal"))
            callback.onFinish()
            return
        }
        val file = File(uriString)
        // A missing file throws here, before parsing starts; the exception leaves dispatchPlay and
        // reaches PlayErrorConsumer through the subscribe error path.
        val inputStream = FileInputStream(file)
        SVGAParser(App.INSTANCE)
                .decodeFromInputStream(inputStream, uriString, object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        try {
                            if (showUserOverlay && userAvatarBitmap != null) {
                                val dynamicEntity = SVGADynamicEntity().apply {
                                    // The avatar bitmap replaces the image under key img_98, and
                                    // the nick text is drawn under key img_93.
                                    setDynamicImage(userAvatarBitmap, "img_98")
                                    val paint = TextPaint().apply {
                                        // 35 px bold text in opaque white.
                                        textSize = 35f
                                        isFakeBoldText = true
                                        setARGB(255, 255, 255, 255)
                                    }
                                    var nick: String = userNick ?: ""
                                    // A nick longer than 17 characters is cut to 16 characters
                                    // plus "..."; for example, a 20-character nick becomes 19
                                    // characters, while a nick of exactly 17 is kept.
                                    if (nick.length > 17) {
                                        nick = nick.substring(0, 16) + "..."
                                    }
                                    setDynamicText(
                                            nick,
                                            paint,
                                            "img_93")
                                }
                                svgaView?.clearsAfterStop = true
                                SVGADrawable(videoItem, dynamicEntity).let {
                                    svgaView?.setImageDrawable(it)
                                    svgaView?.startAnimation()
                                }
                            } else {
                                svgaView?.clearsAfterStop = true
                                SVGADrawable(videoItem).let {
                                    svgaView?.setImageDrawable(it)
                                    svgaView?.startAnimation()
                                }
                            }
                        } catch (e: OutOfMemoryError) {
                            e.printStackTrace()
                            // After an out-of-memory error, a collection is requested before the
                            // view is cleared and the error is reported.
                            System.gc()
                            clearSvgaView()
                            callback.onError(MovieAnimPlayException(e))
                            callback.onFinish()
                        } catch (e: Exception) {
                            clearSvgaView()
                            callback.onError(MovieAnimPlayException(e))
                            callback.onFinish()
                        }
                    }

                    // Parse failures carry no cause, so only a fixed message is reported.
                    override fun onError() {
                        clearSvgaView()
                        callback.onError(MovieAnimPlayException("svga parse error"))
                        callback.onFinish()
                    }

                }, true)
    }

    /**
     * Called by PlayerEventListener on end or error, and by release. The pending fade is cancelled
     * at once, while the player and view teardown waits in the view's queue.
     */
    internal fun releasePlayer() {
        mainHandler.removeCallbacksAndMessages(null)
        // Every step is null-safe, so running this with no MP4 active only resets the views.
        post {
            videoView?.a()
            videoView = null
            player?.stop()
            player?.apply {
                release()
            }
            player = null
            // Removes every child, so clearing one kind of animation also drops the overlay and
            // any other child.
            resetViews()
        }

    }

    /**
     * Disposal happens inside the posted block, so a poll tick can still arrive between this call
     * and the time the block runs.
     */
    private fun clearWebpView() {
        mainHandler.removeCallbacksAndMessages(null)
        post {
            disposable?.dispose()
            webpView?.clearAnimation()
            webpView = null
            resetViews()
        }
    }

    private fun clearSvgaView() {
        mainHandler.removeCallbacksAndMessages(null)
        post {
            svgaView?.stopAnimation(true)
            svgaView = null
            resetViews()
        }
    }

    /**
     * Shared by all three teardown paths; it drops the overlay reference along with every child
     * view.
     */
    private fun resetViews() {
        userLayout = null
        removeAllViews()
    }

    /**
     * Posts all three teardowns regardless of which animation is active; with nothing playing, the
     * blocks only null fields and remove children.
     */
    fun release() {
        releasePlayer()
        clearSvgaView()
        clearWebpView()
    }

    /**
     * Wraps every failure sent through PlayCallback.onError, except player errors, which
     * PlayerEventListener reports as MovieAnimMP4Exception.
     */
    class MovieAnimPlayException : Exception {
        constructor(cause: Throwable) : super(cause)
        constructor(msg: String) : super(msg)
    }

    class MovieAnimMP4Exception(cause: Throwable) : Exception(cause)

    /**
     * In the shown code, onReady comes only from the MP4 player's ready state; onFinish is the
     * last signal of a play and follows onComplete or onError.
     */
    interface PlayCallback {
        fun onReady()
        fun onError(throwable: Throwable)
        fun onComplete()
        fun onFinish()
    }


    companion object {
        /**
         * Root folder of all extracted animations, which ClearCacheRunnable deletes as a whole.
         * The name is joined without a separator, so resourceDir is expected to end with one.
         */
        fun animDir(): String {
            return "${GiftResourceManager.getInstance().resourceDir}big_anim"
        }
    }
}
