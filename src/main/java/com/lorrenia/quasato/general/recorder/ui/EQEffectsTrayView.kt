package com.lorrenia.quasato.general.recorder.ui

import android.content.Context
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.recorder.effect.EqualizerManager
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.general.recorder.ui.model.EqualizerEffect

/**
 * The equalizer tray: a switch that turns the equalizer on or off over a row of its presets
 * (EqualizerManager's valid effects). Choosing a preset or flipping the switch tells the listener
 * the chosen preset's type and whether the equalizer is on. While it is off the presets are dimmed
 * and can't be chosen. darkStyle draws the texts light, for a dark panel.
 */
class EQEffectsTrayView(context: Context, darkStyle: Boolean) : LinearLayout(context) {

    fun interface OnEQSelectListener {
        fun onEQSelected(eqType: String, eqEnabled: Boolean)
    }

    /** A paused tray jumps to a preset set from outside instead of scrolling to it. */
    var paused = false

    private var listener: OnEQSelectListener? = null
    private val presets = ArrayList<EqualizerEffect>()
    private val eqSwitch = Switch(context)
    private val list = RecyclerView(context)
    private val adapter = EffectChoiceAdapter(darkStyle) { onPresetClicked(it) }
    private var selectedType: String = ""

    init {
        orientation = VERTICAL
        eqSwitch.setText(R.string.recorder_preview_tray_eq)
        eqSwitch.setTextColor(ContextCompat.getColor(context, if (darkStyle) R.color.general_tray_text_dark else R.color.general_tray_text_light))
        eqSwitch.isChecked = true
        eqSwitch.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
            adapter.enabled = checked
            if (selectedType.isNotEmpty()) listener?.onEQSelected(selectedType, checked)
        }
        addView(eqSwitch, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        list.layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        list.adapter = adapter
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        val manager = EqualizerManager.getInstance()
        if (manager.validEffects.isEmpty()) {
            manager.setValidEffectsFromString(RecordDataUtils.getInstance().validEqListStr)
        }
        presets.addAll(manager.validEffects)
        adapter.setChoices(presets.map { EffectChoiceAdapter.Choice(it.icon, it.name) })
    }

    fun setOnEQSelectListener(listener: OnEQSelectListener?) {
        this.listener = listener
    }

    /** Turns the switch without telling the listener. */
    fun setEqEnabled(enabled: Boolean) {
        val current = listener
        listener = null
        eqSwitch.isChecked = enabled
        adapter.enabled = enabled
        listener = current
    }

    /** Marks the preset of this type as chosen without telling the listener; an unknown type marks none. */
    fun setSelectedEQTypeDefault(type: String?) {
        val index = presets.indexOfFirst { it.type == type }
        selectedType = if (index >= 0) presets[index].type else ""
        adapter.select(index)
        if (index >= 0) {
            if (paused) list.scrollToPosition(index) else list.smoothScrollToPosition(index)
        }
    }

    fun pause() {
        paused = true
        list.stopScroll()
    }

    private fun onPresetClicked(position: Int) {
        val type = presets[position].type
        setSelectedEQTypeDefault(type)
        listener?.onEQSelected(type, eqSwitch.isChecked)
    }
}
