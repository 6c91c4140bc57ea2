/*
 * Region variant of the top trending page. It shows the region rule and area text, and appends the
 * stored province code to paged requests. Items are laid out in a two-column grid in which
 * headers, footers, loading rows and rule tips take the full width.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.LoadingComponent
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.tabchannel.TrendTabChannel
import com.lorrenia.quasato.user.UserPreferences

open class BillboardRegionFragment : TopTrendingFragment() {
    override fun createAdapter(): LegoAdapter {
        return LegoAdapter().also {
            // The area lambda reads the current province name each time it is called, so it
            // follows later province changes.
            it.register(HotBillboardDelegate(getPageName(),"",itemClickListener,{ getArea() }, false))
            it.register(NewRuleItemBinder(getRuleTitle()))
        }
    }

    override fun onMore(): String {
        // Adds province_code to whatever the parent returns. An empty stored code yields
        // "&province_code=" with no value.
        return super.onMore() + "&province_code=" + UserPreferences.provinceCode
    }

    override fun getRuleTitle(): String {
        return ResourceUtils.getString(R.string.area_rule)
    }

    override fun getArea(): String {
       return (TrendTabChannel.getCurrentProvinceName() ?: "")
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        val manager = androidx.recyclerview.widget.GridLayoutManager(context, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Example: positions 0 and 1 span both columns, while a plain feed item at
                // position 2 spans one, so two feed items share a row.
                if (position==0 || position==1) return 2
                val item = adapter.items[position]
                if ( item is CommonHeaderComponent.LoadMoreItem) {
                    return 2
                } else if ( item is CommonFooterComponent.NoMoreDataItem) {
                    return 2
                } else if ( item is LoadingComponent.LoadMoreComponentModel) {
                    return 2
                }else if (item is RuleTipModel) {
                    return 2
                }
                return 1
            }
        }
        return manager
    }


    companion object {
        /**
         * BillboardPagerAdapter creates this fragment through newInstance, passing the
         * region-viral channel URL under the "firstUrl" key.
         */
        fun newInstance(url: String): BillboardRegionFragment {
            val fragment = BillboardRegionFragment()
            val arguments = Bundle()
            arguments.putString("firstUrl", url)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun getPageName(): String {
      return "billboard_regionviral"
    }

    override val channelKey: String
        get() = "trend_country_rank"
}
