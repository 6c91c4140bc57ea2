package com.lorrenia.quasato.general.recorder.ui

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.audio.AudioEffectItem
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.general.recorder.effect.AudioEffectManager
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils

/**
 * The voice effect tray: a row of the effects that are offered (AudioEffectManager's valid
 * effects); a tap chooses one and tells the listener its engine effect and position. darkStyle
 * draws the names light, for a dark panel.
 */
class AudioEffectsTrayView(context: Context, darkStyle: Boolean) : FrameLayout(context) {

    fun interface OnSelectListener {
        fun onSelect(audioEffect: AudioEffectType, position: Int)
    }

    /** Where the tray is shown (0 the recording page, 1 the preview); reported with a choice. */
    var viewLocation = 0

    /** A paused tray jumps to a selection set from outside instead of scrolling to it. */
    var paused = false

    private var listener: OnSelectListener? = null
    private var defaultEffectIndex = 0
    private val effects = ArrayList<AudioEffectItem>()
    private val list = RecyclerView(context)
    private val adapter = EffectChoiceAdapter(darkStyle) { onEffectClicked(it) }

    init {
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnSelectListener(listener: OnSelectListener?) {
        this.listener = listener
    }

    /** The position chosen when load() runs. */
    fun setDefaultEffectIndex(index: Int) {
        defaultEffectIndex = index
    }

    /**
     * Fills the row. With no list offered yet, the one kept in the settings is offered first.
     */
    fun load() {
        val manager = AudioEffectManager.getInstance()
        if (manager.validEffects.isEmpty()) {
            manager.updateValidEffectsFromString(RecordDataUtils.getInstance().validAudioEffectsStr)
        }
        effects.clear()
        effects.addAll(manager.validEffects)
        adapter.setChoices(effects.map { EffectChoiceAdapter.Choice(it.icon, it.name) })
        setSelectIndex(defaultEffectIndex)
    }

    /** Marks the effect at index as chosen without telling the listener; out of range does nothing. */
    fun setSelectIndex(index: Int) {
        if (index !in effects.indices) {
            return
        }
        adapter.select(index)
        if (paused) list.scrollToPosition(index) else list.smoothScrollToPosition(index)
    }

    fun pause() {
        paused = true
        list.stopScroll()
    }

    private fun onEffectClicked(position: Int) {
        val effect = effects[position].effectType
        setSelectIndex(position)
        listener?.onSelect(effect, position)
        EventLogger.getInstance().click("recording", "audio_effect", viewLocation.toString(), mapOf("effect" to effect.name))
    }
}
