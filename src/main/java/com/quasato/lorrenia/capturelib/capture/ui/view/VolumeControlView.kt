/*
 * A row that shows a label, a numeric readout and a SeekBar, inflated from layout_volume_control.
 * The volume runs from 0 to 100 and starts at 50. Every progress change updates the readout, but
 * only changes dragged by the user reach volumeChangeListener, so setVolume called from code never
 * notifies it.
 */
package com.quasato.lorrenia.capturelib.capture.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.utils.ext.bindView

class VolumeControlView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    val VOLUME_MAX = 100
    val DEFAULT_VOLUME = 50

    private val tvName: TextView by bindView(R.id.tv_name)

    private val tvVolume: TextView by bindView(R.id.tv_volume)

    private val seekBar: SeekBar by bindView(R.id.seek_bar)

    /**
     * The layout is inflated before the bound views are touched, so seekBar and the text views
     * exist when they are set up below.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_volume_control, this, true)
        seekBar.max = VOLUME_MAX
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tvVolume.text = progress.toString()
                if (fromUser) {
                    volumeChangeListener?.onVolumeChanged(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // This sets the readout to "50" through the listener with fromUser false, so no volume
        // callback fires.
        setVolume(DEFAULT_VOLUME)
    }

    var volumeChangeListener: VolumeChangeListener? = null

    fun setName(name: String?) {
        tvName.text = name
    }

    fun setVolume(volume: Int) {
        seekBar.progress = volume
    }

    fun getVolume(): Int {
        return seekBar.progress
    }

    /**
     * When disabled, the children stop taking input and the whole row is drawn at half opacity.
     */
    override fun setEnabled(enabled: Boolean) {
        tvName.isEnabled = enabled
        tvVolume.isEnabled = enabled
        seekBar.isEnabled = enabled
        alpha = if (enabled) 1f else 0.5f
    }

    interface VolumeChangeListener {
        fun onVolumeChanged(volume: Int)
    }
}
