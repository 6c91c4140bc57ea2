package com.lorrenia.recorder.recorderlib.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import com.lorrenia.glidesdk.ImageLoader2
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The cover picker of a take (SongEditCoverActivity): the seek bar chooses a time of the take's
 * video, whose frame shows above it, and [getCoverPath] writes that frame as the cover's picture (a
 * PNG in the cache folder). A take whose video gives no frame (a sung take) keeps its cover: it
 * shows, and is the path handed back.
 */
class SongCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val frame = ImageView(context)
    private val seekBar = SeekBar(context)
    private var videoPath: String? = null
    private var coverUrl: String? = null
    private var timeMs = 0L

    init {
        orientation = VERTICAL
        frame.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                timeMs = progress.toLong()
                frameAt(timeMs)?.let { frame.setImageBitmap(it) }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    /** The take's video, how long its sung part is (ms), and its cover now. */
    fun setData(videoPath: String?, videoDuration: Long, coverUrl: String?) {
        this.videoPath = videoPath
        this.coverUrl = coverUrl
        timeMs = 0
        val first = frameAt(0)
        seekBar.max = videoDuration.coerceAtLeast(0).toInt()
        seekBar.visibility = if (first != null) View.VISIBLE else View.GONE
        if (first != null) {
            frame.setImageBitmap(first)
        } else if (!coverUrl.isNullOrEmpty()) {
            ImageLoader2.with(this).load(coverUrl).into(frame)
        }
    }

    /** The chosen frame written as a picture, or the take's cover when its video gives none. */
    fun getCoverPath(): Observable<String> = Observable.fromCallable {
        val bitmap = frameAt(timeMs)
        if (bitmap == null) {
            coverUrl?.takeIf { it.isNotEmpty() } ?: throw IOException("no frame at $timeMs ms of $videoPath")
        } else {
            val file = File(context.cacheDir, "song_cover_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        }
    }

    private fun frameAt(timeMs: Long): Bitmap? {
        val path = videoPath?.takeIf { File(it).isFile } ?: return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.getFrameAtTime(timeMs * 1000)
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }
}
