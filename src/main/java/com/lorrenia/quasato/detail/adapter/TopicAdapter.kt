/*
 * Shows topic entries as rows, each with a name and a start icon picked by type, and passes row
 * taps to an optional listener along with the topic's id and link. The first `a` inflates the row
 * layout into a TopicViewHolder, which finds its name view once. The second `a` fills that holder
 * from a TopicModel2. TopicModel2 compares and hashes by value over all four of its fields.
 */
package com.lorrenia.quasato.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.R

class TopicAdapter : d_2<TopicAdapter.TopicViewHolder, TopicAdapter.TopicModel2>() {

    /**
     * When this is null, taps do nothing; it is read at tap time, so setting it after binding
     * still takes effect.
     */
    var listener : OnTopicClickListener? = null

    override fun a(viewGroup: ViewGroup): TopicViewHolder {

        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.view_video_detail_topic_item, viewGroup, false)

        return TopicViewHolder(view)
    }

    override fun a(viewHolder: TopicViewHolder, model: TopicModel2) {
        viewHolder.tvName.text = model.name ?: ""
        // Type 0 gets the blue topic icon and type 1 the props tag; any other type passes 0, which
        // leaves no start drawable, so a recycled row drops an old icon.
        viewHolder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(when(model.type){
            0 -> R.drawable.icon_topic_blue_bg
            1 -> R.drawable.icon_props_tag
            else -> 0
        },0,0,0)
        // Each bind replaces the click handler, so a recycled row reports the model it currently
        // shows, not an earlier one.
        viewHolder.itemView.setOnClickListener {
            listener?.onTopicClick(model.id, model.linkUrl)
        }

    }

    class TopicModel2(@JvmField var id: Long, @JvmField var name: String?, @JvmField var linkUrl: String?, @JvmField var type: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TopicModel2) return false

            return this.id == other.id && this.name == other.name && this.linkUrl == other.linkUrl && this.type == other.type
        }

        override fun hashCode(): Int {
            var result = this.id.hashCode()
            // Kotlin's hashCode on a nullable value gives 0 for null, so a null name or link does
            // not throw.
            result = 31 * result + this.name.hashCode()
            result = 31 * result + this.linkUrl.hashCode()
            result = 31 * result + this.type
            return result
        }

        override fun toString(): String {
            return "Model(id=$id, name=$name, linkUrl=$linkUrl, type=$type)"
        }
    }

    class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name_view_video_detail_topic_item)
    }

    companion object {}

    interface OnTopicClickListener{
        fun onTopicClick(topicId : Long, topicLink : String?)
    }
}
