/*
 * Builds a FilterAdapter at construction and passes it to the inherited a method. It relays each
 * tapped filter id to its own filterListener, which is looked up on every tap, so it may be set
 * after construction.
 */
package com.lorrenia.quasato.general.recorder.ui.filterpanel

import com.quavarex.lego.c_2
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter

class FilterPanel : c_2() {

    /**
     * 滤镜监听
     */
    var filterListener: FilterAdapter.OnFilterSelectListener? = null

    init {
        val filterAdapter = FilterAdapter()
        filterAdapter.filterListener = object : FilterAdapter.OnFilterSelectListener {
            override fun onFilterSelected(id: String) {
                filterListener?.onFilterSelected(id)
            }
        }
        this.a(filterAdapter)
    }
}
