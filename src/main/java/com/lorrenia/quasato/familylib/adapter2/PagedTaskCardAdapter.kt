/*
 * Binds a task card whose items are spread three per page over the pager in a ReceiveTaskHolder.
 * Each bind reuses the holder's page list and appends pages as items need them. It then strips
 * item views and pages left over from a longer earlier list and refreshes the pager adapter. Card
 * taps and each item's receive action go to the ExchangeInteraction.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.familylib.rank.ReceiveTaskHolder

class PagedTaskCardAdapter(private val page: String, var mExchangeInteraction: ExchangeInteraction) : d_2<ReceiveTaskHolder, PagedTaskCardAdapter.PagedTaskItemBean>() {

    override fun a(parent: ViewGroup): ReceiveTaskHolder {
        val holder = ReceiveTaskHolder(page, parent)
        holder.setupPager()
        return holder
    }

    override fun a(holder: ReceiveTaskHolder, bean: PagedTaskItemBean) {
        holder.bindTask(bean)
        holder.itemView.setOnClickListener {
            mExchangeInteraction.onTaskClick()
        }
        // isJoinFamily 1 hides the overlay, any other value shows it tinted, and null leaves it as
        // the previous bind set it.
        bean.isJoinFamily?.let {
            if (it == 1) {
                holder.mongoliaView2.visibility = View.GONE
            } else {
                holder.mongoliaView2.visibility = View.VISIBLE
                holder.mongoliaView2.setBackgroundColor(ResourceUtils.getColor(R.color.family_task_card_mongolia_color))
            }
        }
        // Each pager page holds three task items
        var index = 0
        bean.list?.forEach { listBean ->
            if (holder.viewList.size <= index / 3) {
                holder.viewList.add(holder.createPageLayout())
            }
            // Item n goes to slot n % 3 of page n / 3, so item 7 goes to slot 1 of page 2; its
            // receive action reports the card type, the item and the card.
            holder.bindListItem(index % 3, holder.viewList[index / 3], listBean, bean.type, Runnable {
                mExchangeInteraction.onTaskReceive(bean.type, listBean, true, bean)
            }, mExchangeInteraction, R.layout.layout_family_task_list_item_exchange)
            index++
        }

        // Drop leftover item views and empty pages from an earlier bind
        var redundantIndex = holder.viewList.size * 3
        // Slots from index up to capacity minus one are cleared from the top down. With 3 pages (9
        // slots) and 4 items, slots 8 to 4 are cleared, page 2 is dropped at slot 6, and page 1
        // keeps only slot 3. An empty list clears every page.
        val stopIndex = index + 1

        if (redundantIndex >= stopIndex) {
            do {
                val toRemoveViewPagerItem = (redundantIndex - 1) / 3
                val toRemoveChildItem = (redundantIndex - 1) % 3
                // The child count check skips slots that never got a view; a page is removed once
                // its slot 0 is handled, and going downward keeps lower page indices valid.
                if ((holder.viewList[toRemoveViewPagerItem] as LinearLayout).childCount > toRemoveChildItem) {
                    (holder.viewList[toRemoveViewPagerItem] as LinearLayout).removeViewAt(toRemoveChildItem)
                }
                if (toRemoveChildItem == 0) {
                    holder.viewList.removeAt(toRemoveViewPagerItem)
                }
                redundantIndex--
            } while (redundantIndex >= stopIndex)
        }

        holder.pager2.adapter?.notifyDataSetChanged()
    }

    fun onItemMoved(gotChildTaskItemBean: FamilyTaskListBean, fromPos: Int, toPos: Int) {
        // do nothing
    }

    class PagedTaskItemBean(task: FamilyTaskBean) : FamilyTaskBean(task)
}
