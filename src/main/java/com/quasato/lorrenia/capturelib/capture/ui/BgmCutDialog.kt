/*
 * Shows a bottom sheet in which the user trims a background-music range on a TrimSoundWaveView.
 * The start, end and total times come in through fragment arguments set by newInstance and are
 * applied to the view once it exists. While the user drags, each change is forwarded to the
 * TrimListener. The range the view holds is reported as confirmed both when the done label is
 * tapped and when the sheet is cancelled.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.capture.ui.view.trim.TrimSoundWaveView
import com.lorrenia.framework.fragment.BaseFragment

class BgmCutDialog : BaseFragment() {

    /**
     * Callback for the host: onTrimChanged follows every drag update, and onTrimConfirmed gives
     * the final range from either the done label or a cancel.
     */
    interface TrimListener {
        fun onTrimChanged(startTime: Long, endTime: Long)
        fun onTrimConfirmed(startTime: Long, endTime: Long)
    }

    private lateinit var tvDone: TextView
    private lateinit var trimSoundView: TrimSoundWaveView
    /**
     * This is a plain field, not part of the arguments bundle, so a recreated instance has it null
     * until the host sets it again.
     */
    var trimListener: TrimListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The transparent style is set in onCreate because DialogFragment applies its style when
        // it builds the dialog.
        setStyle(
            DialogFragment.STYLE_NORMAL, R.style.capturelib_dialog_transparent
        )
    }

    /**
     * context!! throws if the fragment is detached here. Touching outside cancels the sheet, which
     * ends up in onCancel below. The hardware-acceleration flag is only set on API 21 and above.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(context!!, theme).also {
            it.setCanceledOnTouchOutside(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            }
        }

    /**
     * Both view references are filled here, so setupListeners, which runs later from
     * onViewCreated, can use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.capturelib_fragment_bgm_cut, container, false)
        tvDone = rootView.findViewById(R.id.tv_done)
        trimSoundView = rootView.findViewById(R.id.bgm_cut)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    private fun setupListeners() {
        // The confirmed range is read from the view at click time, after dismiss().
        tvDone.setOnClickListener {
            dismiss()
            trimListener?.onTrimConfirmed(trimSoundView.startTime, trimSoundView.endTime)
        }

        // A missing key or a null arguments bundle gives 0 for each time.
        val startTime = arguments?.getLong("start_time") ?: 0L
        val endTime = arguments?.getLong("end_time") ?: 0L
        val bgmTime = arguments?.getLong("bgm_time") ?: 0L

        // Only live changes are passed on; the start and end callbacks of the view are not
        // forwarded.
        trimSoundView.trimListener = object : TrimSoundWaveView.TrimListener {
            override fun onTrimStart() {
            }

            override fun onTrimChanged(startTime: Long, endTime: Long) {
                trimListener?.run {
                    onTrimChanged(startTime, endTime)
                }
            }

            override fun onTrimEnd(startTime: Long, endTime: Long) {
            }
        }
        // The range is applied after the view listener is installed, so any change callback fired
        // while the range is applied already reaches trimListener.
        trimSoundView.setTrimRange(startTime, endTime, bgmTime)

    }

    /**
     * A cancel reports the view's current range through onTrimConfirmed, the same call the done
     * label makes.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        trimListener?.run {
            onTrimConfirmed(trimSoundView.startTime, trimSoundView.endTime)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Packs the three times into the arguments under the keys setupListeners reads, and
         * attaches the listener directly to the new instance.
         */
        fun newInstance(startTime: Long, endTime:Long, bgmTime:Long, trimListener: TrimListener?) = BgmCutDialog().also {

            val bundle = Bundle()
            bundle.putLong("start_time", startTime)
            bundle.putLong("end_time", endTime)
            bundle.putLong("bgm_time", bgmTime)

            it.trimListener = trimListener
            it.arguments = bundle
        }
    }

}
