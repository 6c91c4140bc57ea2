/*
 * Shows a bottom-sheet dialog fragment with two volume controls, one for voice and one for music,
 * and passes their changes to a VolumeChangeListener. newInstance puts the starting enabled flags
 * and volumes into the arguments and keeps the listener in a field. onCreateView finds the two
 * controls, and onViewCreated fills them from the arguments and attaches a listener to each. Each
 * volume change is forwarded as it is reported, and when the dialog is cancelled both current
 * volumes are reported together. The window goes fullscreen and immersive only in screen mode 0,
 * and a navigation bar, if present, is coloured black.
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
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.capture.ui.view.VolumeControlView
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.hideSystemUi
import java.util.HashMap

class VolumeControlDialog : BaseFragment() {
    /**
     * Assigned in onCreateView; bindVolumeControls and onCancel use them, so neither may run
     * before the view exists.
     */
    private lateinit var voiceVolumeControl: VolumeControlView
    private lateinit var musicVolumeControl: VolumeControlView
    /**
     * Set only by newInstance and not saved in the arguments, so a fragment rebuilt by the system
     * has no listener and every callback is skipped.
     */
    private var volumeListener: VolumeChangeListener? = null

    companion object {

        /**
         * For example, newInstance(true, 80, false, 30, l) opens with voice enabled at 80 and
         * music disabled at 30.
         */
        fun newInstance(voiceEnable: Boolean, voiceVolume: Int,
                        musicEnable: Boolean, musicVolume: Int, listener: VolumeChangeListener?): VolumeControlDialog {
            val dialog = VolumeControlDialog()
            val bundle = Bundle()
            bundle.putBoolean("voice", voiceEnable)
            bundle.putInt("voice_volume", voiceVolume)
            bundle.putBoolean("music", musicEnable)
            bundle.putInt("music_volume", musicVolume)
            dialog.volumeListener = listener
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.capturelib_dialog_transparent)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached; theme is the style set in onCreate.
        val dialog = BottomSheetDialog(context!!, theme)
        dialog.setCanceledOnTouchOutside(true)
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams
                    .FLAG_HARDWARE_ACCELERATED)
        }
        configureWindow()
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.capturelib_fragment_volume, container, false)
        voiceVolumeControl = root.findViewById(R.id.voice_volume)
        musicVolumeControl = root.findViewById(R.id.music_volume)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindVolumeControls()
    }

    /**
     * Every window call goes through the fragment's dialog property and is skipped while that
     * property is null.
     */
    private fun configureWindow() {
        if (ScreenUtils.getScreenMode() == 0) {
            dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // The context must pass ActivityUtils.isValid before the navigation bar is checked and
        // coloured; any Exception or Error from the colouring is logged, not thrown.
        if (ActivityUtils.isValid(context) && ScreenUtils.hasNavigationBar(context)) {
            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    dialog?.window?.setNavigationBarColor(ResourceUtils.getColor(R.color.black))
                }
                if (Build.VERSION.SDK_INT >= 28) {
                    dialog?.window?.setNavigationBarDividerColor(ResourceUtils.getColor(R.color.black))
                }
            } catch (e: Exception) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", e)
            } catch (e: Error) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", e)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        applyImmersiveMode()
    }

    private fun applyImmersiveMode() {
        // Returns early while there is no dialog.
        val dialog = dialog ?: return
        if (dialog.window != null && (!ScreenUtils2.isNotchScreen(context) && ScreenUtils.getScreenMode() == 0)) {
            dialog.window?.hideSystemUi()
        }
    }

    private fun bindVolumeControls() {
        voiceVolumeControl.apply {
            // The false and 50 defaults apply only when arguments are null; a bundle missing a key
            // gives false or 0.
            isEnabled = arguments?.getBoolean("voice") ?: false
            setVolume(arguments?.getInt("voice_volume") ?: 50)
            setName(ResourceUtils.getString(R.string.recording_voice))
            // Each value this control reports goes straight to onVoiceVolumeChanged.
            volumeChangeListener = object : VolumeControlView.VolumeChangeListener {
                override fun onVolumeChanged(volume: Int) {
                    volumeListener?.onVoiceVolumeChanged(volume)
                }
            }
        }
        musicVolumeControl.apply {
            isEnabled = arguments?.getBoolean("music")?: false
            setVolume(arguments?.getInt("music_volume") ?: 50)
            setName(ResourceUtils.getString(R.string.recording_music))
            // Each value this control reports goes straight to onMusicVolumeChanged.
            volumeChangeListener = object : VolumeControlView.VolumeChangeListener {
                override fun onVolumeChanged(volume: Int) {
                    volumeListener?.onMusicVolumeChanged(volume)
                }
            }
        }
    }

    interface VolumeChangeListener {
        fun onVoiceVolumeChanged(volume: Int)
        fun onMusicVolumeChanged(volume: Int)
        /**
         * Called from onCancel with both volumes as they stand at the moment of cancelling.
         */
        fun onVolumesCancelled(voiceVolume: Int, musicVolume: Int)
    }

    /**
     * Runs on a cancel, such as a touch outside the sheet (which setCanceledOnTouchOutside(true)
     * allows), but not on a plain dismiss() call; the volumes passed on are the controls' current
     * values.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        volumeListener?.onVolumesCancelled(voiceVolumeControl.getVolume(), musicVolumeControl.getVolume())
    }

    private var cachedViews: HashMap<*, *>? = null


    private fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the view map, if one exists, after the view is destroyed.
        clearCachedViews()
    }
}
