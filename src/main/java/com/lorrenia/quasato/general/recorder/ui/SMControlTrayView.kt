/*
 * Lays out the guide CheckBox first and creates each tab's tray on first need, when its tab is
 * shown or a setter reaches it, keeping it in a nullable field so it is built once. show() appends
 * a tray on its first use and hides every other child except the guide switch. The state kept here
 * (effect, EQ type, volumes, repair level) is pushed into a tray when the tray is built, and again
 * by the setters if the tray already exists, so values set before a tab opens are not lost. Each
 * tray's own listener is turned into ControlTrayListener calls.
 */
package com.lorrenia.quasato.general.recorder.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.recorder.effect.AudioEffectManager
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter

/**
 * The recording page's control tray. Its guide vocal switch can be used only when the song has a
 * guide vocal track. On the preview (view location 1) it holds one tray per tab (effects, EQ,
 * repair, volume, microphone, sync) and shows the one whose tab is picked; the picks go to its
 * [ControlTrayListener].
 */
class SMControlTrayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** What the preview hears from the tray's tabs. */
    interface ControlTrayListener {
        fun onEffectSelected(audioEffectType: AudioEffectType)
        fun onEqSelected(eqType: String)
        fun onCustomEffectParamChange(type: Int, progress: Int)
        /** type 1 the music, 2 the voice. */
        fun onVolumeChange(type: Int, volume: Int)
        /**
         * Called when a drag of the latency slider starts.
         */
        fun onPausePreview()
        fun onLatencyAdjust(value: Int)
        /**
         * Receives the measure button that was tapped.
         */
        fun onAutoLatencyClicked(view: View)
        /**
         * Called when a latency drag ends.
         */
        fun onLatencyChangedByUser()
        fun onSystemVolumeChange(offset: Int)
        fun onRecordModeSelected(index: Int, mode: RecordModeTrayView.Mode)
        fun onRepairModeChange(mode: Int)
        fun onRepairStrengthChange(strength: Int)
        fun onTrayExpanded()
        fun onTrayCollapsed()
        fun onRepairCanceled()
    }

    private val guideCheck = CheckBox(context)
    private var listener: ControlTrayListener? = null
    /**
     * The repair level buttons report through this one, and the sentence button through
     * sentencesListener.
     */
    private var repairListener: VoiceRepairTrayView.VoiceRepairSelectorListener? = null
    private var sentencesListener: VoiceRepairTrayView.VoiceRepairSelectorListener? = null
    /**
     * Copied into the effect tray only when that tray is built.
     */
    private var viewLocation = 0
    /**
     * An empty string means no EQ type is set; "EQ_NONE" is stored when the EQ switch is turned
     * off.
     */
    private var selectedEqType = ""
    private var currentEffect: AudioEffectType? = null
    private var musicVolume = 0
    private var voiceVolume = 0
    private var repairLevel = 0
    private val repairProgress = HashMap<Int, Int>()
    private var effectTray: AudioEffectsTrayView? = null
    private var eqTray: EQEffectsTrayView? = null
    private var volumeTray: VolumeTrayView? = null
    private var latencyTray: LatencyAdjustTrayView? = null
    private var microphoneTray: MicrophoneChooseTrayView? = null
    private var repairTray: LinearLayout? = null
    private var latencyTab: LinearLayout? = null

    init {
        orientation = VERTICAL
        guideCheck.setText(R.string.general_tray_guide)
        addView(guideCheck, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setHasGuide(false)
    }

    /** Without a guide track the switch is off, dimmed and can't be turned on. */
    fun setHasGuide(hasGuide: Boolean) {
        guideCheck.isEnabled = hasGuide
        guideCheck.alpha = if (hasGuide) 1f else 0.5f
        if (!hasGuide) {
            // The box is unchecked only when it is disabled; enabling it leaves it as it was.
            guideCheck.isChecked = false
        }
    }

    /** 0 the recording page, 1 the preview (which has no guide switch but the tabs' trays). */
    fun setViewLocation(location: Int) {
        viewLocation = location
        guideCheck.visibility = if (location == 1) GONE else VISIBLE
    }

    fun setControlTrayListener(listener: ControlTrayListener?) {
        this.listener = listener
    }

    fun setVoiceRepairSelectorListener(listener: VoiceRepairTrayView.VoiceRepairSelectorListener?) {
        repairListener = listener
    }

    fun setOnRepairBySentencesClickListener(listener: VoiceRepairTrayView.VoiceRepairSelectorListener?) {
        sentencesListener = listener
    }

    fun setMicrophoneSelectListener(listener: MicrophoneChooseTrayView.OnMicrophoneSelectListener?) {
        // Setting the listener builds the microphone tray if it does not exist yet.
        microphoneTray().microphoneSelectListener = listener
    }

    private fun show(tray: View) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Compares by identity. A tray not yet added is not among the children, so the loop
            // hides the rest and the add below shows it.
            if (child !== guideCheck) child.visibility = if (child === tray) VISIBLE else GONE
        }
        if (tray.parent == null) addView(tray, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * The tray is built in dark style, and its listener is set before load so that later taps are
     * heard. load and setSelectIndex do not report, so building it sends nothing.
     */
    private fun effectTray(): AudioEffectsTrayView = effectTray ?: AudioEffectsTrayView(context, true).also { tray ->
        effectTray = tray
        tray.viewLocation = viewLocation
        tray.setOnSelectListener { effect, _ ->
            currentEffect = effect
            listener?.onEffectSelected(effect)
        }
        tray.load()
        selectEffect(tray)
    }

    private fun selectEffect(tray: AudioEffectsTrayView) {
        // The index is taken from the same manager list the tray copied in load, so it matches the
        // tray's rows. When no entry matches, the selection made in load stays.
        val index = AudioEffectManager.getInstance().validEffects.indexOfFirst { it.effectType == currentEffect }
        if (index >= 0) tray.setSelectIndex(index)
    }

    private fun eqTray(): EQEffectsTrayView = eqTray ?: EQEffectsTrayView(context, true).also { tray ->
        eqTray = tray
        // An empty selectedEqType marks no preset.
        tray.setSelectedEQTypeDefault(selectedEqType)
        tray.setOnEQSelectListener { type, enabled ->
            val picked = if (enabled) type else "EQ_NONE"
            listener?.onEqSelected(picked)
            selectedEqType = picked
        }
    }

    private fun volumeTray(): VolumeTrayView = volumeTray ?: VolumeTrayView(context).also { tray ->
        volumeTray = tray
        // Seeded before the listener is set, so the seeding is never reported as a change.
        tray.updateVolume(musicVolume, voiceVolume)
        tray.setOnVolumeChangeListener(object : VolumeTrayView.OnVolumeChangeListener {
            override fun onProgressChanged(accompanySeekBarProgress: Int, vocalSeekBarProgress: Int) {
                // Compared with the stored values so that only the slider that moved is reported:
                // music 40→50 with voice unchanged sends only onVolumeChange(1, 50).
                if (accompanySeekBarProgress != musicVolume) {
                    musicVolume = accompanySeekBarProgress
                    listener?.onVolumeChange(1, accompanySeekBarProgress)
                }
                if (vocalSeekBarProgress != voiceVolume) {
                    voiceVolume = vocalSeekBarProgress
                    listener?.onVolumeChange(2, vocalSeekBarProgress)
                }
            }
        })
    }

    private fun latencyTray(): LatencyAdjustTrayView = latencyTray ?: LatencyAdjustTrayView(context).also { tray ->
        latencyTray = tray
        tray.setOnValueChangeListener(object : LatencyAdjustTrayView.OnValueChangeListener {
            override fun onStart() {
                listener?.onPausePreview()
            }

            override fun onValueChanged(value: Int) {
                listener?.onLatencyAdjust(value)
            }

            override fun onStop() {
                listener?.onLatencyChangedByUser()
            }

            override fun onViewAttached(rootView: View?) {}
        })
    }

    private fun microphoneTray(): MicrophoneChooseTrayView = microphoneTray ?: MicrophoneChooseTrayView(context).also {
        microphoneTray = it
    }

    /** The repair tab: the three levels (0 is none) and the way into repairing sentence by sentence. */
    private fun repairTray(): LinearLayout = repairTray ?: LinearLayout(context).also { tray ->
        repairTray = tray
        tray.orientation = HORIZONTAL
        // Level 0 is the off button. Each click reports its level as final but does not change
        // repairLevel, which only setCurrentRepairLevel sets.
        for (level in 0..3) {
            val button = Button(context)
            button.text = if (level == 0) context.getString(R.string.general_tray_repair_off) else context.getString(R.string.general_tray_repair_level, level)
            button.setOnClickListener {
                repairListener?.onRepairLevelSelected(level, true)
            }
            tray.addView(button)
        }
        val sentences = Button(context)
        sentences.setText(R.string.general_tray_repair_by_sentences)
        // Passes the stored repairLevel, not the last level button tapped.
        sentences.setOnClickListener { sentencesListener?.onRepairBySentencesClicked(repairLevel) }
        tray.addView(sentences)
    }

    fun showEffectTab() = show(effectTray())

    fun showEqTab() = show(eqTray())

    fun showRepairTab() = show(repairTray())

    fun showVolumeTab() = show(volumeTray())

    fun showMicrophoneTab() = show(microphoneTray())

    /** The sync tab: the latency's slider and the button that measures it. */
    fun showLatencyTab() = show(latencyTab ?: LinearLayout(context).also { tab ->
        latencyTab = tab
        tab.orientation = VERTICAL
        // latencyTray() may already exist from setCurrentLatencyAdjust or setLatencyTestResult. It
        // has no parent until here, so it joins this tab with its value kept.
        tab.addView(latencyTray())
        val measure = Button(context)
        measure.setText(R.string.recorderlib_preview_auto_latency)
        measure.setOnClickListener { listener?.onAutoLatencyClicked(it) }
        tab.addView(measure)
    })

    fun setCurrentEffect(effect: AudioEffectType?) {
        currentEffect = effect
        // Without a tray, the value waits here and effectTray() applies it when the tray is built.
        effectTray?.let { selectEffect(it) }
    }

    fun setCurrentMusicVolume(volume: Int) {
        musicVolume = volume
        // Without a tray, the value waits here and volumeTray() seeds it when the tray is built.
        volumeTray?.updateVolume(musicVolume, voiceVolume)
    }

    fun setCurrentVoiceVolume(volume: Int) {
        voiceVolume = volume
        volumeTray?.updateVolume(musicVolume, voiceVolume)
    }

    fun setCurrentLatencyAdjust(value: Int) {
        // Builds the latency tray if needed, so the value is kept before the sync tab is ever
        // shown.
        latencyTray().setCurrentLatencyAdjust(value)
    }

    fun setLatencyTestResult(result: Int) {
        latencyTray().setLatencyTestResult(result)
    }

    fun setMicrophoneData(data: List<FilterAdapter.FilterItem>) {
        microphoneTray().setData(data)
    }

    fun setSelectedEQType(type: String?) {
        // Null is stored as "", which marks no preset and never equals null in isCurrentEqType.
        selectedEqType = type ?: ""
        eqTray?.setSelectedEQTypeDefault(selectedEqType)
    }

    fun getSelectedEQType(): String = selectedEqType

    fun isCurrentEqType(type: String?): Boolean = selectedEqType == type

    fun isCustomEq(): Boolean = selectedEqType == "EQ_CUSTOM"

    /** The tabs hold no custom reverb sliders: nothing custom waits to be applied. */
    fun isCustomEffectDirty(): Boolean = false

    fun markCustomEffectApplied() {}

    fun getCurrentCustomReverb(): Int = 0

    fun getCurrentCustomRoomsize(): Int = 0

    fun getCurrentRepairLevel(): Int = repairLevel

    fun setCurrentRepairLevel(level: Int) {
        repairLevel = level
    }

    /** How far the repair of a level has come, 0 to 100. */
    fun setRepairProgress(level: Int, progress: Int) {
        repairProgress[level] = progress
    }
}
