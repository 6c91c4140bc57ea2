/*
 * Stacks two labelled seek bars and sends only drags made by the user to one listener, reading
 * both bars each time so every callback carries the pair. Values set through updateVolume reach
 * the bar callback with fromUser false and so stay silent.
 */
package com.lorrenia.quasato.general.recorder.ui

import android.content.Context
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.lorrenia.quasato.general.R

/**
 * The volume tray: one bar for the accompaniment and one for the vocal (0 to 100). Moving either
 * tells the listener both values, accompaniment first. A muted tray's bars can't be moved.
 */
class VolumeTrayView(context: Context) : LinearLayout(context) {

    interface OnVolumeChangeListener {
        fun onProgressChanged(accompanySeekBarProgress: Int, vocalSeekBarProgress: Int)
    }

    private var listener: OnVolumeChangeListener? = null
    /**
     * Both bars must be declared above the init block, because Kotlin runs property initializers
     * and init in written order and addBar reads them.
     */
    private val accompanySeekBar = SeekBar(context)
    private val vocalSeekBar = SeekBar(context)

    init {
        orientation = VERTICAL
        // The call order fixes the screen order: accompaniment label and bar, then vocal label and
        // bar.
        addBar(R.string.general_tray_accompaniment, accompanySeekBar)
        addBar(R.string.general_tray_vocal, vocalSeekBar)
    }

    private fun addBar(label: Int, bar: SeekBar) {
        val title = TextView(context)
        title.setText(label)
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // With max 100 and the default minimum of 0, each bar reports 0 to 100.
        bar.max = 100
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Both bars are read, not just the moved one: dragging the vocal bar to 70
                    // while the accompaniment sits at 40 sends (40, 70).
                    listener?.onProgressChanged(accompanySeekBar.progress, vocalSeekBar.progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnVolumeChangeListener(listener: OnVolumeChangeListener?) {
        this.listener = listener
    }

    /** Sets both bars without telling the listener. */
    fun updateVolume(accompany: Int, vocal: Int) {
        accompanySeekBar.progress = accompany
        vocalSeekBar.progress = vocal
    }

    /**
     * Disabled bars ignore touches but keep their progress, so unmute brings back the same
     * positions.
     */
    fun mute() {
        accompanySeekBar.isEnabled = false
        vocalSeekBar.isEnabled = false
    }

    fun unmute() {
        accompanySeekBar.isEnabled = true
        vocalSeekBar.isEnabled = true
    }
}
