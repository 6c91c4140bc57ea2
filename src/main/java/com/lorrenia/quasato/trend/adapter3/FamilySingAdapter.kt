/*
 * Fills a FeedFamilySingHolder from a FamilySingItemCard: the icon is loaded into the avatar with
 * 3dp rounded corners, title and titleSub go to the two text views, and a row tap opens the card
 * link through UrlRouter. The two a overrides only forward to createHolder and bindHolder.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.ViewGroup
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.trend.bean.FamilySingItemCard
import com.lorrenia.quasato.trend.holder.FeedFamilySingHolder

class FamilySingAdapter(private val source: String) : d_2<FeedFamilySingHolder, FamilySingItemCard>() {


    override fun a(parent: ViewGroup): FeedFamilySingHolder {
        return createHolder(parent)
    }

    override fun a(holder: FeedFamilySingHolder, item: FamilySingItemCard) {
        bindHolder(holder, item)
    }

    fun bindHolder(holder: FeedFamilySingHolder, model: FamilySingItemCard) {
        ImageLoader2.with(holder.ivAvatar.context)
            .load(model.icon)
            .transform(RoundedCorners(DensityUtils.dpToPx(3f)))
            .into(holder.ivAvatar)
        holder.tvTitle.text = model.title
        holder.tvDesc.text = model.titleSub
        // Each bind sets a fresh listener that captures the current model, so a reused holder
        // opens the latest item's link.
        holder.itemView.setOnClickListener {
            UrlRouter.openUrlForResult(it.context, model.link)
        }
    }

    fun createHolder(parent: ViewGroup): FeedFamilySingHolder {
        val holder = FeedFamilySingHolder(parent)
        return holder
    }
}
