package com.lorrenia.recorder.recorderlib.ui.view

import android.content.Context
import android.util.AttributeSet
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.publish.view.RecordCoverView
import io.reactivex.Observable

/**
 * The cover picker of a take (SongEditCoverActivity): [RecordCoverView] on the take's video. A take
 * whose video gives no frame (a sung take) keeps its cover: it shows, and is the path handed back.
 */
class SongCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecordCoverView(context, attrs) {

    private var coverUrl: String? = null

    /** The take's video, how long its sung part is (ms), and its cover now. */
    fun setData(videoPath: String?, videoDuration: Long, coverUrl: String?) {
        this.coverUrl = coverUrl
        val first = setVideo(videoPath, videoDuration.coerceAtLeast(0))
        seekBar.visibility = if (first != null) VISIBLE else GONE
        if (first == null && !coverUrl.isNullOrEmpty()) {
            ImageLoader2.with(this).load(coverUrl).into(frame)
        }
    }

    /** The chosen frame written as a picture, or the take's cover when its video gives none. */
    override fun getCoverPath(): Observable<String> = super.getCoverPath().onErrorResumeNext { e: Throwable ->
        coverUrl?.takeIf { it.isNotEmpty() }?.let { Observable.just(it) } ?: Observable.error(e)
    }
}
