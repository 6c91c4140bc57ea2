/*
 * Shows a single text row for an empty live list, with the tip taken from the item's
 * getEmptyTitle.
 */
package com.lorrenia.livelib.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveListEmptyBean
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder

class LiveHallEmptyBinder : ItemViewBinder<LiveListEmptyBean, LiveHallEmptyBinder.EmptyViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EmptyViewHolder {
        val view = inflater.inflate(R.layout.live_hall_item_empty_layout, parent, false)
        return EmptyViewHolder(view)
    }

    /**
     * The tip is written on every bind, so a reused holder never keeps an earlier list's message.
     */
    override fun bindItem(holder: EmptyViewHolder, item: LiveListEmptyBean) {
        holder.setEmptyTip(item.getEmptyTitle())
    }

    class EmptyViewHolder : RecyclerView.ViewHolder {

        /**
         * Resolved through the bindView delegate against the empty_tip view inside the item
         * layout.
         */
        private val tvEmpty: TextView by bindView(R.id.empty_tip)

        constructor(view: View) : super(view)


        fun setEmptyTip(emptyTip: String) {
            tvEmpty.text = emptyTip
        }
    }
}
