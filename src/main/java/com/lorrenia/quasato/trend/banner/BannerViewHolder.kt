/*
 * Wraps the banner item layout and exposes a small API over its BannerView: set the banners, start
 * or stop auto-scroll, and replace the listener. On construction it moves the banner's page
 * indicator into a separate LinearLayout in the same layout and restyles its dots and padding. It
 * also wires the layout's action text to open a fixed deep link.
 */
package com.lorrenia.quasato.trend.banner

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.banner.BannerView
import com.lorrenia.quasato.trend.banner.BannerDelegate.BannerModel
import com.lorrenia.quasato.view.presenter.HasItemView

class BannerViewHolder(private val view: View) : HasItemView {
    override fun getItemView(): View = view

    private val bannerView = view.findViewById<BannerView>(R.id.bnr_contest)
    private val indicatorParent = view.findViewById<LinearLayout>(R.id.ll_banner_parent)


    init {
        // 调整indicator位置
        (bannerView.mIndicator.parent as ViewGroup).removeView(bannerView.mIndicator)
        indicatorParent.addView(bannerView.mIndicator)
        // These drawables are used for the dot of the current page and for the dots of the other
        // pages.
        bannerView.mIndicator.mCurrentCircle = R.drawable.shape_viewpaper_black_point2
        bannerView.mIndicator.mOtherCircle = R.drawable.shape_viewpaper_black_point1
        bannerView.mIndicator.setPadding(0, ResourceUtils.dp(10), 0, 0)

        view.findViewById<View>(R.id.txt_trend_recommend_action).setOnClickListener {
            // This opens the same URL for every item, regardless of which model is bound.
            UrlRouter.openUrl(it.context, DeepLinks.singMySongUrl)
        }

    }


    /**
     * Only the banners list reaches the view; a null list is passed on to setBanner unchanged.
     */
    fun bind(model: BannerModel) {
        // 设置数据
        bannerView.setBanner(model.banners)
    }

    fun startBanner() {
        bannerView.startAutoScroll()
    }

    fun stopBanner() {
        bannerView.stopAutoScroll()
    }

    fun setBannerListener(listener: BannerView.BannerListener?) {
        bannerView.listener = listener
    }
}
