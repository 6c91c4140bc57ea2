/*
 * Supplies pages for a looping pager, one DittoView2 per DittoBean. Any pager position is mapped
 * onto the list with a modulo, so positions past the end wrap back to the start.
 */
package com.quasato.lorrenia.capturelib.ditto

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lorrenia.quasato.general.view.loopviewpager.LoopPagerAdapter

internal class BannerPagerAdapter(private val context: Context?, private val data: ArrayList<DittoBean>) : LoopPagerAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    fun getRealPosition(position: Int): Int {
        // With no data this returns 0, so there is no modulo by zero.
        return if (count == 0) 0 else position % count
    }

    override fun createItemView(position: Int, view: View?, group: ViewGroup?): View {
        val v = DittoView2(context!!)
        val realPosition = position % data.size
        val bean = data[realPosition]
        v.bind(bean, position)
        v.tag = position
        v.isClickable = true
        return v
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager rebuild every page whenever the data set changes.
        return POSITION_NONE
    }

}
