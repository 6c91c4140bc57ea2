/*
 * Inflates the moments header row and shows or hides its count line based on
 * MomentsHeaderCountViewModel.totalCount. Both a(...) overrides only forward to createHolder and
 * bindHolder after casting. The holder passed in for binding must therefore be a CountViewHolder
 * made by createHolder.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.MomentsHeaderCountViewModel
import com.lorrenia.quasato.trend.holder.CountViewHolder

class MomentsHeaderCountItemBinder : d<RecyclerView.ViewHolder, MomentsHeaderCountViewModel>() {

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, item: MomentsHeaderCountViewModel) {
        bindHolder(holder as CountViewHolder, item as MomentsHeaderCountViewModel)
    }

    fun createHolder(parent: ViewGroup): CountViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_moments_tweet_header_count,
                parent,
                false
        )
        return CountViewHolder(view)
    }

    fun bindHolder(holderCount: CountViewHolder, model: MomentsHeaderCountViewModel) {
        updateCount(model, holderCount)
    }

    /**
     * A count of 3 shows countLayout and fills txtCount from profile_moments_count. A count of 0
     * or below sets countLayout to GONE, so it takes no space. Both branches set visibility
     * because a recycled holder may arrive either shown or hidden.
     */
    private fun updateCount(model: MomentsHeaderCountViewModel, holder: CountViewHolder) {
        val count = model.totalCount
        if (count > 0) {
            holder.countLayout.visibility = View.VISIBLE
            holder.txtCount.text = ResourceUtils.getString(R.string.profile_moments_count, count)
        } else {
            holder.countLayout.visibility = View.GONE
        }
    }
}
