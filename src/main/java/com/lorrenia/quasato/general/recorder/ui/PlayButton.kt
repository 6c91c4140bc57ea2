/*
 * Draws the whole button in onDraw from two fields, status and progress, which setStatus and
 * setProgress change before asking for a redraw. The circle is fitted to the smaller side, inset
 * by the ring's stroke. The progress arc starts at the top, and the mark inside depends on the
 * status. setEnabled is overridden so that the dimming shows at once.
 */
package com.lorrenia.quasato.general.recorder.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.lorrenia.quasato.general.R

/**
 * The round record button: grey while the song downloads, a triangle to start or go on (START,
 * PAUSE), a square while running; a ring around it shows the progress (0 to 100). Disabled it is
 * drawn at half strength.
 */
class PlayButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class Status { DOWNLOADING, START, RUNNING, PAUSE }

    /**
     * The button starts in START, showing the triangle.
     */
    private var status = Status.START
    private var progress = 0
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.general_play_button_mark)
    }
    private val mark = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.general_play_button_mark)
    }
    private val arcBounds = RectF()
    private val triangle = Path()

    fun setStatus(status: Status) {
        this.status = status
        invalidate()
    }

    fun setProgress(progress: Int) {
        // Clamped, so 150 draws a full ring and −5 draws none.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val size = Math.min(width, height).toFloat()
        // Before layout the size is 0, and nothing is drawn.
        if (size <= 0f) {
            return
        }
        val cx = width / 2f
        val cy = height / 2f
        // The ring is stroked on this radius, half inside and half outside, so the inset keeps it
        // within the view. For a 200 px view at density 2, the stroke is 8 px and the radius is 92
        // px.
        val radius = size / 2f - ring.strokeWidth
        // START and PAUSE share the idle colour; only the mark differs between them and RUNNING.
        fill.color = ContextCompat.getColor(context, when (status) {
            Status.DOWNLOADING -> R.color.general_play_button_waiting
            Status.RUNNING -> R.color.general_play_button_running
            else -> R.color.general_play_button_idle
        })
        // The paints are reused, so the alpha is set again on every draw.
        val alpha = if (isEnabled) 255 else 128
        fill.alpha = alpha
        mark.alpha = alpha
        ring.alpha = alpha
        canvas.drawCircle(cx, cy, radius, fill)
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)
        // −90° is the top, and the sweep runs clockwise: progress 25 gives 90°, a quarter ring.
        canvas.drawArc(arcBounds, -90f, progress * 3.6f, false, ring)
        // The mark scales with the circle: radius 90 gives a 60 px square.
        val half = radius / 3f
        when (status) {
            Status.RUNNING -> canvas.drawRect(cx - half, cy - half, cx + half, cy + half, mark)
            Status.START, Status.PAUSE -> {
                triangle.reset()
                // The left side is pulled in to 0.8 × half, while the tip reaches cx + half.
                triangle.moveTo(cx - half * 0.8f, cy - half)
                triangle.lineTo(cx + half, cy)
                triangle.lineTo(cx - half * 0.8f, cy + half)
                triangle.close()
                canvas.drawPath(triangle, mark)
            }
            // No mark is drawn while downloading.
            Status.DOWNLOADING -> Unit
        }
    }

    /**
     * Redraws so that the alpha picked in onDraw follows the new state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        invalidate()
    }
}
