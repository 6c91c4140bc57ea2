package com.lorrenia.baserecord.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.baserecord.R

/**
 * One cell of the filter strip: the filter's icon with a VIP badge and its name; the selected
 * filter's icon is framed. A tap reports the filter's id to the callback.
 */
class RecordFilterItemComponent {

    var callback: FilterAdapterCallback? = null

    /**
     * What a cell shows. The id is the filter type.
     */
    interface Model {
        val id: Int
        val resId: Int
        val name: String?
        val vip: Boolean
        val selected: Boolean
    }

    interface FilterAdapterCallback {
        fun onFilterSelected(id: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon_baserecord_item_filter)
        val vip: View = itemView.findViewById(R.id.tv_vip_baserecord_item_filter)
        val name: TextView = itemView.findViewById(R.id.tv_name_baserecord_item_filter)
    }

    fun createViewHolder(parent: ViewGroup): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.baserecord_item_filter, parent, false))

    fun bind(holder: ViewHolder, model: Model) {
        if (model.resId != 0) {
            holder.icon.setImageResource(model.resId)
        } else {
            holder.icon.setImageDrawable(null)
        }
        holder.icon.isSelected = model.selected
        holder.vip.visibility = if (model.vip) View.VISIBLE else View.GONE
        holder.name.text = model.name
        holder.itemView.setOnClickListener {
            callback?.onFilterSelected(model.id)
        }
    }
}
