/*
 * Renders topic rows: the topic text goes through a string template, with the search keyword
 * highlighted when one is set, beside a badge for new topics. The styled text is built once and
 * cached on the model. Row clicks go to the optional listener with the topic content and ID.
 */
package com.lorrenia.quasato.contentclassify.topic.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.quasato.R

class TopicAdapter : d_2<RecyclerView.ViewHolder, TopicAdapter.Model>() {

    var listener: OnTopicClickListener? = null

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createTopicHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, model: Model) {
        // Holders come from createTopicHolder; any other holder type would throw
        // ClassCastException here.
        bindTopic(holder as TopicViewHolder, model)
    }

    fun bindTopic(viewHolder: TopicViewHolder, model: Model) {
        // GONE frees the badge's space on rows that are not new.
        viewHolder.tvIsNew.visibility = if (model.isNew) View.VISIBLE else View.GONE

        // The text is built only while wrappedSpannable is null, so edits to topicContent or
        // lightContent show only after it is reset to null.
        if (model.wrappedSpannable == null) {
            val topicContent =
                ResourceUtils.getString(R.string.topic_template, model.topicContent)
            val lightText = model.lightContent
            if (lightText.isNullOrEmpty()) {
                model.wrappedSpannable = topicContent
            } else {
                model.wrappedSpannable = StringUtils.highlightKeyword(
                    topicContent, lightText, R.color.control_tray_control,
                    false
                )
            }
        }

        viewHolder.tvContent.text = model.wrappedSpannable

        // listener is read on each click, so one set after binding still receives the click; while
        // it is null, clicks do nothing.
        viewHolder.itemView.setOnClickListener {
            listener?.onTopicClick(model.topicContent, model.id)
        }
    }

    fun createTopicHolder(viewGroup: ViewGroup): TopicViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.view_search_topic_item, viewGroup, false)
        return TopicViewHolder(view)
    }

    class TopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvContent: TextView by bindView(R.id.tv_content_view_search_topic_item)

        val tvIsNew: TextView by bindView(R.id.tv_new_view_search_topic_item)
    }

    data class Model(
        @JvmField var id: Long, @JvmField var topicContent: String, @JvmField var lightContent: String? = null,
        @JvmField var isNew: Boolean = false, @JvmField var wrappedSpannable: CharSequence? = null
    )

    interface OnTopicClickListener {
        fun onTopicClick(topic: String, id: Long)
    }
}
