/*
 * Builds banner list items by inflating item_discover_banner into a BannerViewHolder and pairing
 * each holder with a BannerPresenter. Every presenter gets the listener passed to this delegate.
 * BannerModel carries the banner list plus the keys and flag the presenter reads, and
 * BannerListener is how show, click and selection events leave the item.
 */
package com.lorrenia.quasato.trend.banner

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.BannerBean
import com.lorrenia.quasato.view.presenter.PresenterComponent

class BannerDelegate(private var listener: BannerListener? = null) :
    PresenterComponent<BannerViewHolder, BannerDelegate.BannerModel, BannerPresenter>() {

    override fun createPresenter(item: BannerViewHolder, extra: Any?): BannerPresenter {
        return BannerPresenter(item, extra, listener)
    }

    override fun createItemView(vGroup: ViewGroup): BannerViewHolder {
        val view = LayoutInflater.from(vGroup.context)
            .inflate(R.layout.item_discover_banner, vGroup, false)
        return BannerViewHolder(view)
    }

    class BannerModel {
        /**
         * Defaults to this instance's hash code as text, so models differ by key unless one is
         * assigned; it is sent back with every listener callback.
         */
        @JvmField var uniqueKey: String = this.hashCode().toString()
        @JvmField var banners: List<BannerBean>? = null
        var sourceTag: String = ""
        /**
         * BannerPresenter sets this on first bind, so onBannerShow fires once per model even when
         * the same model is bound again.
         */
        var notified: Boolean = false
    }

    interface BannerListener {
        /**
         * banner 展示
         */
        fun onBannerShow(sourceTag: String, uniqueKey: String)

        /**
         * banner 点击
         */
        fun onBannerClick(sourceTag: String, uniqueKey: String, model: BannerBean)

        fun onBannerAction(sourceTag: String, uniqueKey: String, model: BannerBean)
    }

}
