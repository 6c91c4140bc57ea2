package com.lorrenia.livelib.room.view.lyric

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.livelib.R
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.ui.lyric.PlayLyricView
import com.lorrenia.quasato.live.manager.LiveManager

/**
 * The live room's lyric panel: the line sung now and the next one, following the song's position
 * while it plays. A tap shows its background with the host's accompaniment controls (pause or
 * resume, sound effects, stop), and another tap hides them.
 */
class LiveLyricPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val lyricView = PlayLyricView(context)
    private val controls = LinearLayout(context)
    private var listener: LiveLyricListener? = null
    private var playing = false
    private var backgroundShown = false

    /** The song whose lyric the panel holds. */
    var songId: String? = null
        private set

    private val tick = object : Runnable {
        override fun run() {
            updatePosition()
            if (playing) {
                postDelayed(this, TICK_MS)
            }
        }
    }

    init {
        addView(lyricView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        controls.orientation = LinearLayout.HORIZONTAL
        controls.gravity = Gravity.CENTER
        controls.addView(button(R.string.live_lyric_pause) { listener?.onAccompanimentToggle() })
        controls.addView(button(R.string.live_lyric_effect) { listener?.onShowEffectDialog() })
        controls.addView(button(R.string.live_lyric_stop) { listener?.onAccompanimentStop() })
        controls.visibility = View.GONE
        addView(controls, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setOnClickListener { setLyricBackgroundVisibility(!isLyricBackgroundShown()) }
    }

    private fun button(text: Int, action: () -> Unit): TextView {
        val button = TextView(context)
        button.setText(text)
        button.setTextColor(Color.WHITE)
        val padding = (8 * resources.displayMetrics.density).toInt()
        button.setPadding(padding, padding, padding, padding)
        button.setOnClickListener { action() }
        return button
    }

    fun setListener(listener: LiveLyricListener?) {
        this.listener = listener
    }

    /** Shows the lyric from the song's position. */
    fun showLyric(lyric: LyricInfo) {
        songId = lyric.songId
        lyricView.setLyric(lyric)
        visibility = View.VISIBLE
        resumeLyric()
    }

    fun hideLyric() {
        stopTicking()
        visibility = View.GONE
        setLyricBackgroundVisibility(false)
    }

    /** Drops the lyric (the room or the song ended). */
    fun clearLyric() {
        stopTicking()
        songId = null
        lyricView.setLyric(null)
        lyricView.reset()
    }

    /** A new song starts: its lyric begins at the start. */
    fun prepareLyric() {
        lyricView.reset()
    }

    fun pauseLyric() {
        stopTicking()
        lyricView.setState(PlayLyricView.STATE_STOPPED)
    }

    fun resumeLyric() {
        lyricView.setState(PlayLyricView.STATE_PLAYING)
        if (!playing) {
            playing = true
            post(tick)
        }
    }

    fun isLyricBackgroundShown(): Boolean = backgroundShown

    /** The background and, for the host, the accompaniment controls. */
    fun setLyricBackgroundVisibility(shown: Boolean) {
        backgroundShown = shown
        setBackgroundColor(if (shown) BACKGROUND else Color.TRANSPARENT)
        controls.visibility = if (shown && LiveManager.isLiving()) View.VISIBLE else View.GONE
    }

    private fun updatePosition() {
        val position = listener?.getPlaybackPosition() ?: -1L
        if (position >= 0) {
            lyricView.updateTime(position)
        }
    }

    private fun stopTicking() {
        playing = false
        removeCallbacks(tick)
    }

    override fun onDetachedFromWindow() {
        stopTicking()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val TICK_MS = 100L
        private const val BACKGROUND = 0x66000000
    }
}
