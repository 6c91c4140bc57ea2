/*
 * Shows topic results in search, logging each topic's first visible appearance and every tap.
 * bindView returns early once model.isShow is set; otherwise it checks the row's window position
 * against ScreenUtils2 bounds and logs topic_show. Binding stores the model as the item view's
 * R.id.key_model tag. The click listener is installed once per holder and reads that tag back to
 * log search_item_topic, then passes the model to OnTopicClickListener.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.search.holder.SearchTopicHolder

class SearchTopicAdapter(val listener: OnTopicClickListener, val keyword: String?) : TraceComponent<SearchTopicHolder, TopicModel>() {
    override fun bindView(holder: SearchTopicHolder, model: TopicModel) {
        // isShow lives on the model, so rebinding the same topic or scrolling back to it does not
        // log the show again.
        if(model.isShow)return
        val loc = IntArray(2)
        holder.itemView.getLocationInWindow(loc)
        val height = holder.itemView.height
        if (loc[1] < ScreenUtils2.visibleTop() || loc[1] + height < ScreenUtils2.visibleBottom()) { // 可以滑动暴露部分和全部的都算
            model.isShow = true
            // The fields match the click event's map below, with tab fixed to all and index sent
            // as text; fillMap on a LogBypassBean built from rInfo and logIndex runs before
            // logging.
            val map = CollectionUtils.buildMap(
                    "topic_id", model.topicId,
                    "keyword", keyword,
                    "search_key", keyword + "_" + LogConfig.lastUploadTime,
                    "recommend", 0,
                    "tab", "all",
                    "index", model.logIndex.toString()
            )
            val trace = LogBypassBean(model.rInfo, "search_result", model.logIndex.toString())
            trace.fillMap(map)
            EventLogger.getInstance().logShow("search_result", "topic_show", null, map)
        }
    }

    /**
     * Returns null when no model is tagged, so a click before any bind does nothing; a tag of
     * another type throws ClassCastException.
     */
    private fun getTaggedModel(view: View, key: Int): TopicModel? {
        return view.getTag(key) as TopicModel?
    }

    override fun a(holder: SearchTopicHolder, model: TopicModel) {
        holder.itemView.setTag(R.id.key_model, model)
        holder.bind(model, keyword)
    }


    override fun a(parent: ViewGroup): SearchTopicHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_search_topic_item, parent, false)
        val holder = SearchTopicHolder(view)
        holder.itemView.setOnClickListener { v ->
            val model = getTaggedModel(v, R.id.key_model)
            if (model != null) {
                val map = CollectionUtils.buildMap(
                        "topic_id", model.topicId,
                        "keyword", keyword,
                        "search_key", keyword + "_" + LogConfig.lastUploadTime,
                        "recommend", 0,
                        "tab", "all",
                        "index", model.logIndex.toString()
                )
                val trace = LogBypassBean(model.rInfo, "search_result", model.logIndex.toString())
                trace.fillMap(map)
                EventLogger.getInstance().logClick("search_result", "search_item_topic", null, map)
                listener.onTopicClick(model)
            }
        }

        return holder

    }

    /**
     * Declared as a fun interface, so callers can pass a lambda that takes the tapped TopicModel.
     */
    fun interface OnTopicClickListener {
        fun onTopicClick(model: TopicModel)
    }

}
