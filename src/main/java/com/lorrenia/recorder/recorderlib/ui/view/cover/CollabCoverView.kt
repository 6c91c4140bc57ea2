/*
 * Shows a two-part collaboration cover: the left circle shows the starting recording's cover,
 * taken from the record info, and the right circle shows the joiner's photo. setData fills the
 * left side and stores its path. setCoverPath and the private loaders fill the right side and keep
 * mPathPhoto in step with what is shown. getCoverPath reads both stored paths, so setData should
 * run before a rendered cover is requested. A rendered cover is a 480x480 JPEG file built from a
 * CoverModel of both paths.
 */
package com.lorrenia.recorder.recorderlib.ui.view.cover

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.FileUriUtils
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.cover.CoverModel
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable

/**
 * 合唱封面：左侧为发起者封面，右侧为加入者封面
 */
class CollabCoverView : CoordinatorLayout, CoverProvider {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    /**
     * The layout is attached to this view, and the iv_cover_left and iv_cover_right views bound
     * below must exist in it.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.recorderlib_layout_edit_join_audio_collab_record_cover, this, true)
    }

    private val ivCoverLeft by bindView<ImageView>(R.id.iv_cover_left)
    private val ivCoverRight by bindView<ImageView>(R.id.iv_cover_right)

    private var hasCover = false
    var mPathPhoto: String? = null
    var mOldPathPhoto: String? = null
    var songRecordBean: SongRecordInfo? = null
    private var startCoverPath: String? = null

    override fun setData(songRecordInfo: SongRecordInfo?) {
        songRecordBean = songRecordInfo
        // A null at any step of this chain gives a null start cover path.
        setStartCollabCover(songRecordBean?.mediaInfo?.startRecordingCover)
    }

    override fun setCoverPath(path: String?) {
        mPathPhoto = path
        loadRightCover(mPathPhoto)
        hasCover = true
    }

    override fun getCoverPath(renderToFile: Boolean): Observable<String> {
        // A chosen path that is not an existing file is replaced by the current user's avatar, and
        // the field keeps that value for later calls.
        if (!FileUtils.isFileExists(mPathPhoto)) {
            mPathPhoto = UserManager.getUser()?.avatar
        }
        if (renderToFile) {
            // With true, nothing is rendered: the chosen path or avatar is emitted, or an error if
            // both are null or empty.
            return if (mPathPhoto.isNullOrEmpty()) {
                Observable.error(IllegalStateException("solo cover path is null or empty"))
            } else {
                Observable.just(mPathPhoto)
            }
        }
        // The body runs when subscribed; get() blocks until the bitmap is ready, so it runs
        // synchronously on the subscribing thread.
        return Observable.create<String> { emitter ->
            try {
                val bitmap = ImageLoader2.with(context).asBitmap()
                    .load(CoverModel(startCoverPath, mPathPhoto))
                    .submit(480, 480)
                    .get()
                val tempFile = ImagePickUtils.createImageFile(context)
                val path = tempFile?.path
                // Nothing is emitted once the subscriber has disposed.
                if (!emitter.isDisposed) {
                    if (path.isNullOrEmpty()) {
                        emitter.onError(IllegalStateException("cover file path is null or empty"))
                    } else {
                        // Saves as JPEG at quality 90 into the new image file, whose path is then
                        // emitted.
                        if (BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90, tempFile)) {
                            emitter.onNext(path)
                            emitter.onComplete()
                        } else {
                            emitter.onError(IllegalStateException("save bitmap to file failed"))
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from loading, file creation or saving becomes onError unless
                // already disposed.
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }
        }
    }

    private fun setDefaultCover(path: String?) {
        mPathPhoto = path
        // Both fields hold the same value after a default is set.
        mOldPathPhoto = mPathPhoto
        loadRightCover(mOldPathPhoto)
    }

    private fun setDefaultCover(resId: Int) {
        val uri = FileUriUtils.getResourceUri(context, resId)
        // Uses the path part of the resource URI as the cover path.
        mPathPhoto = uri.path
        mOldPathPhoto = mPathPhoto
        loadRightCover(mOldPathPhoto)
    }

    private fun loadRightCover(path: String?) {
        // Assigning here keeps mPathPhoto equal to the path last shown on the right.
        mPathPhoto = path
        ImageLoader2.with(this)
            .load(path)
            .placeholder(R.drawable.recorderlib_bg_join_collab_default_cover)
            .circleCrop()
            .into(ivCoverRight)
    }

    private fun setStartCollabCover(path: String?) {
        // Stored for the left half of the cover rendered in getCoverPath.
        startCoverPath = path
        ImageLoader2.with(this)
            .load(path)
            .placeholder(R.drawable.recorderlib_bg_start_collab_default_cover)
            .circleCrop()
            .into(ivCoverLeft)
    }
}
