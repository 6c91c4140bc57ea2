/*
 * Builds one labelled slider, 0 to 100, for each entry of VOLUMES; each slider sends its fixed
 * volume type and its new value to the recorder listener. Only the user's drags are sent. The
 * sliders start at 0, because nothing sets them from the current volumes. The listener is dropped
 * on detach, so it must be set again when the fragment is attached anew.
 */
package com.lorrenia.recorder.recorderlib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.recorder.recorderlib.R

/**
 * The recording's volumes: accompaniment (1) and voice (2). A change goes to the listener as
 * onTimeChanged(volume type, volume).
 */
class RecordOptionFragment : BaseFragment() {

    private var recorderListener: RecorderStateListener? = null

    fun setRecorderListener(listener: RecorderStateListener?) {
        recorderListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val padding = DensityUtils.dpToPx(16f)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)
        // The pair's first value is the volume type that is passed on, and the second is the
        // label's string resource; dragging the voice slider to 40 calls onTimeChanged(2, 40).
        VOLUMES.forEach { (type, name) ->
            val label = TextView(context)
            label.setText(name)
            root.addView(label)
            val slider = SeekBar(context)
            slider.max = 100
            slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Progress set in code is ignored, so only a user's drag reaches the listener.
                    if (fromUser) {
                        recorderListener?.onTimeChanged(type, progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            root.addView(slider)
        }
        return root
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener keeps a detached fragment from holding on to the host or calling
        // it.
        recorderListener = null
    }

    companion object {
        /**
         * The types are fixed at 1 and 2; a new volume needs a new pair here and a listener that
         * knows its type.
         */
        private val VOLUMES = listOf(1 to R.string.recorder_option_accompaniment_volume, 2 to R.string.recorder_option_voice_volume)
    }
}
