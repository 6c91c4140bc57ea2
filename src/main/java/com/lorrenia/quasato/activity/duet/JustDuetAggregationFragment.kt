/*
 * Shows the just-duet aggregation list in a three-column grid backed by a DuetListModel presenter,
 * with refresh and load-more both turned off. The adapter is given five binders, for banners,
 * history cells, section titles, aggregate-now rows and dividers. The span lookup decides by item
 * type which rows fill the whole width.
 */
package com.lorrenia.quasato.activity.duet

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.lorrenia.framework.utils.ext.setBackgroundColorID
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.general.list.ListView

class JustDuetAggregationFragment : BaseListFragment<Any, ListView, DuetListModel>() {

    override fun createAdapter(): c_2 {
        return c_2().apply {
            a(DuetBannerItemBinder())
            a(DuetHistoryBinder("just_duet"))
            a(DuetHistoryTitleBinder())
            a(AggregateNowAdapter("just_duet"))
            a(DuetDividerAdapter())
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // Three spans per row. Banners, features, section titles and dividers take all 3 and so
        // sit alone on their row. Every other item, such as a history cell, takes 1, so three of
        // them fit side by side.
        val layoutManager = GridLayoutManager(getContext(), 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.items[position]) {
                    is DuetBannerModel -> 3
                    is DuetFeature -> 3
                    is SectionTitle -> 3
                    is DuetDivider -> 3
                    else -> 1
                }
            }
        }
        return layoutManager
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the list's padding and sets its background after the base fragment has built the
        // view.
        recyclerView.setPadding(0, 0, 0, 0)
        recyclerView.setBackgroundColorID(R.color.common_white_secondary)
    }

    override fun createPresenter(): DuetListModel {
        return DuetListModel()
    }

    override val isRefreshEnabled: Boolean
        get() = false

    override val isLoadMoreEnabled: Boolean
        get() = false

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
