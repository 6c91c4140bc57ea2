/*
 * Holds the list given to setData and rebinds every row on each call. Each row's root view is used
 * directly as a TextView showing the host's stage name. A tap posts a LiveRoomRecomendClickEvent
 * carrying that row's live on RxBus.
 */
package com.lorrenia.livelib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.livelib.R
import com.lorrenia.livelib.event.LiveRoomRecomendClickEvent
import com.lorrenia.quasato.live.model.LiveModel

/** The recommended lives beside a live room, each its host's name; a tap asks the room to go there. */
class LiveRecommendAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var lives: List<LiveModel> = emptyList()

    fun setData(lives: List<LiveModel>) {
        this.lives = lives
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = lives.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.live_room_lives_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val live = lives[position]
        (holder.itemView as TextView).text = live.creator?.stageName
        // The listener captures this position's live, so a recycled row gets a new listener on
        // each bind.
        holder.itemView.setOnClickListener { RxBus.getInstance().post(LiveRoomRecomendClickEvent(live)) }
    }
}
