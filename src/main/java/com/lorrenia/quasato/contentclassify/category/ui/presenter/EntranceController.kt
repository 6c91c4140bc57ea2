/*
 * Creates one EntranceItemDelegate with the given horizontal flag and relays its item clicks to
 * this controller's own listener, which is read at click time, so it may be set after
 * construction.
 */
package com.lorrenia.quasato.contentclassify.category.ui.presenter

import com.quavarex.lego.c_2
import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate

class EntranceController(private val horizontal: Boolean? = false) : c_2() {

    var listener: EntranceItemDelegate.OnItemClickListener? = null

    init {
        a(EntranceItemDelegate(horizontal).also { delegate ->
            delegate.listener = object : EntranceItemDelegate.OnItemClickListener {
                override fun onItemClick(item: EntranceItemDelegate.Model) {
                    listener?.onItemClick(item)
                }
            }
        })
    }
}
