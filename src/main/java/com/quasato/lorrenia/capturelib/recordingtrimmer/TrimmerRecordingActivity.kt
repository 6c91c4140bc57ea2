/*
 * Opens the music from the key_bgm_model extra in a MediaPlayer. Once it is prepared, fixes the
 * window's length and keeps the window's start inside the music. From then on the cut panel moves
 * the start, and the range text shows the window. A 100 ms loop on the main thread sends playback
 * back to the start whenever it passes the window's end. Playback and the loop run only while the
 * activity is resumed. onDone writes the window into the model and hands it on; startMs, windowMs
 * and durationMs are the state all of these share, in ms.
 */
package com.quasato.lorrenia.capturelib.recordingtrimmer

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.capture.ui.BgmCutDialog
import com.quasato.lorrenia.capturelib.capture.ui.CaptureActivity
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import java.util.Locale

/**
 * Picks the part of a piece of background music to shoot to: a window of at most 30 s, moved
 * along the music's sound wave in the cut panel (BgmCutDialog), plays over and over. Done hands the music with the window as
 * its start and end time either back to the caller ("extra_bgm_result") or, when asked to open the
 * capture page, on to it.
 */
class TrimmerRecordingActivity : BaseActivity() {

    private var model: CaptureAudioModel? = null
    private var player: MediaPlayer? = null
    private var durationMs = 0L
    private var windowMs = 0L
    private var startMs = 0L
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var tvRange: TextView

    /**
     * Checked every 100 ms, so playback can run up to about that far past the window's end: with
     * start 10000 and window 30000, it jumps back once it reads 40000 or more.
     */
    private val loop = object : Runnable {
        override fun run() {
            val p = player ?: return
            if (p.currentPosition >= startMs + windowMs) p.seekTo(startMs.toInt())
            handler.postDelayed(this, 100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.capturelib_activity_trimmer_recording)
        model = intent.getParcelableExtra("key_bgm_model")
        val audio = model
        // Without a model or a path there is nothing to play, so the page closes before any view
        // is looked up.
        if (audio == null || audio.path.isNullOrEmpty()) {
            Logger.e("trimmer: no music to trim")
            finish()
            return
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_name_capturelib_activity_trimmer_recording).text = audio.name
        tvRange = findViewById(R.id.tv_range_capturelib_activity_trimmer_recording)
        findViewById<TextView>(R.id.btn_next).setOnClickListener { onDone() }

        // The model's own length and start are used first; a length of 0 or less is filled in from
        // the player once it is prepared.
        durationMs = audio.duration
        startMs = audio.startTime
        openPlayer(audio.path!!)
    }

    /** The cut panel over the music's wave; a moved window plays from its start, and done (or a tap outside) takes it. */
    private fun showCutPanel() {
        // Looked up by tag so that each resume, or preparing after a resume, does not stack a
        // second panel.
        if (supportFragmentManager.findFragmentByTag(CUT_PANEL) != null) return
        BgmCutDialog.newInstance(startMs, startMs + windowMs, durationMs, object : BgmCutDialog.TrimListener {
            // Only the start is taken: the end the panel reports is ignored, so the window keeps
            // its length.
            override fun onTrimChanged(startTime: Long, endTime: Long) {
                startMs = startTime
                showRange()
                player?.seekTo(startMs.toInt())
            }

            override fun onTrimConfirmed(startTime: Long, endTime: Long) {
                startMs = startTime
                onDone()
            }
        }).show(supportFragmentManager, CUT_PANEL)
    }

    private fun openPlayer(path: String) {
        val p = MediaPlayer()
        player = p
        try {
            p.setDataSource(path)
            p.setOnPreparedListener { prepared ->
                if (durationMs <= 0) durationMs = prepared.duration.toLong()
                // 20000 ms of music gives a 20000 ms window with the start held at 0. 100000 ms
                // with a start of 90000 gives a 30000 ms window and moves the start back to 70000.
                windowMs = Math.min(MAX_WINDOW_MS, durationMs)
                startMs = startMs.coerceIn(0L, Math.max(0L, durationMs - windowMs))
                showRange()
                // Playback starts here only if the activity is already resumed; otherwise onResume
                // starts it, since windowMs is then above 0.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    showCutPanel()
                    prepared.seekTo(startMs.toInt())
                    prepared.start()
                    handler.post(loop)
                }
            }
            p.prepareAsync()
        } catch (e: Exception) {
            Logger.e("trimmer can't play $path", e)
            // With player null, onResume and onPause skip playback, and onDone, with windowMs
            // still 0, does nothing.
            p.release()
            player = null
        }
    }

    private fun showRange() {
        tvRange.text = ResourceUtils.getString(R.string.capturelib_bgm_range, format(startMs), format(startMs + windowMs))
    }

    private fun onDone() {
        val audio = model ?: return
        // A window of 0 means the player was never prepared, so there is no range to hand on.
        if (windowMs <= 0) return
        audio.startTime = startMs
        audio.endTime = startMs + windowMs
        audio.isSelected = true
        if (intent.getBooleanExtra("open_capture_page", false)) {
            val capture = Intent(this, CaptureActivity::class.java)
            capture.putExtra("mode", "3")
            // The cast picks putExtra's Parcelable overload.
            capture.putExtra("key_bgm_model", audio as Parcelable)
            capture.putExtra("promotion_id", intent.getStringExtra("promotion_id"))
            startActivity(capture)
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("extra_bgm_result", audio as Parcelable))
        }
        finish()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(loop)
        player?.takeIf { it.isPlaying }?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.let {
            // Before preparing, windowMs is still 0, and the prepared listener starts playback
            // instead.
            if (windowMs > 0) {
                showCutPanel()
                it.seekTo(startMs.toInt())
                it.start()
                handler.post(loop)
            }
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(loop)
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun getPageName(): String = "bgm_cut"

    companion object {
        /** The longest part of the music that one capture is shot to. */
        private const val MAX_WINDOW_MS = 30_000L
        private const val CUT_PANEL = "bgm_cut"

        private fun format(ms: Long): String {
            // Whole seconds shown as minutes and seconds: 75500 ms shows as 01:15.
            val seconds = ms / 1000
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        }

        fun start(activity: Activity, model: CaptureAudioModel?, openCapturePage: Boolean) {
            launch(activity, model, openCapturePage, null)
        }

        fun launch(activity: Activity, model: CaptureAudioModel?, openCapturePage: Boolean, promotionId: String?) {
            val intent = Intent(activity, TrimmerRecordingActivity::class.java)
            intent.putExtra("key_bgm_model", model as Parcelable?)
            intent.putExtra("open_capture_page", openCapturePage)
            intent.putExtra("promotion_id", promotionId)
            activity.startActivity(intent)
        }
    }
}
