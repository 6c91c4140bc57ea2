/*
 * Renders a NativeAdBean in a NewSingAdView built in code, with no layout inflation. It records an
 * impression through NativeAdTracker the first time an ad unit id is bound. The record of reported
 * ids lives in reportedAdUnits, so it lasts as long as this delegate instance and is shared by
 * every holder it binds.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.nativead.NativeAdTracker
import com.lorrenia.quasato.nativead.bean.NativeAdBean
import com.lorrenia.quasato.nativead.view.BaseAdView
import com.lorrenia.quasato.nativead.view.NewSingAdView

class NativeAdDelegate(private var listener: AdListener? = null) : d_2<RecyclerView.ViewHolder, NativeAdBean>() {
    /**
     * Holds ad unit ids already reported and only grows, so rebinding after a scroll, or a second
     * ad with the same unit id, logs nothing.
     */
    private val reportedAdUnits: HashSet<String> = HashSet()

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, model: NativeAdBean) {
        bind(holder as AdViewHolder, model as NativeAdBean)
    }

    fun bind(holder: AdViewHolder, model: NativeAdBean) {
        // The ad is bound before the impression is recorded, so tracking runs only after bindAd
        // returns without throwing.
        holder.adView.bindAd(model)
        holder.adView.onCloseListener = object : BaseAdView.OnCloseListener { override fun onClose() {} }
        reportAd(model)
    }

    inner class AdViewHolder(val adView: NewSingAdView) : RecyclerView.ViewHolder(adView)

    fun createViewHolder(parent: ViewGroup): AdViewHolder {
        return AdViewHolder(NewSingAdView(parent.context))
    }

    // Report each ad unit only once
    private fun reportAd(bean: NativeAdBean) {
        // The key is adUnitId alone, so a later ad with the same unit but a different page or
        // showIndex is not sent.
        if (reportedAdUnits.contains(bean.adUnitId)) return
        reportedAdUnits.add(bean.adUnitId)
        NativeAdTracker.trackImpression(bean.page, bean.adUnitId, bean.showIndex)
    }

    interface AdListener
}
