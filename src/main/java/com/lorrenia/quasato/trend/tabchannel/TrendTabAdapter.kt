/*
 * Passes three delegate instances to a at construction, sharing one listener between the two that
 * take it.
 */
package com.lorrenia.quasato.trend.tabchannel

import com.quavarex.lego.c_2

class TrendTabAdapter(private val mItemClickListener: CategoryTabHolder.CategoryTabListener) : c_2() {
    init {
        b(true)
        c(true)

        a(DiyCategoryDelegate(mItemClickListener))
        a(DefaultTitleDelegate())
        a(CategoryTabAdapter(mItemClickListener))
    }
}
