/*
 * Builds and updates the holder for a placeholder row in the collab list, which shows either an
 * empty block or an error block. createHolder inflates the item layout and wires the retry button
 * to Interaction.onRetryClick. The EmptyViewHolder constructor adjusts the empty block once per
 * inflated view. After that, the EmptyModel's refreshable flag decides which block is visible.
 */
package com.lorrenia.quasato.playdetail.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class CollabEmptyAdapter(
        val interaction: Interaction
) : d_2<CollabEmptyAdapter.EmptyModel, CollabEmptyAdapter.EmptyViewHolder>() {

    /**
     * When refreshable is true, the error block shows and the empty block hides. When it is false,
     * the reverse happens, so exactly one of the two is visible.
     */
    override fun a(holder: EmptyViewHolder, model: EmptyModel) {
        if (model.refreshable) {
            holder.empty.setVisibility(View.GONE)
            holder.error.setVisibility(View.VISIBLE)
        } else {
            holder.empty.setVisibility(View.VISIBLE)
            holder.error.setVisibility(View.GONE)
        }
    }

    override fun a(group: ViewGroup): EmptyViewHolder {
        return createHolder(group)
    }

    fun createHolder(parent: ViewGroup): EmptyViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_playdetail_collab_empty, parent, false)
        val holder = EmptyViewHolder(rootView)
        // The listener is set once per inflated holder, not on each update, and every retry tap
        // goes to the same Interaction.
        holder.retry.setOnClickListener { interaction.onRetryClick() }
        return holder
    }

    class EmptyViewHolder : RecyclerView.ViewHolder {

        val empty by bindView<View>(R.id.lyt_empty)

        val error by bindView<View>(R.id.lyt_error)

        val retry by bindView<Button>(R.id.btn_retry)

        /**
         * Runs once per inflated view. It makes the empty block's background transparent, sets its
         * second message to the collab invite text and hides the ll_nodata_refresh row.
         */
        constructor(itemView: View) : super(itemView) {
            itemView.findViewById<View>(R.id.lyt_empty).setBackgroundResource(R.color.transparent)
            itemView.findViewById<TextView>(R.id.tv_message_2).setText(R.string.play_detail_collab_list_default_invite)
            itemView.findViewById<View>(R.id.ll_nodata_refresh).visibility = View.GONE
        }
    }

    data class EmptyModel(val refreshable: Boolean) {
        override fun toString(): String = "Model(refreshable=$refreshable)"
    }

    interface Interaction {
        fun onRetryClick()
    }
}
