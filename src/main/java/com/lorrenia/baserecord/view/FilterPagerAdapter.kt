/*
 * Supplies the looping filter pager with one blank, clickable, full-size page per filter. The
 * pages carry no filter content; FilterScrollView resolves the filter from the selected position.
 */
package com.lorrenia.baserecord.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lorrenia.quasato.general.view.loopviewpager.LoopPagerAdapter
import com.lorrenia.quasato.video.model.RecordFilterBean

/**
 *
 * @desc: 滤镜循环滚动Adapter
 */

class FilterPagerAdapter(private val context: Context?, private val data: List<RecordFilterBean>) : LoopPagerAdapter() {
    override fun getCount() = data.size

    override fun createItemView(position: Int, view: View?, parent: ViewGroup?): View {
        val imageView = View(context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.isClickable = true
        return imageView
    }
}
