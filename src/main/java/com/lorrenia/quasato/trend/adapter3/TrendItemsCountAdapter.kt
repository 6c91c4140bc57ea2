/*
 * Shows a count tip from TrendDataNumViewModel.content in item_trend_items_count_tip. Two seconds
 * after each bind, it posts a TagHolder carrying the model id on RxBus. The a overrides only
 * forward to createHolder and bindHolder.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendDataNumViewModel
import com.lorrenia.quasato.trend.holder.TrendTitleViewHolder
import com.lorrenia.quasato.trend.tweetaction.TagHolder

class TrendItemsCountAdapter : d_2<TrendTitleViewHolder, TrendDataNumViewModel>() {

    override fun a(parent: ViewGroup): TrendTitleViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: TrendTitleViewHolder, item: TrendDataNumViewModel) {
        bindHolder(holder, item)
    }

    fun createHolder(parent: ViewGroup): TrendTitleViewHolder {
        return TrendTitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trend_items_count_tip, parent, false))
    }

    fun bindHolder(holder: TrendTitleViewHolder, model: TrendDataNumViewModel) {
        holder.title14.text = model.content
        // Every bind schedules its own delayed post, so binding the same holder twice produces two
        // TagHolder events.
        holder.title14.postDelayed({
            RxBus.getInstance().post(TagHolder(model.id))
        }, 2000)
    }

}
