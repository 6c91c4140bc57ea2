/*
 * Builds the effect entries offered during recording, choosing a default or an advanced set. A
 * microphone entry is added only when microphone support is available. It also keeps a map from
 * effect key to numeric id. Both lists are rebuilt with freshly fetched strings on every call, so
 * they follow the current microphone state.
 */
package com.lorrenia.quasato.general.recorder.effect

import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.R

/**
 * 特效管理
 */
object EffectManager {

    private var effectIds: MutableMap<String, Int>? = null

    fun putEffectId(effectKey: String, id: Int) {
        // An empty map is also replaced, and a later put with the same key overwrites the earlier
        // id.
        if (effectIds.isNullOrEmpty()) {
            effectIds = HashMap()
        }
        effectIds?.put(effectKey, id)
    }

    fun getEffects(isAdvance: Boolean?): List<EffectItem> {
        // Null and false both select the default set.
        return if (isAdvance == true) advancedEffects else defaultEffects
    }

    private val defaultEffects: List<EffectItem>
        get() {
            val effectItems = arrayListOf(
                EffectItem(ResourceUtils.getString(R.string.recorder_effects_function_text), "audio_effect"),
                EffectItem(ResourceUtils.getString(R.string.sm_record_pitch), "pitch_effect"),
                EffectItem(ResourceUtils.getString(R.string.recorder_preview_tray_volume), "volume"))
            if (isMicrophoneEnabled) {
                effectItems.add(EffectItem(ResourceUtils.getString(R.string.recorder_preview_tray_microphone), "microphone_effect"))
            }
            return effectItems
        }

    /**
     * The advanced set swaps pitch for EQ and ends with the latency entry, after the optional
     * microphone.
     */
    private val advancedEffects: List<EffectItem>
        get() {
            val effectItems = ArrayList<EffectItem>()
            effectItems.add(EffectItem(ResourceUtils.getString(R.string.recorder_effects_function_text), "audio_effect"))
            effectItems.add(EffectItem(ResourceUtils.getString(R.string.recorder_preview_tray_eq), "eq_effect"))
            effectItems.add(EffectItem(ResourceUtils.getString(R.string.recorder_preview_tray_volume), "volume"))
            if (isMicrophoneEnabled) {
                effectItems.add(EffectItem(ResourceUtils.getString(R.string.recorder_preview_tray_microphone), "microphone_effect"))
            }
            effectItems.add(EffectItem(ResourceUtils.getString(R.string.recorder_preview_tray_latency), "adjustment_effect"))
            return effectItems
        }

    /**
     * Requires both non-empty microphone component data and the preference flag.
     */
    private val isMicrophoneEnabled: Boolean
        get() = !RecordDataUtils.getInstance().getMicrophoneItemComponentData().isNullOrEmpty() && AppPreferences.isSupportSTMicrophone

}
