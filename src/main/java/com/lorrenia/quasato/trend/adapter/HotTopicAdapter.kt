/*
 * Inflates item_trend_hot_topic_chip rows and writes each topic's name from mItems, adding a
 * leading # when it is missing. The context and listener go straight to AdapterCallbacks; binding
 * here sets only the text.
 */
package com.lorrenia.quasato.trend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.AdapterCallbacks
import com.lorrenia.quasato.general.bean.TopicModel

/**
 * Hot topics as "#name" chips; a tap goes to the listener with the topics and the tapped position.
 */
class HotTopicAdapter(context: Context?, listener: AdapterCallbacks.AdapterItemClickListener?) :
    AdapterCallbacks<TopicModel, HotTopicAdapter.HotTopicViewHolder>(context, listener) {

    /**
     * attachToRoot is false, because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotTopicViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_hot_topic_chip, parent, false)
        return HotTopicViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: HotTopicViewHolder, position: Int) {
        // A null name becomes empty, which then shows as a lone #.
        val name = mItems[position].name ?: ""
        // A name that already starts with # is kept, so #music and music both show as #music,
        // never ##music.
        holder.txtTopic.text = if (name.startsWith("#")) name else "#$name"
    }

    class HotTopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTopic by bindView<TextView>(R.id.txt_hot_topic)
    }
}
