/*
 * Contract for binding slot container views and receiving their Long-keyed map.
 */
package com.lorrenia.ktvlib.fragment

import android.view.ViewGroup

interface SlotViewCallback {
    fun bindView(slotIndex: Int, slotView: ViewGroup)

    fun setViewMap(slotViewMap: HashMap<Long, ViewGroup>)
}
