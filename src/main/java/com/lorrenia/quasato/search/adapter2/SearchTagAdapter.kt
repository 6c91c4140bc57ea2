/*
 * Shows tag results in search and logs a one-time show event per tag. bindView handles only
 * logging: it returns at once when the tag's isShow flag is set. Otherwise it checks the row's
 * window position against ScreenUtils2's visible bounds and, on a match, sets isShow and logs
 * tag_show. The a overload that takes a holder and a model binds model.value, and holder creation
 * passes the keyword and fixed page labels to SearchTagHolder.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.SearchTagHolder
import com.lorrenia.quasato.search.model.SearchTagModel

class SearchTagAdapter(private var keyword: String?) : TraceComponent<SearchTagHolder, SearchTagModel>() {
    override fun bindView(holder: SearchTagHolder, model: SearchTagModel) {
        val tag = model.value

        val position = holder.adapterPosition
        if (tag.isShow) {
            return
        }
        val loc = IntArray(2)
        holder.itemView.getLocationInWindow(loc)
        val height = holder.itemView.height
        if (loc[1] < ScreenUtils2.visibleTop() || loc[1] + height < ScreenUtils2.visibleBottom()) { // 可以滑动暴露部分和全部的都算
            tag.isShow = true
            // The map goes through LogBypassBean.fillMap, built from rInfo and logIndex, before
            // logging, so anything fillMap writes travels with the event; index here is logIndex
            // itself, not a string.
            val logParamsMap = CollectionUtils.buildMap(
                    "tag_id", tag.id,
                    "keyword", keyword,
                    "search_key", keyword + "_" + LogConfig.lastUploadTime,
                    "recommend", 0,
                    "tab", "tag",
                    "index", tag.logIndex
                )

            val trace = LogBypassBean(tag.rInfo, "search_result", tag.logIndex.toString())
            trace.fillMap(logParamsMap)
            EventLogger.getInstance().logShow("search_result", "tag_show", null, logParamsMap)
        }
    }

    override fun a(holder: SearchTagHolder, model: SearchTagModel) {
        holder.bind(model.value)
    }

    override fun a(parent: ViewGroup): SearchTagHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_tag, parent, false)
        return SearchTagHolder(keyword, view, "search_result", "search_result:all")
    }
}
