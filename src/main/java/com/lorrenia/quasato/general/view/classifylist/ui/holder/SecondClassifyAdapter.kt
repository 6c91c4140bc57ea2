/*
 * Shows one second-level category as a name label with a "new" badge, and reports the category's
 * id when it is tapped. createViewHolder only inflates the item layout. bindItem sets the name,
 * the style's selected or normal colors, the badge visibility and the click handler from the model
 * on every bind. Because of this, a recycled holder keeps nothing from the item it showed before.
 */
package com.lorrenia.quasato.general.view.classifylist.ui.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.view.classifylist.ui.ClassifyViewStyleModel

class SecondClassifyAdapter(private val style:ClassifyViewStyleModel) : d_2() {

    var listener: ItemClickListener? = null

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, model: Any) {
        // Unchecked casts: a holder or model of any other type throws ClassCastException.
        bindItem(holder as SecondClassifyViewHolder, model as Model)
    }

    fun bindItem(holder: SecondClassifyViewHolder, model: Model) {
        // A null name shows as an empty label.
        holder.getNameText().text = model.name ?: ""
        // Background and text color follow the same isSelected flag, so the two always switch
        // together.
        holder.getNameText().setBackgroundColor(if (model.isSelected) style.selectedBackgroundColor else style.normalBackgroundColor)
        holder.getNameText().setTextColor(if (model.isSelected) style.selectedTextColor else style.normalTextColor)
        // GONE rather than INVISIBLE, so the badge takes up no space when the item is not new.
        holder.getNewLabel().visibility = if (model.isNew) View.VISIBLE else View.GONE
        // Replaced on every bind and captures this model's id. The listener is read when the tap
        // happens, so a null listener makes the tap do nothing.
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                listener?.onSelected(model.id)
            }
        })
    }

    fun createViewHolder(parent: ViewGroup): SecondClassifyViewHolder {
        return SecondClassifyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_second_classify_item, parent, false))
    }

    data class Model(
            var index: Int = 0,
            var id: Long? = null,
            var name: String? = null,
            var isSelected: Boolean = false,
            var isNew: Boolean = false
    )

    class SecondClassifyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tv_name_view_second_classify_item)
        private val tvNew: TextView = itemView.findViewById(R.id.tv_new_view_second_classify_item)
        fun getNameText(): TextView {
            return tvName
        }

        fun getNewLabel(): TextView {
            return tvNew
        }

    }

    interface ItemClickListener {
        fun onSelected(id: Long?)
    }
}
