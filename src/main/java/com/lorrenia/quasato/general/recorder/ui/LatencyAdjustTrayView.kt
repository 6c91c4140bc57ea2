package com.lorrenia.quasato.general.recorder.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.lorrenia.quasato.general.R

/**
 * The sync tray: moves the vocal against the accompaniment by -500 to 500 ms and shows the delay
 * that a latency test measured. Dragging tells the listener its start, each value and its stop;
 * the listener also gets the tray once it is attached to a window.
 */
class LatencyAdjustTrayView(context: Context) : LinearLayout(context) {

    interface OnValueChangeListener {
        fun onStart()
        fun onValueChanged(value: Int)
        fun onStop()
        fun onViewAttached(rootView: View?)
    }

    private var listener: OnValueChangeListener? = null
    private val valueText = TextView(context)
    private val seekBar = SeekBar(context)
    private val resultText = TextView(context)

    init {
        orientation = VERTICAL
        addView(valueText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        seekBar.max = MAX_LATENCY - MIN_LATENCY
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                showValue()
                if (fromUser) {
                    listener?.onValueChanged(progress + MIN_LATENCY)
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                listener?.onStart()
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                listener?.onStop()
            }
        })
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        resultText.visibility = View.GONE
        addView(resultText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setCurrentLatencyAdjust(0)
    }

    fun setOnValueChangeListener(listener: OnValueChangeListener?) {
        this.listener = listener
    }

    /** Shows the value (kept within -500 to 500 ms) without telling the listener. */
    fun setCurrentLatencyAdjust(value: Int) {
        seekBar.progress = value.coerceIn(MIN_LATENCY, MAX_LATENCY) - MIN_LATENCY
        showValue()
    }

    fun setLatencyTestResult(result: Int) {
        resultText.text = context.getString(R.string.general_tray_latency_result, result)
        resultText.visibility = View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listener?.onViewAttached(this)
    }

    private fun showValue() {
        valueText.text = context.getString(R.string.general_tray_latency_value, seekBar.progress + MIN_LATENCY)
    }

    private companion object {
        const val MIN_LATENCY = -500
        const val MAX_LATENCY = 500
    }
}
