/*
 * Shows a row of TrendTabLabel tags. The selected tag gets dark bold text and a background, and
 * the others get grey regular text and no background. A tap only calls TagListener.onTagSelected.
 * The selection changes only when selectLabel is called, which updates the flags and rebinds every
 * row. setLabels replaces the whole list and also rebinds.
 */
package com.lorrenia.quasato.trend.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.AdapterCallbacks
import com.lorrenia.quasato.trend.bean.TrendTabLabel

/**
 * The base class gets a null item listener, so taps are delivered only through TagListener.
 */
class TrendTagAdapter(context: Context?, val listener: TrendTagAdapter.TagListener) : AdapterCallbacks<TrendTabLabel, TrendTagAdapter.TagViewHolder>(context, null) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_popular_tag_subitem, parent, false)
        return TagViewHolder(mItemView)

    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tabLabel = mItems[position]
        val isSelected = tabLabel.isSelected
        holder.tabTag.text = tabLabel.labelName
        if (isSelected) {
            holder.tabTag.setTextColor(ResourceUtils.getColor(R.color.common_text_color_333))
        } else {
            holder.tabTag.setTextColor(ResourceUtils.getColor(R.color.common_text_color_9197A3))
        }
        holder.tabTag.setTypeface(if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
        // The listener is reattached on each bind so that it captures the label now at this
        // position.
        holder.tabTag.setOnClickListener {
            listener.onTagSelected(tabLabel)
        }
        // Unselected tags are given a null background so that a recycled, previously selected view
        // loses its highlight.
        holder.tabTag.background = if (isSelected) ResourceUtils.getDrawable(R.drawable.bg_trend_popular_tag_selected) else null
    }

    fun selectLabel(tabLabel: TrendTabLabel) {
        mItems.forEach {
            // A label is selected only if both labelId and labelType match. A label with the same
            // id but a different type is cleared. If nothing matches, no label stays selected.
            it.isSelected = (it.labelId == tabLabel.labelId && it.labelType == tabLabel.labelType)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own backing list, the same one that selectLabel and setLabels change.
     */
    fun getLabels(): List<TrendTabLabel> = mItems

    fun setLabels(labels: List<TrendTabLabel>?) {
        mItems.clear()
        // A null argument leaves the list empty.
        labels?.let { mItems.addAll(it) }
        notifyDataSetChanged()
    }

    class TagViewHolder(mItemView: View) : RecyclerView.ViewHolder(mItemView) {
        val tabTag by bindView<TextView>(R.id.txt_hashtag)
    }

    interface TagListener {
        fun onTagSelected(tag: TrendTabLabel)
    }
}
