/*
 * Shows an editable cover for a publish record and later turns the chosen cover into an image file
 * path. setData stores the record, toggles two shadow images and starts an Rx load that picks a
 * video file through findCoverPath and hands it to setCover. setCover either draws a frame of that
 * video or falls back to the record's stored cover image. The useVideoFrame flag, set by whichever
 * display path ran last, decides whether getCoverPath extracts and saves a JPEG frame or just
 * emits the photo path. Detaching cancels a pending load, and the next attach starts it again.
 */
package com.lorrenia.quasato.publish.edit.cover

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.JsonSyntaxException
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.audio.parms.RecordEntry
import com.lorrenia.quasato.controller.SMCompressController
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.manager.RecordingManager
import com.lorrenia.quasato.songcache.MediaStateCache

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File

/**
 * Cover implementation for the edit screen that inflates its own layout and exposes the cover
 * through the CollabCoverView methods overridden below.
 */
class VideoCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), CollabCoverView {

    val mIvCover: ImageView by bindView(R.id.iv_cover)
    val mIvGetPhoto: ImageView by bindView(R.id.iv_get_photo)
    val mIvShadowLeft: ImageView by bindView(R.id.iv_shadow_left)
    val mIvShadowRight: ImageView by bindView(R.id.iv_shadow_right)

    /**
     * Video file whose frame is shown and, in getCoverPath, exported; its parent directory is also
     * what cleanVideoState marks.
     */
    private var coverUri: Uri? = null
    /**
     * Holds the time passed to setCover, while the frame actually drawn and exported uses
     * frameTime.
     */
    private var coverTime: Long = 0
    /**
     * Time handed to the loader's frame option after scaling by 1000; setCover always resets it to
     * 0, so the first frame is used.
     */
    private var frameTime: Long = 0
    /**
     * Photo cover path emitted by getCoverPath when useVideoFrame is false.
     */
    private var coverPath: String? = null

    private var publishRecord: PublishRecordBean? = null

    private var coverEnabled: Boolean = true

    private var interaction: CoverInteraction? = null

    /**
     * Last video frame drawable that loaded successfully; null until one loads, and reused as the
     * next placeholder and by restoreOldCover.
     */
    private var placeholder: Drawable? = null

    /**
     * True after a video frame was requested, false after a photo cover was shown; getCoverPath
     * branches on it.
     */
    private var useVideoFrame = true

    /**
     * Set in onSubscribe and cleared on completion or error, so it is non-null only while a cover
     * lookup is still running.
     */
    private var loadDisposable: Disposable? = null

