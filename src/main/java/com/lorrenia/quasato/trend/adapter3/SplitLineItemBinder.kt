/*
 * Inflates item_trend_split_line and copies the model's title and desc into the holder's two text
 * views. Both a(...) overrides just cast and forward to createHolder and bindHolder.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendSplitViewModel
import com.lorrenia.quasato.trend.holder.SplitLineViewHolder

class SplitLineItemBinder : d<RecyclerView.ViewHolder, TrendSplitViewModel>() {

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, item: TrendSplitViewModel) {
        bindHolder(holder as SplitLineViewHolder, item as TrendSplitViewModel)
    }

    fun createHolder(parent: ViewGroup): SplitLineViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_split_line, parent, false)
        return SplitLineViewHolder(view)
    }

    /**
     * Both fields are written on every bind, so a recycled holder never keeps text from an earlier
     * model.
     */
    fun bindHolder(holder: SplitLineViewHolder, model: TrendSplitViewModel) {
        holder.title.text = model.title
        holder.desc.text = model.desc
    }

}
