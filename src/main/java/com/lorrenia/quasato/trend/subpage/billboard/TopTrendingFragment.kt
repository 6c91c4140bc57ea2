/*
 * Shows the top-trending billboard as a two-column vertical staggered grid of HotBillboardDelegate
 * cards plus a staggered rule row, on top of BaseBillboardFragment. getArea and getRuleTitle are
 * open, so subclasses can change the area sent in show logs and the rule heading. The factory,
 * though, always builds a plain TopTrendingFragment and stores the first URL under "firstUrl".
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

open class TopTrendingFragment: BaseBillboardFragment() {
    open fun getArea(): String {
        return ""
    }

    override fun createAdapter(): com.quavarex.lego.LegoAdapter {
        return com.quavarex.lego.LegoAdapter().apply {
            // isStaggered is true to match the StaggeredGridLayoutManager from
            // createLayoutManager. getArea is wrapped in a lambda so each show log reads an
            // override's current value.
            a(
                HotBillboardDelegate(
                    pageName,
                    "",
                    itemClickListener,
                    { getArea() },
                    true
                )
            )
            a(StaggeredNewRuleItemBinder(getRuleTitle()))//排行榜规则
        }
    }

    open fun getRuleTitle(): String {
        return ResourceUtils.getString(R.string.hot_rule)
    }

    override val channelKey: String
        get() = "trend_country_top_trend"

    override fun getPageName(): String = "billboard_toptrending"

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    companion object Factory {
        fun newInstance(url: String): TopTrendingFragment {
            return TopTrendingFragment().apply {
                arguments = Bundle().apply {
                    putString("firstUrl", url)
                }
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val marginLeft = ResourceUtils.dpToPx(7)
        val marginBottom = ResourceUtils.dpToPx(7)
        // The list gets 7dp side and bottom padding with no top padding, applied after the base
        // has set up its views.
        recyclerView.setPadding(marginLeft, 0, marginLeft, marginBottom)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
