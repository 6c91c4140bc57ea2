/*
 * Keeps the key offset in pitch, changes it by one per button click through changePitch and shows
 * it with a sign in the centre text. setPitchValue sets it from outside without a report. Unlike
 * setPitchValue, changePitch ignores steps past either end instead of clamping them.
 */
package com.lorrenia.quasato.general.recorder.ui

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.quasato.general.R

/**
 * The key tray: lowers or raises the accompaniment's key a semitone at a time, from -12 to 12
 * (0 is the original key), and tells the listener the new key.
 */
class PitchTrayView(context: Context) : LinearLayout(context) {

    interface OnPitchChangeListener {
        fun onPitchChanged(pitch: Int)
    }

    private var listener: OnPitchChangeListener? = null
    private var pitch = 0
    private val downButton = Button(context)
    private val upButton = Button(context)
    private val valueText = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val title = TextView(context)
        title.setText(R.string.sm_record_pitch)
        addView(title)
        downButton.setText(R.string.general_tray_pitch_down)
        // Both buttons step from the current value, so at 12 the up button does nothing.
        downButton.setOnClickListener { changePitch(pitch - 1) }
        addView(downButton)
        valueText.gravity = Gravity.CENTER
        addView(valueText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        upButton.setText(R.string.general_tray_pitch_up)
        upButton.setOnClickListener { changePitch(pitch + 1) }
        addView(upButton)
        showPitch()
    }

    fun setOnPitchChangeListener(listener: OnPitchChangeListener?) {
        this.listener = listener
    }

    /** Shows the key (kept within -12 to 12) without telling the listener. */
    fun setPitchValue(value: Int) {
        // Out-of-range values are clamped: 15 shows 12.
        pitch = value.coerceIn(MIN_PITCH, MAX_PITCH)
        showPitch()
    }

    /**
     * Only the buttons are disabled; setPitchValue still changes the shown key.
     */
    fun setPitchEnabled(enabled: Boolean) {
        downButton.isEnabled = enabled
        upButton.isEnabled = enabled
    }

    private fun changePitch(value: Int) {
        // A step past either end is dropped and the listener is not called: at −12, the down
        // button would give −13 and is ignored.
        if (value < MIN_PITCH || value > MAX_PITCH) {
            return
        }
        pitch = value
        showPitch()
        listener?.onPitchChanged(pitch)
    }

    private fun showPitch() {
        // Positive values get a "+", so 3 shows "+3", 0 shows "0" and −2 shows its own minus.
        valueText.text = if (pitch > 0) "+$pitch" else pitch.toString()
    }

    private companion object {
        const val MIN_PITCH = -12
        const val MAX_PITCH = 12
    }
}
