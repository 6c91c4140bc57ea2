package com.lorrenia.quasato.sing.subpage

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.nativead.bean.NativeAdBean
import com.lorrenia.quasato.nativead.view.SingAdView

/**
 * The ad row of the sing pages: a SingAdView bound to the ad that the ad inserter put in the list.
 */
class NativeAdItemBinder(private val context: Context, private val listener: NativeAdItemListener?) : ItemViewBinder<NativeAdBean, NativeAdItemBinder.AdViewHolder>() {

    /** The page that shows the ad rows. */
    interface NativeAdItemListener

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AdViewHolder {
        return AdViewHolder(SingAdView(context))
    }

    override fun onBindViewHolder(holder: AdViewHolder, item: NativeAdBean) {
        holder.adView.bindAd(item)
    }

    class AdViewHolder(val adView: SingAdView) : RecyclerView.ViewHolder(adView)
}