    /**
     * Set only when a detach cancels an unfinished lookup, so a lookup that already finished is
     * not repeated on reattach.
     */
    private var reloadOnAttach = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (reloadOnAttach) {
            reloadOnAttach = false
            loadRecordCover()
        }
    }

    override fun onDetachedFromWindow() {
        loadDisposable?.let {
            it.dispose()
            loadDisposable = null
            reloadOnAttach = true
        }
        super.onDetachedFromWindow()
    }

    init {
        // Inflates before bindListeners, because the bindView delegates resolve their views from
        // this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_edit_video_record_cover, this, true)
        bindListeners()
    }

    private fun bindListeners() {
        mIvGetPhoto.setOnClickListener {
            // The meaning of the false argument is left to the CoverInteraction implementation.
            interaction?.onPickPhotoClicked(false)
        }
    }

    override fun setData(publishRecord: PublishRecordBean?) {
        this.publishRecord = publishRecord
        // Only this media type shows the left and right shadow images; a null record or any other
        // type hides both.
        if (publishRecord?.mediaType == "video_collab_invite") {
            mIvShadowLeft.visibility = View.VISIBLE
            mIvShadowRight.visibility = View.VISIBLE
        } else {
            mIvShadowLeft.visibility = View.GONE
            mIvShadowRight.visibility = View.GONE
        }
        loadRecordCover()
    }

    private fun loadRecordCover() {
        // The lookup runs inside fromCallable, so any exception it throws, including the one for a
        // missing record, reaches onError instead of escaping to the caller.
        Observable.fromCallable {
            publishRecord?.let {
                val recordId = it.recordingDbId
                val recording = RecordingManager.getInstance().getRecording(recordId)
                // 先从 SMCompress 中获取首帧预览图
                val frame = findCoverPath(recordId)
                Pair(frame, recording?.getCoverTime())
            } ?: throw IllegalArgumentException("publish record id is null")
        }.compose(RxCache.passThroughTransformer<Pair<String?, Long?>>()).subscribe(object : Observer<Pair<String?, Long?>> {
            override fun onComplete() {
                loadDisposable = null
            }

            override fun onSubscribe(d: Disposable) {
                loadDisposable = d
            }

            override fun onNext(t: Pair<String?, Long?>) {
                // A null cover time becomes 0; for example, a recording with no cover time leads
                // to setCover(path, 0).
                val coverTime = 0L
                setCover(t.first, t.second ?: coverTime)
            }

            override fun onError(e: Throwable) {
                loadDisposable = null
                val coverTime = 0L
                // On failure no video path is passed, so setCover falls back to the record's
                // coverImage.
                setCover(null, coverTime)
            }
        })
    }

    /**
     * 查找封面文件
     * 封面的查找顺序
     * 1. SMCompress转换对象的RecordEntry中的路径
     * 2. 录音记录中保存的RecordEntry中的路径
     * 3. 录音记录自身的路径
     */
    private fun findCoverPath(recordingId: Long): String? {
        val recording = RecordingManager.getInstance().getRecording(recordingId)
        val compress = SMCompressController.getController(recordingId)
        // First candidate is the media path from the recording's SMCompress controller entry, if a
        // controller exists.
        var coverSnapshot: String? = compress?.getRecordEntry()?.getMediaPath()

        if (!FileUtils.exists(coverSnapshot)) {
            try {
                // Second candidate is parsed from the recording's draft JSON; malformed JSON
                // throws JsonSyntaxException and goes straight to the file-path fallback.
                coverSnapshot = GsonUtils.gson().fromJson(recording.getDraftJson(), RecordEntry::class.java)?.getMediaPath()
                if (!FileUtils.exists(coverSnapshot)) {
                    // The recording's own file path is returned without checking that the file
                    // exists.
                    coverSnapshot = recording.getFilePath()
                }
            } catch (ignore: JsonSyntaxException) {
                coverSnapshot = recording.getFilePath()
            }
        }

        return coverSnapshot
    }

    /**
     * 设置封面
     */
    fun setCover(coverPath: String?, frameTime: Long) {
        // A null or empty path switches to the photo cover, so the view always ends up showing
        // either a video frame or the record's coverImage.
        if (!coverPath.isNullOrEmpty()) {
            coverUri = Uri.fromFile(File(coverPath))
            coverTime = frameTime
            // The incoming time is kept in coverTime, while the frame to load is forced to 0.
            this.frameTime = 0L
            loadVideoFrame(coverUri, this.frameTime)
        } else {
            this.coverPath = publishRecord?.coverImage
            showPhotoCover(this.coverPath)
        }
    }

    private fun loadVideoFrame(uri: Uri?, time: Long) {
        uri?.let {
            useVideoFrame = true
            // Skips loading while the context is not active; useVideoFrame is still set to true in
            // that case.
            if (ActivityUtils.isContextActive(context)) {
                ImageLoader2.with(context)
                        .load(it)
                        .placeholder(placeholder)
                        .transition(DrawableTransitionOptions().crossFade(300))
                        .apply(RequestOptions().frame(time * MILL_SECOND))
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                return false
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                // Caches the loaded frame for later placeholders and
                                // restoreOldCover; returning false in both callbacks lets the
                                // loader still update the target as usual.
                                placeholder = resource
                                return false
                            }

                        })
                        .into(mIvCover)
            }
        }
    }

    private fun loadCoverImage(coverPath: String?) {
        if (ActivityUtils.isContextActive(context)) {
            ImageLoader2.with(context)
                    .load(coverPath)
                    .placeholder(R.drawable.song_place_holder)
                    .into(mIvCover)
        }
    }

    override fun restoreOldCover() {
        // Puts back the last successfully loaded video frame; if none has loaded yet, this clears
        // the image.
        mIvCover.setImageDrawable(placeholder)
    }

    override fun showPhotoCover(path: String?) {
        // Clearing useVideoFrame makes getCoverPath emit this path instead of extracting a frame.
        useVideoFrame = false
        coverPath = path
        loadCoverImage(coverPath)
    }

    override fun getCoverPath(): Observable<String> {
        return Observable.create<String> { emitter ->
            if (useVideoFrame) {
                try {
                    // If the context is no longer active, this branch emits an error.
                    if (ActivityUtils.isContextActive(context)) {
                        val coverTarget = ImagePickUtils.createImageFile(context)
                        // submit().get() blocks the subscribing thread until the frame is decoded,
                        // so this branch should not be subscribed on the main thread.
                        val bitmap = ImageLoader2.with(context)
                                .asBitmap()
                                .load(coverUri)
                                .frame(frameTime * 1000)
                                .submit().get()
                        val targetPath = coverTarget?.path
                        // Each terminal event is guarded by isDisposed so nothing is sent to a
                        // subscriber that has already cancelled.
                        if (!emitter.isDisposed) {
                            if (!targetPath.isNullOrEmpty()) {
                                // The frame is written as JPEG at quality 90 into the file from
                                // createImageFile, and its path is emitted only if saving
                                // succeeds.
                                if (BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90, coverTarget)) {
                                    emitter.onNext(targetPath)
                                    emitter.onComplete()
                                } else {
                                    emitter.onError(IllegalStateException("save bitmap to file failed"))
                                }
                            } else {
                                emitter.onError(IllegalStateException("video cover file path is null or empty"))
                            }
                        }
                    } else if (!emitter.isDisposed) {
                        emitter.onError(IllegalStateException("context is not active"))
                    }
                } catch (e: Exception) {
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
            } else {
                if (!emitter.isDisposed) {
                    val coverPath = coverPath
                    if (!coverPath.isNullOrEmpty()) {
                        emitter.onNext(coverPath)
                        emitter.onComplete()
                    } else {
                        emitter.onError(IllegalStateException("cover file path is null or empty"))
                    }
                }
            }

            // Runs after either branch, on success and on failure alike, because every error
            // inside this lambda is caught above.
            cleanVideoState()
        }
    }

    private fun cleanVideoState() {
        try {
            val coverPath = coverUri?.path
            // With no video Uri, File(null) throws and the catch below ignores it, so a photo-only
            // cover marks nothing.
            val coverDir = File(coverPath).parent
            // Marks the video's parent directory as cover-selected in MediaStateCache.
            MediaStateCache.markCoverSelected(coverDir, true)
        } catch (ignore: Exception) {
        }
    }

    override fun isShowBackToOldCover(): Boolean {
        // Nothing in this class assigns coverEnabled, so this returns its initial true.
        return coverEnabled
    }

    override fun setInteraction(interaction: CoverInteraction?) {
        this.interaction = interaction
    }

    companion object {
        /**
         * Scales frameTime before it is passed to the frame option; getCoverPath applies the same
         * factor as the literal 1000.
         */
        private const val MILL_SECOND = 1000
    }

}
