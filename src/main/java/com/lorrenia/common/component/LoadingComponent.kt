package com.lorrenia.common.component

import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2

/**
 * The row at the end of a list while its next page loads: a spinner and a text. When the load failed
 * ([LoadMoreComponentModel.failed]) it shows the text alone, and a tap on it asks the listener to retry.
 */
class LoadingComponent : d_2<LoadingComponent.LoadingViewHolder, LoadingComponent.LoadMoreComponentModel>() {

    interface LoadingListener {
        fun onRetry()
    }

    class LoadMoreComponentModel(@JvmField val text: String?, @JvmField val failed: Boolean = false) {
        @JvmField
        val id: String = "common_loading_more"
    }

    class LoadingViewHolder(itemView: View) : TextRowHolder(itemView)

    private var listener: LoadingListener? = null

    fun setListener(listener: LoadingListener?) {
        this.listener = listener
    }

    override fun a(parent: ViewGroup): LoadingViewHolder = LoadingViewHolder(inflateTextRow(parent, true))

    override fun a(holder: LoadingViewHolder, model: LoadMoreComponentModel) {
        holder.content.text = model.text
        val spinner = (holder.itemView as? ViewGroup)?.getChildAt(0)
        spinner?.visibility = if (model.failed) View.GONE else View.VISIBLE
        if (model.failed) {
            holder.itemView.setOnClickListener { listener?.onRetry() }
        } else {
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
        }
    }
}
