/*
 * Inflates the banner row and binds a DuetBannerModel into it: the image is loaded into the banner
 * view, and a tap opens model.url through UrlRouter.
 */
package com.lorrenia.quasato.activity.duet

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R

class DuetBannerItemBinder : d_2<DuetBannerViewHolder, DuetBannerModel>() {
    override fun a(parent: ViewGroup): DuetBannerViewHolder {
        return DuetBannerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_duet_aggregate_banner, parent, false))
    }

    override fun a(holder: DuetBannerViewHolder, model: DuetBannerModel) {
        ImageLoader2.with(holder.ivDuetBanner)
                .load(model.image)
                .into(holder.ivDuetBanner)
        holder.ivDuetBanner.setOnClickListener {
            val url = model.url
            // A banner whose url is null or empty ignores taps.
            if (!url.isNullOrEmpty()) {
                UrlRouter.openUrl(holder.ivDuetBanner.context, url)
            }
        }
        // The empty listener makes vShape clickable, so it takes the taps that land on it and does
        // nothing with them.
        holder.vShape.setOnClickListener { }
    }
}
