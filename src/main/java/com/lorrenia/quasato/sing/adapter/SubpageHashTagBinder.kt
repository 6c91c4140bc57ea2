/*
 * Fills a topic card's label row with one inflated hashtag view per non-empty label, each
 * formatted and given a gradient background. Any labels the holder showed before are replaced.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.adapter3.TopicEntranceViewHolder
import com.lorrenia.quasato.trend.adapter3.TrendItemModel

object SubpageHashTagBinder {
  fun bindHashTags(holder: TopicEntranceViewHolder, model: TrendItemModel) {
    renderHashTags(holder, model)
  }

  private fun renderHashTags(holder: TopicEntranceViewHolder, data: TrendItemModel) {
    // Null labels hide the container. An empty list shows
    // an empty container.
    if (data.labels != null) {
      holder.lytLabels.visibility = View.VISIBLE
    } else {
      holder.lytLabels.visibility = View.GONE
      return
    }

    // Recycled holders keep their old children, so these are cleared first; otherwise labels would
    // pile up across binds.
    if (holder.lytLabels.childCount > 0) {
      holder.lytLabels.removeAllViews()
    }

    // One LayoutParams object is passed to every addView call, so each label, the first included,
    // gets the same 7dp start margin.
    val labelLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    data.labels?.forEach { s ->
      if (s.isEmpty()) {
        // This return skips only the empty string; the labels after it are still
        // added.
        return@forEach
      }
      // Inflated with attachToRoot false because the view is added explicitly below with the
      // shared params.
      val labelView = LayoutInflater.from(holder.lytLabels.context).inflate(R.layout.item_popular_hash_tag, holder.lytLabels, false)
      val labelTv = labelView.findViewById<TextView>(R.id.txt_hashtag)
      labelTv.text = ResourceUtils.formatHashTag(s)

      labelView.background = ResourceUtils.getDrawable(R.drawable.bg_hash_tag_popular_gradient_two)
      labelLayoutParams.setMarginStart(ResourceUtils.dp2px(7F))
      holder.lytLabels.addView(labelView, labelLayoutParams)
    }

  }

}
