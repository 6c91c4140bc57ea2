/*
 * Shows a horizontal strip of live party items inside one feed row and forwards taps on them to an
 * outer listener. The holder is itself the OnItemClickListener given to LivePartyAdapter2, so a
 * tap comes back to onItemClick, which passes the item's type and roomId on. bind replaces the
 * strip's items with the model's list and redraws it.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.trend.adapter.LivePartyAdapter2
import com.lorrenia.quasato.trend.adapter3.TrendLiveRecommendAdapter
import com.lorrenia.quasato.trend.bean.LivePartyItem
import com.lorrenia.quasato.trend.bean.TrendLiveRecommendViewModel

class LiveRecommendHolder(itemView: View, private val listener: TrendLiveRecommendAdapter.LiveRecommendListener?) : RecyclerView.ViewHolder(itemView), OnItemClickListener {
    override fun onItemClick(view: View, item: Any?, vararg payloads: Any?) {
        // Null items and items of any other type are ignored; with a null listener the call also
        // does nothing.
        if (item == null || item !is LivePartyItem)
            return
        listener?.onLiveItemClick(item.type, item.roomId)
    }

    val mRecyclerView: RecyclerView
        get() = itemView.findViewById(R.id.item_trend_card_list)

    /**
     * Declared before the init block, so it already exists when init attaches it; Kotlin runs
     * initializers and init blocks in textual order.
     */
    private val adapter = LivePartyAdapter2(this, listener)

    private var model: TrendLiveRecommendViewModel? = null

    init {
        mRecyclerView.layoutManager = LinearLayoutManager(itemView.context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        mRecyclerView.adapter = adapter
    }


    fun bind(model: TrendLiveRecommendViewModel) {
        this.model = model
        adapter.setItems(model.livePartyList)
        // The whole list is replaced, so every item is redrawn.
        adapter.notifyDataSetChanged()
    }
}
