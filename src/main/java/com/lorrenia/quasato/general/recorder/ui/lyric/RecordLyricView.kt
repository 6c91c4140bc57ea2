package com.lorrenia.quasato.general.recorder.ui.lyric

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.recorder.performance.LyricInfo

/**
 * The recording page's lyric: the line being sung in the middle, the lines around it above and
 * below (an audio recording shows two on each side, a video only the next one), dimmed while
 * stopped. A vertical drag moves through the lines and reports the time of the line it stops at.
 * In a duet (lyric type 2) each line goes to its singer as the song gives it (A, B or both; in turn,
 * A first, when the song gives none); a mark before each
 * line (after it for a right-to-left lyric) tells whose it is, and the listener hears when the
 * singer changes.
 */
class RecordLyricView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface LyricViewDragListener {
        fun onStartDrag()
        fun onDragTo(time: Long)
    }

    interface LyricViewPlayerChangeListener {
        fun onChange(player: Int)
    }

    private val currentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = resources.getDimension(R.dimen.general_lyric_text_size)
        color = ContextCompat.getColor(context, R.color.general_lyric_current)
    }
    private val otherPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = resources.getDimension(R.dimen.general_lyric_text_size)
        color = ContextCompat.getColor(context, R.color.general_lyric_next)
    }

    private var lyric: LyricInfo? = null
    private var time = 0L
    private var state = STATE_PLAYING
    private var chorus = false
    private var rtl = false
    private var audioRecord = false
    private var player = 0
    private var dragListener: LyricViewDragListener? = null
    private var playerListener: LyricViewPlayerChangeListener? = null
    private var dragStartY = 0f
    private var dragStartLine = 0
    private var dragLine = -1

    fun setLyricViewDragListener(listener: LyricViewDragListener?) {
        dragListener = listener
    }

    fun setLyricViewPlayerChangeListener(listener: LyricViewPlayerChangeListener?) {
        playerListener = listener
    }

    fun setLyric(lyric: LyricInfo?) {
        this.lyric = lyric
        invalidate()
    }

    /** A duet's lyric: which way it reads; the singers' avatars are shown by the page itself. */
    fun setChorusInfo(rtl: Boolean, playerAAvatar: String?, playerBAvatar: String?) {
        this.rtl = rtl
        invalidate()
    }

    /** 1 a solo, 2 a duet. */
    fun setLyricType(type: Int) {
        chorus = type == 2
        invalidate()
    }

    fun setAudioRecordType(audioRecord: Boolean) {
        this.audioRecord = audioRecord
        invalidate()
    }

    fun refresh() {
        requestLayout()
        invalidate()
    }

    /** 1 playing, 2 stopped. */
    fun setState(state: Int) {
        this.state = state
        invalidate()
    }

    fun stop() {
        state = STATE_STOPPED
        dragLine = -1
        invalidate()
    }

    /** Ends a drag's view of other lines and shows the line of the current time again. */
    fun locateCurrentLine() {
        dragLine = -1
        invalidate()
    }

    fun scrollToStart() {
        dragLine = -1
        time = 0
        invalidate()
    }

    /** The song's time (ms) plus the lyric's offset (ms). */
    fun updateTime(time: Long, offset: Long) {
        this.time = time + offset
        val lines = lyric?.sentences ?: return
        if (chorus && lines.isNotEmpty()) {
            val current = playerOf(currentLine())
            if (current != player) {
                player = current
                playerListener?.onChange(current)
            }
        }
        invalidate()
    }

    private fun currentLine(): Int = Math.max(0, lyric?.sentenceAt(time) ?: 0)

    /** The line's singer as the song gives it; without that, duet lines alternate A, B. */
    private fun playerOf(line: Int): Int =
        lyric?.takeIf { it.players != null }?.getPlayerByLine(line) ?: if (line % 2 == 0) 1 else 2

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val lines = lyric?.sentences
        if (lines.isNullOrEmpty()) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragStartY = event.y
                dragStartLine = if (dragLine >= 0) dragLine else currentLine()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val step = currentPaint.fontSpacing
                val line = (dragStartLine - ((event.y - dragStartY) / step).toInt()).coerceIn(0, lines.size - 1)
                if (dragLine < 0) {
                    dragListener?.onStartDrag()
                }
                if (line != dragLine) {
                    dragLine = line
                    dragListener?.onDragTo(lines[line].start.toLong())
                    invalidate()
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragLine >= 0) {
                    time = lines[dragLine].start.toLong()
                    dragLine = -1
                    invalidate()
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        val lines = lyric?.sentences
        if (lines.isNullOrEmpty()) {
            return
        }
        val center = if (dragLine >= 0) dragLine else currentLine()
        val around = if (audioRecord) 2 else 0
        val alpha = if (state == STATE_STOPPED) 128 else 255
        currentPaint.alpha = alpha
        otherPaint.alpha = alpha / 2
        val step = currentPaint.fontSpacing
        val x = width / 2f
        val middle = height / 2f - (currentPaint.ascent() + currentPaint.descent()) / 2f
        for (i in center - around..center + Math.max(around, 1)) {
            if (i < 0 || i >= lines.size) {
                continue
            }
            val text = lines[i].text ?: ""
            val shown = if (!chorus) text else if (rtl) "$text :${mark(i)}" else "${mark(i)}: $text"
            canvas.drawText(shown, x, middle + (i - center) * step, if (i == center) currentPaint else otherPaint)
        }
    }

    private fun mark(line: Int): String = when (playerOf(line)) {
        1 -> "A"
        2 -> "B"
        else -> "A&B"
    }

    private companion object {
        const val STATE_PLAYING = 1
        const val STATE_STOPPED = 2
    }
}
