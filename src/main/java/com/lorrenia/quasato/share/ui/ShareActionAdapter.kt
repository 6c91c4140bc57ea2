/*
 * Builds rows for a list of share actions: one delegate method inflates a row view and wraps it in
 * a holder, and the other fills in the row's name and forwards taps, with that row's model, to one
 * registered listener.
 */
package com.lorrenia.quasato.share.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class ShareActionAdapter : ItemDelegate<ShareActionAdapter.ShareItemModel, ShareActionAdapter.ItemViewHolder>() {

    /**
     * Holds one listener at a time; until setItemClickListener is called, taps do nothing because
     * of the safe call.
     */
    private var listener: ItemClickListener? = null

    override fun a(parent: ViewGroup): ShareActionAdapter.ItemViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.component_play_detail_item_action, parent,
                false)

        return ItemViewHolder(view)
    }

    override fun a(viewHolder: ShareActionAdapter.ItemViewHolder, model: ShareItemModel) {
        viewHolder.nameText.text = model.name
        // A new click listener is set on every bind, so a recycled holder always reports the model
        // it was last bound to.
        viewHolder.itemRl.setOnClickListener {
            listener?.onItemClick(model)
        }
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    data class ShareItemModel constructor(@JvmField val type: Int, @JvmField val name: String, @JvmField val icon: Int) {
        /**
         * The text lists all three fields under the name Model rather than the class name.
         */
        override fun toString(): String = "Model(type=$type, name=$name, icon=$icon)"
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView by bindView(R.id.item_name)
        val itemRl: View by bindView(R.id.item_rl)
    }

    interface ItemClickListener {
        fun onItemClick(item: ShareItemModel)
    }
}
