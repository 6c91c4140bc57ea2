/*
 * A single circular cover that draws itself as the ImageView. setData and setCoverPath both reload
 * coverPath with the song placeholder. getCoverPath ignores renderToFile and chooses by whether
 * the record is an audio chorus invite. For an invite it returns an existing local file, or else
 * downloads the current user's avatar to a file. For other records it returns the stored path, or
 * an error when that path is empty.
 */
package com.lorrenia.recorder.recorderlib.ui.view.cover

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable

/**
 * 单人封面
 */
open class SoloCoverView : ImageView, CoverProvider {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        scaleType = ScaleType.CENTER_CROP
    }

    private var hasCover = false

    private var coverPath: String? = null

    var songRecordInfo: SongRecordInfo? = null

    override fun setData(songRecordInfo: SongRecordInfo?) {
        this.songRecordInfo = songRecordInfo
        // Reloads from coverPath, which stays null until setCoverPath runs.
        loadImage(coverPath, R.drawable.song_place_holder)
    }

    override fun setCoverPath(path: String?) {
        this.coverPath = path
        loadImage(coverPath, R.drawable.song_place_holder)
        hasCover = true
    }

    override fun getCoverPath(renderToFile: Boolean): Observable<String> {
        // A null record info counts as not an invite.
        return if (songRecordInfo?.isAudioChorusInvite() == true) {
            if (FileUtils.isFileExists(coverPath)) {
                Observable.just(coverPath)
            } else {
                // get() blocks until the download ends; in RxJava 2 an exception thrown here
                // reaches the subscriber as onError.
                Observable.create<String> { emitter ->
                    val file = ImageLoader2.with(App.INSTANCE).asFile()
                        .load(UserManager.getUser()?.avatar)
                        .submit()
                        .get()
                    // Caching the file path makes the next call take the existing-file branch.
                    coverPath = file.absolutePath
                    if (!emitter.isDisposed) {
                        emitter.onNext(file.absolutePath)
                        emitter.onComplete()
                    }
                }
            }
        } else {
            // Here the path is only checked for being non-empty, not for existing on disk.
            if (coverPath.isNullOrEmpty()) {
                Observable.error(IllegalStateException("solo cover path is null or empty"))
            } else {
                Observable.just(coverPath)
            }
        }
    }

    private fun loadImage(path: String?, placeholderRes: Int) {
        ImageLoader2.with(this)
            .load(path)
            .placeholder(placeholderRes)
            .circleCrop()
            .into(this)
    }

}
