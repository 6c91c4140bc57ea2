/*
 * Shows the rising-stars billboard on top of BaseBillboardFragment. It supplies a presenter, an
 * adapter with the area row delegate and a rule row, the channel key and the page name. The
 * factory stores the first URL under "firstUrl" in the fragment arguments.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.os.Bundle
import android.view.View
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

class RisingStarsFragment: BaseBillboardFragment()  {
    override fun createPresenter(): BillboardPresenter {
        return BillboardPresenter { onMore() }
    }

    override fun createAdapter(): com.quavarex.lego.LegoAdapter {
        return com.quavarex.lego.LegoAdapter().apply {
            // Rows are logged with this fragment's page name and an empty source string.
            a(AreaItemDelegate(pageName, "", itemClickListener ))
            a(NewRuleItemBinder(
                ResourceUtils.getString(R.string.rising_rule)))//排行榜规则
        }
    }

    override val channelKey: String
        get() = "trend_country_rising_stars"
    override fun getPageName(): String = "billboard_risingstars"


    companion object Factory {
        fun newInstance(url: String): RisingStarsFragment {
            return RisingStarsFragment().apply {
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
        // After the base view is set up, the list gets 7dp padding on the left, right and bottom
        // but none on top.
        recyclerView.setPadding(marginLeft, 0, marginLeft, marginBottom)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
