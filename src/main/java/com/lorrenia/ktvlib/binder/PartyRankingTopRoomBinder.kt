package com.lorrenia.ktvlib.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.feed.PartyRankTopRoomBean

/**
 * A room of the top rooms ranking below its first three: its rank, cover, name and score; a tap
 * hands the room to the listener.
 */
class PartyRankingTopRoomBinder(private val listener: OnItemClickListener?) :
        ItemViewBinder<PartyRankTopRoomBean.RoomData, PartyRankingTopRoomBinder.TopRoomViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TopRoomViewHolder {
        return TopRoomViewHolder(inflater.inflate(R.layout.item_rank_room_common, parent, false))
    }

    override fun bindItem(holder: TopRoomViewHolder, item: PartyRankTopRoomBean.RoomData) {
        val room = item.roomInfo
        // the first row of the list holds the first three rooms
        holder.index.text = (getPosition(holder) + 3).toString()
        holder.name.text = room?.roomName
        holder.score.text = item.rankScore.toString()
        ImageLoader2.with(holder.itemView.context).load(room?.coverImageUrl)
                .placeholder(R.drawable.ic_party_feed_item_place_holder).into(holder.cover)
        holder.itemView.setOnClickListener { listener?.onItemClick(it, room) }
    }

    class TopRoomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val index: TextView = view.findViewById(R.id.tv_index)
        val cover: ImageView = view.findViewById(R.id.iv_cover)
        val name: TextView = view.findViewById(R.id.tv_name)
        val score: TextView = view.findViewById(R.id.tv_gold)
    }
}
