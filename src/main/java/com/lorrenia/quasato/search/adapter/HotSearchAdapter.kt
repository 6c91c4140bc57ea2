/*
 * Shows the search page's hot topics, one row per topic with its name and its heat. The rows come
 * from the inherited mItems list, and these overrides only make and fill the row views.
 */
package com.lorrenia.quasato.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.AdapterCallbacks
import com.lorrenia.quasato.general.bean.TopicModel

/**
 * The hot topics of the search page, with their heat; a tap reports the topic.
 */
class HotSearchAdapter(context: Context?, listener: AdapterCallbacks.AdapterItemClickListener?) :
    AdapterCallbacks<TopicModel, HotSearchAdapter.TopicHolder>(context, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicHolder =
        TopicHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_hot_topic, parent, false))

    override fun onBindViewHolder(holder: TopicHolder, position: Int) {
        val topic = mItems[position]
        holder.name.text = topic.name
        // The heat is shown exactly as toString gives it, with no grouping or unit added here.
        holder.heat.text = topic.hotNum.toString()
    }

    /**
     * Both text views are looked up once, when the holder is made, so binding a row only sets
     * their text.
     */
    class TopicHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name_item_search_hot_topic)
        val heat: TextView = view.findViewById(R.id.tv_heat_item_search_hot_topic)
    }
}
