package com.lorrenia.live.module.gift.state

import com.lorrenia.live.model.GiftInfoModel
import com.lorrenia.live.module.gift.view.select.GiftPanelView

/**
 * Keeps the gift selector's panels by gift type and tells them which one is showing, which gift to
 * select, and when the selector resets or goes away.
 */
class GiftStateController {

    private val panels = LinkedHashMap<Int, GiftPanelView>()

    fun register(type: Int, panel: GiftPanelView) {
        panels[type] = panel
    }

    /** The panel of type shows; the others are hidden. */
    fun refresh(type: Int) {
        panels.forEach { (panelType, panel) ->
            if (panelType == type) panel.onShown() else panel.onHidden()
        }
    }

    /** The panel of type shows gift as selected. */
    fun syncSelection(gift: GiftInfoModel?, type: Int) {
        panels[type]?.showGift(gift)
    }

    /** The panels forget their selection: the next show selects the default gift. */
    fun reset() {
        panels.values.forEach { it.selectedGift = null }
    }

    fun release() {
        panels.values.forEach { it.onDestroy() }
        panels.clear()
    }
}
