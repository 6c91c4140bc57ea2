/*
 * Binds a hot-topic card in a RecyclerView: bind stores the model, fills the title and action
 * text, and hides the action label when that text is null or empty. It then passes the recommended
 * topics, or an empty list when absent, to the adapter assigned from outside and triggers a full
 * refresh.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.trend.adapter.HotTopicAdapter
import com.lorrenia.quasato.trend.adapter3.TrendHotTopicDelegate
import com.lorrenia.quasato.trend.bean.TrendHotTopicViewModel

/**
 * 热门话题
 */
class TrendHotTopicHolder(itemView: View, private val listener: TrendHotTopicDelegate.TrendHotTopicListener?) : RecyclerView.ViewHolder(itemView) {

    val txtTitle by bindView<TextView>(R.id.txt_trend_recommend_title)
    val txtAction by bindView<TextView>(R.id.txt_trend_recommend_action)
    val recyclerView by bindView<androidx.recyclerview.widget.RecyclerView>(R.id.item_trend_card_list)
    var adapter: HotTopicAdapter? = null

    private var model: TrendHotTopicViewModel? = null

    fun bind(model: TrendHotTopicViewModel) {
        this.model = model
        txtTitle.text = model.title
        txtAction.text = model.actionText
        txtAction.visibility = if (txtAction.text.isNullOrEmpty()) View.GONE else View.VISIBLE

        //更新列表
        updateTopics(model.recommendList ?: emptyList())
    }

    /**
     * Replaces the adapter's data and then redraws every row. While adapter is still null, both
     * safe calls are skipped and nothing changes.
     */
    private fun updateTopics(list: List<TopicModel>) {
        adapter?.setData(list)
        adapter?.notifyDataSetChanged()
    }

}
