/*
 * Inflates item_trend_top_card_padding into a TrendEmptyViewHolder. Both a(...) overrides forward
 * to createHolder and bindHolder after casting.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendTopCardPaddingViewModel
import com.lorrenia.quasato.trend.holder.TrendEmptyViewHolder

class TopCardPaddingItemBinder : d<RecyclerView.ViewHolder, TrendTopCardPaddingViewModel>() {

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, item: TrendTopCardPaddingViewModel) {
        bindHolder(holder as TrendEmptyViewHolder, item as TrendTopCardPaddingViewModel)
    }

    fun createHolder(parent: ViewGroup): TrendEmptyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_trend_top_card_padding,
                parent,
                false
        )
        return TrendEmptyViewHolder(view)
    }

    /**
     * Nothing is bound. The row's look comes only from the inflated layout, so every
     * TrendTopCardPaddingViewModel renders the same.
     */
    fun bindHolder(holder: TrendEmptyViewHolder, model: TrendTopCardPaddingViewModel) {
    }
}
