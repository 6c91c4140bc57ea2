/*
 * Delegate for a tappable divider row that switches to a loading state when tapped. The
 * container's listener reads the model from the view tag set during binding, flags the model as
 * loading and reports the holder position. The views change only when the row is bound again, and
 * that bind then shows the progress views instead of the title.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendClickSplitLineViewModel
import com.lorrenia.quasato.trend.holder.TrendLoadingViewHolder

class TrendClickSplitLineDelegate(private val listener: ClickSplitLineListener? = null) : d_2<TrendLoadingViewHolder, TrendClickSplitLineViewModel>() {

    override fun a(parent: ViewGroup): TrendLoadingViewHolder {
        return createSplitLineHolder(parent)
    }

    override fun a(holder: TrendLoadingViewHolder, item: TrendClickSplitLineViewModel) {
        bindSplitLine(holder, item)
    }

    fun getListener() = listener

    fun createSplitLineHolder(parent: ViewGroup): TrendLoadingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_click_split_line, parent, false)
        val vh = TrendLoadingViewHolder(view)
        // The listener is attached once per holder, so the tag is read at click time, and a view
        // without a model tag does nothing.
        vh.container.setOnClickListener {
            val model = readModelTag(it, R.id.key_model)
            model?.let{
                // isLoading is set before the listener is called, so a rebind triggered from the
                // callback already shows the loading state.
                it.isLoading = true
                listener?.onSplitLineClicked(it, vh.adapterPosition)
            }
        }
        return vh
    }

    fun bindSplitLine(holder: TrendLoadingViewHolder, model: TrendClickSplitLineViewModel) {
        // Both views get the tag, though only the container's tag is read by the click listener.
        holder.itemView.setTag(R.id.key_model, model)
        holder.container.setTag(R.id.key_model, model)
        // The title text is set even in the loading state, where the title is hidden.
        holder.title.text = model.content
        if(model.isLoading) {
            holder.title.visibility = View.GONE
            holder.progress.visibility = View.VISIBLE
            holder.loadingContent.visibility = View.VISIBLE
        } else {
            holder.title.visibility = View.VISIBLE
            holder.progress.visibility = View.GONE
            holder.loadingContent.visibility = View.GONE
        }
    }

    private fun readModelTag(view: View, key: Int): TrendClickSplitLineViewModel? {
        return view.getTag(key) as TrendClickSplitLineViewModel?
    }

    interface ClickSplitLineListener {
        fun onSplitLineClicked(model: TrendClickSplitLineViewModel, itemPosition: Int)
    }

}
