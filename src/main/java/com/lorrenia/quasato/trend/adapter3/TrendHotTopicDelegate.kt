/*
 * Builds and binds the hot-topic row. Each row holds a wrapping flexbox list of topics driven by
 * HotTopicAdapter. Tapping a topic routes its actionUrl and sends report params through the
 * optional listener. The row's action text opens the row model's actionUrl through UrlRouter,
 * reading the model from a view tag. bindModel sets that tag, so a tap before binding does
 * nothing. The model's isShow flag keeps onTopicShow to the first bind of each model instance.
 */
package com.lorrenia.quasato.trend.adapter3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.quavarex.lego.d_2
import com.lorrenia.common.view.decoration.SpaceItemDecoration2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.AdapterCallbacks.AdapterItemClickListener
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.trend.adapter.HotTopicAdapter
import com.lorrenia.quasato.trend.bean.TrendHotTopicViewModel
import com.lorrenia.quasato.trend.holder.TrendHotTopicHolder

internal class TrendHotTopicDelegate(
    private val listener: TrendHotTopicListener? = null
) : d_2<TrendHotTopicViewModel, TrendHotTopicHolder>() {
    override fun a(p: ViewGroup): TrendHotTopicHolder = createHolder(p)

    override fun a(p: TrendHotTopicHolder, item: TrendHotTopicViewModel) = bindModel(p, item)

    fun getListener() = listener

    fun createHolder(parent: ViewGroup): TrendHotTopicHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_hot_topic_list, parent, false)
        return TrendHotTopicHolder(view, listener).apply {
            recyclerView.layoutManager = FlexboxLayoutManager(itemView.context, FlexDirection.ROW, FlexWrap.WRAP)
            recyclerView.addItemDecoration(SpaceItemDecoration2(itemView.context.resources.getDimensionPixelSize(R.dimen.margin_normal_8)))
            adapter = HotTopicAdapter(itemView.context, object : AdapterItemClickListener {
                override fun onItemClick(data: MutableList<Any>, position: Int) {
                    // A data entry that is not a TopicModel becomes null, so onTopicClick gets a
                    // null url and the report carries a null topic_id instead of throwing.
                    val model = data[position] as? TopicModel
                    listener?.onTopicClick(itemView.context, model?.actionUrl)
                    listener?.onTopicReport(buildReportParams(this@apply, model))
                }
            })
            recyclerView.adapter = adapter
            txtAction.setOnClickListener {
                it.getTagModel<TrendHotTopicViewModel>(R.id.key_model)?.let { model ->
                    UrlRouter.openUrl(it.context, model.actionUrl)
                }
            }
        }
    }

    /**
     * Both index fields take the holder's current adapterPosition, which is
     * RecyclerView.NO_POSITION (-1) once the row is no longer bound to a position.
     */
    private fun buildReportParams(holder: TrendHotTopicHolder, model: TopicModel?): Map<String, Any?> {
        val params = ArrayMap<String, Any?>()
        with(params) {
            // item 的第几行，数从0开始
            this["index"] = holder.adapterPosition
            // 数据源位置
            this["data_source_index"] = holder.adapterPosition
            this["container_type"] = "topic_list"
            this["topic_id"] = model?.topicId
        }
        return params
    }

    fun bindModel(holder: TrendHotTopicHolder, model: TrendHotTopicViewModel) {
        holder.txtAction.setTag(R.id.key_model, model)
        holder.bind(model)
        // The flag lives on the model rather than the holder, so rebinding the same model after
        // scrolling does not report again, while a new model instance reports once more.
        if (!model.isShow) {
            model.isShow = true
            // 曝光
            listener?.onTopicShow(model.containerType, model.id)
        }
    }

    /**
     * Because M is reified, the cast is checked: a missing tag or a tag of another type yields
     * null and the click is ignored.
     */
    private inline fun <reified M> View.getTagModel(pos: Int): M? {
        return getTag(pos) as? M
    }

    interface TrendHotTopicListener {
        fun onTopicClick(context: Context, actionUrl: String?)
        fun onTopicShow(topicModelContainerType: String, topicId: String)
        fun onTopicReport(params: Map<String, Any?>)
    }
}
