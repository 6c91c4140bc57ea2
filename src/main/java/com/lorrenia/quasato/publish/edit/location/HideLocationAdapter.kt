/*
 * Renders plain text rows whose selected state shows as an accent text color plus a visible check
 * icon. Row clicks go to the shared click listener with the row's position and its model. The
 * model is stored in the view's tag during binding, so the click handler always reads whatever
 * model was last bound to that recycled view.
 */
package com.lorrenia.quasato.publish.edit.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.quasato.R

class HideLocationAdapter(private val listener: UpdateRecordLocationAdapter.OnItemClickListener) :
    d_2<HideLocationAdapter.HideLocationHolder, HideLocationAdapter.HideLocationModel>() {
    override fun a(holder: HideLocationHolder, model: HideLocationModel) {
        bindItem(holder, model)
    }

    override fun a(parent: ViewGroup): HideLocationHolder {
        return createHolder(parent)
    }

    private fun createHolder(parent: ViewGroup): HideLocationHolder {
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // the RecyclerView.
        val holder = HideLocationHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_update_recording_hide_location, null)
        )
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the holder is created, because
            // the holder is reused for different rows.
            listener.onItemClick(holder.adapterPosition, holder.itemView.tag)
        }
        return holder
    }

    private fun bindItem(holder: HideLocationHolder, model: HideLocationModel) {
        holder.itemView.tag = model
        holder.mTvContent.text = model.text
        if (model.selected) {
            holder.mTvContent.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
            holder.mIvSelected.visibility = View.VISIBLE
        } else {
            holder.mTvContent.setTextColor(holder.mDefaultTextColors)
            holder.mIvSelected.visibility = View.GONE
        }
    }

    class HideLocationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIvSelected by bindView<ImageView>(R.id.iv_selected)
        val mTvContent by bindView<TextView>(R.id.tv_content)
        /**
         * Captured once at construction, before any binding recolors the text, so an unselected
         * row goes back to the layout's own colors even after the view showed a selected item.
         */
        val mDefaultTextColors = mTvContent.textColors
    }

    class HideLocationModel(@JvmField var text: String) {
        @JvmField
        var selected: Boolean = false
    }
}
