package com.lorrenia.quasato.user.guide

import com.lorrenia.common.view.recyclerview.trace.TraceLegoAdapter
import com.lorrenia.quasato.user.adapter.SuggestNameBinder

/**
 * The stage names the server suggests for a taken one; a tapped name goes to the listener.
 */
class SuggestNameAdapter : TraceLegoAdapter() {

    @JvmField
    var listener: SelectionListener? = null

    init {
        a(SuggestNameBinder().apply {
            listener = object : SuggestNameBinder.SuggestNameListener {
                override fun onSuggestNameClick(name: String) {
                    this@SuggestNameAdapter.listener?.onSelected(name)
                }
            }
        })
    }

    fun setData(models: List<Any>) {
        b(models)
    }

    interface SelectionListener {
        fun onSelected(string: String)
    }
}
