/*
 * Fills a holder's label row with one inflated hashtag chip per non-empty label of the item,
 * clearing any chips left from a previous bind first. TopicEntranceAdapter calls bindHashTags
 * during each bind, and that entry point only forwards to the private renderer.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

object HashTagBinder {

    fun bindHashTags(holder: TopicEntranceViewHolder, item: TrendItemModel) {
        renderHashTags(holder, item)
    }

    private fun renderHashTags(holder: TopicEntranceViewHolder, item: TrendItemModel) {
        //add hashtag item
        if (item.labels == null) {
            holder.lytLabels.removeAllViews()
            return
        }
        holder.lytLabels.visibility = View.VISIBLE
        if (holder.lytLabels.childCount > 0) {
            holder.lytLabels.removeAllViews()
        }

        // Each chip wraps its content in both directions.
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        item.labels?.forEach { label ->
            // an empty label is skipped; the ones after it are still rendered
            if (label.isEmpty()) return@forEach
            val itemView = LayoutInflater.from(holder.lytLabels.context)
                .inflate(R.layout.item_popular_hash_tag, holder.lytLabels, false)
            itemView.findViewById<TextView>(R.id.txt_hashtag).text =
                ResourceUtils.formatHashTag(label)
            itemView.background = ResourceUtils.getDrawable(R.drawable.bg_hash_tag_popular_gradient_two)
            // Every chip, including the first, gets a 7dp start margin converted to pixels.
            lp.marginStart = ResourceUtils.dpToPx(7f)
            holder.lytLabels.addView(itemView, lp)
        }
    }

}
