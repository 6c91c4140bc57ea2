/*
 * Wraps a SuggestNameBinder and relays each suggested-name click to the component's own listener,
 * which may be set or replaced after construction.
 */
package com.lorrenia.quasato.user.guide

import com.quavarex.lego.c_2
import com.lorrenia.quasato.user.adapter.SuggestNameBinder

class GuideSelectorComponent : c_2() {

    interface SelectionListener {
        fun onSelected(selected: String)
    }

    @JvmField
    var listener: SelectionListener? = null

    init {
        a(SuggestNameBinder().apply {
            listener = object : SuggestNameBinder.SuggestNameListener {
                override fun onSuggestNameClick(name: String) {
                    // Qualified to reach the component's listener, not the binder's.
                    this@GuideSelectorComponent.listener?.onSelected(name)
                }
            }
        })
    }

}
