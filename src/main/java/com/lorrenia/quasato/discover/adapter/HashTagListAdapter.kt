/*
 * Fills the chart row layout with HashItemBean data and reuses HashtagAdapter's view holder. The
 * cover and the video tag are removed, the title is the name after a "#", and the second line is a
 * plural count of posts. It passes a null listener to AdapterCallbacks and sets its own row click,
 * which opens the item's url through UrlRouter.
 */
package com.lorrenia.quasato.discover.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.AdapterCallbacks
import com.lorrenia.quasato.discover.bean.HashItemBean

/**
 * The hot hashtags page's list (HotHashActivity): each row is the hashtag's rank, its text and how many
 * posts use it; a tap opens the hashtag's link, when it has one.
 */
class HashTagListAdapter(context: Context) :
        AdapterCallbacks<HashItemBean, HashtagAdapter.ChartItemViewHolder>(context, null) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HashtagAdapter.ChartItemViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_discover_chart_subitem, parent, false)
        return HashtagAdapter.ChartItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: HashtagAdapter.ChartItemViewHolder, position: Int) {
        val item = mItems[position]
        // Both are GONE here, not INVISIBLE, so neither takes space in this row.
        holder.cover.visibility = View.GONE
        holder.videotag.visibility = View.GONE
        // Rank comes from the bind position; for example, position 4 shows 5 with the plain
        // background.
        val rank = position + 1
        holder.rank.text = rank.toString()
        holder.rank.setBackgroundResource(if (rank <= 3) R.drawable.bg_chart_work_rank_tops else R.drawable.bg_chart_work_rank)
        holder.title.text = "#" + item.name
        // The count chooses the plural form after conversion to Int and is also the format
        // argument; in English, a count of 1 takes the singular form.
        holder.stagename.text = mContext.resources.getQuantityString(R.plurals.discover_hashtag_posts, item.count.toInt(), item.count)
        // The listener is set again on every bind, so a recycled row opens the url of the item it
        // now shows.
        holder.itemView.setOnClickListener {
            // An item with a null or empty url ignores the tap.
            if (!item.url.isNullOrEmpty()) {
                UrlRouter.openUrl(mContext, item.url)
            }
        }
    }
}
