/*
 * Feeds DittoBean items to a looping pager and builds a fresh DittoView for every page; the
 * recycled view is not reused.
 */
package com.quasato.lorrenia.capturelib.ditto

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lorrenia.quasato.general.view.loopviewpager.LoopPagerAdapter

internal class DittoPagerAdapter(private val context: Context?,
                                private val data: ArrayList<DittoBean>
) : LoopPagerAdapter() {
    override fun getCount(): Int = data.size
    override fun createItemView(position: Int, recycledView: View?, container: ViewGroup?): View {
        val dittoView = DittoView(context)
        // The position is taken modulo the list size, so positions past the data wrap back to its
        // start.
        data[position % data.size].let {
            dittoView.setData(it)
        }

        dittoView.tag = position
        dittoView.isClickable = true

        return dittoView
    }

    override fun getItemPosition(`object`: Any): Int {
        // Returning POSITION_NONE makes the pager treat every page as changed on
        // notifyDataSetChanged and recreate it.
        return POSITION_NONE
    }
}
