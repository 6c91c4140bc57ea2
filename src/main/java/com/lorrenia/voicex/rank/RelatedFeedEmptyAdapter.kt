/*
 * Renders a single text row for a related feed that has nothing to show. createViewHolder inflates
 * the empty layout, and bindEmpty copies RelatedFeedEmpty.emptyText into the TextView with id
 * empty_text. The overrides named a only forward to these two methods.
 */
package com.lorrenia.voicex.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.bean.RelatedFeedEmpty

class RelatedFeedEmptyAdapter : d_2<RelatedFeedEmptyAdapter.RelatedFeedEmptyViewHolder, RelatedFeedEmpty>() {

    override fun a(parent: ViewGroup): RelatedFeedEmptyViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RelatedFeedEmptyViewHolder, model: RelatedFeedEmpty) {
        bindEmpty(holder, model)
    }

    fun createViewHolder(viewGroup: ViewGroup): RelatedFeedEmptyViewHolder {
        val viewItem = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_related_feed_empty, viewGroup, false)
        return RelatedFeedEmptyViewHolder(viewItem)
    }

    fun bindEmpty(holder: RelatedFeedEmptyViewHolder, item: RelatedFeedEmpty) {
        // The text is shown as given, with no fallback applied here.
        holder.emptyTextView.text = item.emptyText
    }

    class RelatedFeedEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val emptyTextView: TextView by bindView(R.id.empty_text)
    }
}
