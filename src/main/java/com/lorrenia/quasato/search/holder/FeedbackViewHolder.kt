/*
 * Holds the two text views of a row bound to SearchAllFeedbackViewModel; bind changes neither, so
 * the row shows the layout's own text.
 */
package com.lorrenia.quasato.search.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.model.SearchAllFeedbackViewModel

class FeedbackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvMessage: TextView by bindView(R.id.tv_message)
    /**
     * Public, unlike the message view, so code outside the holder can reach it.
     */
    val tvClickHere: TextView by bindView(R.id.tv_click)
    fun bind(item: SearchAllFeedbackViewModel) {

    }
}
