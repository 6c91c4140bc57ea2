package com.lorrenia.quasato.publish.view

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.general.manager.RecordingManager
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The cover picker of a video recording: the seek bar chooses a time of the recording's video, whose frame
 * shows above it; [getCoverPath] writes that frame as the cover's picture (a PNG in the cache folder).
 */
open class RecordCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    protected val frame = ImageView(context)
    protected val seekBar = SeekBar(context)
    private var videoPath: String? = null
    private var timeMs = 0L

    init {
        orientation = VERTICAL
        frame.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                timeMs = progress.toLong()
                frame.setImageBitmap(frameAt(timeMs))
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    /** The recording whose video gives the cover: its file is the local recording's. */
    fun setRecordData(record: PublishRecordBean?) {
        setVideo(record?.let { RecordingManager.getInstance().getRecording(it.recordingDbId)?.filePath }, null)
    }

    /** Shows the first frame of the video at [path] (null when it gives none); the seek bar spans [durationMs], or the video's own length. */
    protected fun setVideo(path: String?, durationMs: Long?): Bitmap? {
        videoPath = path
        seekBar.max = durationMs?.toInt()
            ?: retrieve { it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() } ?: 0
        timeMs = 0
        return frameAt(0).also { frame.setImageBitmap(it) }
    }

    /** The chosen frame written as a picture: its path, or an error when the video gives no frame. */
    open fun getCoverPath(): Observable<String> = Observable.fromCallable {
        val bitmap = frameAt(timeMs) ?: throw IOException("no frame at $timeMs ms of $videoPath")
        val file = File(context.cacheDir, "record_cover_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file.absolutePath
    }

    private fun frameAt(timeMs: Long): Bitmap? = retrieve { it.getFrameAtTime(timeMs * 1000) }

    private fun <T> retrieve(read: (MediaMetadataRetriever) -> T?): T? {
        val path = videoPath ?: return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            read(retriever)
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }
}
