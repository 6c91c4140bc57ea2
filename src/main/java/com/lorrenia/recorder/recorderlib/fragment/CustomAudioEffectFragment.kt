package com.lorrenia.recorder.recorderlib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.quasato.general.recorder.callback.RecorderBaseListener
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.recorder.recorderlib.R

/**
 * The custom voice effect: one slider per effect parameter (reverb, room size), each starting at the stored
 * value and storing its changes in RecordDataUtils (which the recorder and the previews read). Each change goes to
 * the host page (the parent fragment) as onDurationChanged(value, parameter index), which switches
 * the voice to the custom effect.
 */
class CustomAudioEffectFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val padding = DensityUtils.dpToPx(16f)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)
        PARAMETERS.forEachIndexed { index, name ->
            val label = TextView(context)
            label.setText(name)
            root.addView(label)
            val slider = SeekBar(context)
            slider.max = 100
            val settings = RecordDataUtils.getInstance()
            slider.progress = if (index == 0) settings.getCustomEffectParamOfReverb() else settings.getCustomEffectParamOfRoomsize()
            slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        // stored first: the recorder and the previews read the custom effect from here
                        if (index == 0) settings.setCustomEffectParamOfReverb(progress) else settings.setCustomEffectParamOfRoomsize(progress)
                        (parentFragment as? RecorderBaseListener)?.onDurationChanged(progress, index)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            root.addView(slider)
        }
        return root
    }

    companion object {
        private const val TAG = "CustomAudioEffectFragment"
        private val PARAMETERS = intArrayOf(R.string.recorder_custom_effect_reverb, R.string.recorder_custom_effect_room_size)

        @JvmStatic
        fun show(fm: FragmentManager) {
            if (fm.findFragmentByTag(TAG) == null) {
                CustomAudioEffectFragment().show(fm, TAG)
            }
        }
    }
}
