/*
 * Builds a plain list of tappable rows, one per entry of the lyric stage string array, with each
 * row's position as its stage number. A tap reports that stage to the recorder listener as started
 * and then finished, back to back, and dismisses the dialog. The caller sets both listeners before
 * showing the dialog; setListener returns the fragment, so it can be chained after newInstance.
 */
package com.lorrenia.recorder.recorderlib.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.recorder.recorderlib.R

/**
 * Picks the part of the song to sing (whole song, verse, chorus): the choice goes to the recorder
 * listener as the start and the end of that stage, and the dialog closes. The listener hears when
 * the dialog shows and when it is gone.
 */
class LyricEffectDialogFragment : BaseFragment() {

    interface LyricEffectDialogListener {
        fun onDialogShow()
        fun onDialogDismiss()
    }

    /**
     * Both listeners are plain fields, so a dialog that the system recreates reports to no one
     * until they are set again.
     */
    private var listener: LyricEffectDialogListener? = null
    private var recorderListener: RecorderStateListener? = null

    fun setListener(listener: LyricEffectDialogListener?): LyricEffectDialogFragment {
        this.listener = listener
        return this
    }

    fun setRecorderListener(listener: RecorderStateListener?) {
        recorderListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val padding = DensityUtils.dpToPx(16f)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // The array index is the stage: if the array lists whole song, verse and chorus, tapping
        // the verse sends stage 1 to both calls.
        ResourceUtils.getStringArray(R.array.recorder_lyric_stages).forEachIndexed { stage, name ->
            val item = TextView(context)
            item.text = name
            item.setPadding(padding, padding, padding, padding)
            item.setOnClickListener {
                recorderListener?.onStageStarted(stage)
                recorderListener?.onStageFinished(stage)
                // Dismissing with state loss lets the tap close the dialog even after the host has
                // saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss()
            }
            root.addView(item)
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again whenever the dialog comes back to the foreground, so onDialogShow can
        // fire more than once for one dialog.
        listener?.onDialogShow()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs when the dialog closes, whether a row was tapped or the user cancelled.
        listener?.onDialogDismiss()
    }

    companion object {
        @JvmStatic
        fun newInstance(): LyricEffectDialogFragment = LyricEffectDialogFragment()
    }
}
