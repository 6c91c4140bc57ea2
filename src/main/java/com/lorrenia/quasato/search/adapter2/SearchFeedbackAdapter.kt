/*
 * Shows the search feedback row and forwards taps to OnFeedbackClickListener. The bind overload
 * stores the model as a tag on tvClickHere under R.id.key_model. The click listener is set once
 * when the holder is created; it reads that tag back and logs the click and calls onFeedbackClick
 * only when a model is present.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.FeedbackViewHolder
import com.lorrenia.quasato.search.model.SearchAllFeedbackViewModel

class SearchFeedbackAdapter(val listener: OnFeedbackClickListener, private val keyword: String?) : d_2<FeedbackViewHolder, SearchAllFeedbackViewModel>() {
    interface OnFeedbackClickListener {
        fun onFeedbackClick()
    }

    override fun a(holder: FeedbackViewHolder, model: SearchAllFeedbackViewModel) {
        holder.tvClickHere.setTag(R.id.key_model, model)
        holder.bind(model)
    }

    override fun a(parent: ViewGroup): FeedbackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_feedback, parent, false)
        val holder = FeedbackViewHolder(view)

        holder.tvClickHere.setOnClickListener { v ->
            if (findFeedbackModel(v, R.id.key_model) != null) {
                EventLogger.getInstance().logClick("search_result", "search_feedback", null, CollectionUtils.buildMap("keyword", keyword))
                listener.onFeedbackClick()

            }
        }


        // The show is logged when the holder is created, not on bind, so a recycled holder bound
        // to a new model logs no further show.
        EventLogger.getInstance().logShow("search_result", "search_feedback", null, CollectionUtils.buildMap("keyword", keyword))

        return holder
    }

    /**
     * Casts the tag to a nullable model: an absent tag gives null, and a tag of another type
     * throws ClassCastException.
     */
    private fun findFeedbackModel(view: View, key: Int): SearchAllFeedbackViewModel? {
        return view.getTag(key) as SearchAllFeedbackViewModel?
    }

}
