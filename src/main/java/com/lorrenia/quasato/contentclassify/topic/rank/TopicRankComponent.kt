/*
 * Renders one numbered row per topic in a ranked list and passes row taps on as that row's Model:
 * the view-creating override installs a click listener that reads the Model stored as the item
 * view's tag, and the binding override stores that tag, fills the name from a string template and
 * colours the rank number by position.
 */
package com.lorrenia.quasato.contentclassify.topic.rank

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class TopicRankComponent(val listener: ItemClickListener? = null) : d_2<TopicRankComponent.ViewHolder, TopicRankComponent.Model>() {

    override fun a(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_topic_rank, parent, false))
                .apply {
                    itemView.setOnClickListener {
                        val tag = it.getTag(R.id.key_model)
                        // Taps that arrive before any model is stored as the tag are ignored.
                        if (tag != null) {
                            listener?.onItemClick(tag as Model)
                        }
                    }
                }
    }

    override fun a(holder: ViewHolder, model: Model) {
        holder.itemView.setTag(R.id.key_model, model)
        holder.topicName.setText(ResourceUtils.getString(R.string.topic_template, model.name))
        val pos = holder.adapterPosition
        // Positions 0 to 2 get pink and the rest get orange; the shown rank is position plus one,
        // so position 0 reads 1.
        when (pos < 3) {
            true -> holder.tvRank.setTextColor(ResourceUtils.getColor(R.color.st_pink))
            false -> holder.tvRank.setTextColor(ResourceUtils.getColor(R.color.st_orange))
        }
        holder.tvRank.setText((pos + 1).toString())
    }


    class Model {
        @JvmField
        var name: String? = null
        @JvmField
        var popNum: Long = 0L
        @JvmField
        var actionUrl: String? = null
        @JvmField
        var topicId: String? = null
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRank: TextView by bindView(R.id.tv_rank)
        val topicName: TextView by bindView(R.id.topic_name)
    }

    interface ItemClickListener {
        fun onItemClick(model: Model)
    }

}
