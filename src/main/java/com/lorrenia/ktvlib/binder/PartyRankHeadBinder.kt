/*
 * Binds the ranking header row, which shows up to three top rooms in fixed first, second and third
 * slots. bindItem passes the header bean's room list to the view holder, and bindRooms fills the
 * slots in list order. Each slot either shows its room or is hidden. Each shown slot logs an
 * exposure event and gets a click handler that forwards the room info to the optional listener and
 * logs a click event. Both events carry the room id and the 1-based slot index.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.view.PartyTopRoomItemHeadView
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.PartyRankingHeadBean
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean
import com.lorrenia.quasato.ktv.bean.feed.PartyRankTopRoomBean

class PartyRankHeadBinder(val listener: OnItemClickListener?) : ItemViewBinder<PartyRankingHeadBean, PartyRankHeadBinder.PartyRankHeadViewHolder>() {

    private var context: Context? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PartyRankHeadViewHolder {
        // Inflating with a null parent means the layout root's own layout_* attributes are not
        // turned into LayoutParams.
        val root = inflater.inflate(R.layout.party_top_room_rank_head_lay, null)
        context = inflater.context
        return PartyRankHeadViewHolder(root)
    }

    override fun bindItem(holder: PartyRankHeadViewHolder, headBean: PartyRankingHeadBean) {
        holder.bindRooms(headBean.datas)
    }

    inner class PartyRankHeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val firstItem: PartyTopRoomItemHeadView = itemView.findViewById(R.id.rank_first_item)
        private val secondItem: PartyTopRoomItemHeadView = itemView.findViewById(R.id.rank_second_item)
        private val thirdItem: PartyTopRoomItemHeadView = itemView.findViewById(R.id.rank_third_item)

        /**
         * The loop takes the first three rooms in order and ignores the rest; return@forEach acts
         * as a continue. For example, a two-room list fills the first and second slots and leaves
         * the third empty.
         */
        fun bindRooms(datas: List<PartyRankTopRoomBean.RoomData>?) {
            var firstRoom: PartyRankTopRoomBean.RoomData? = null
            var secondRoom: PartyRankTopRoomBean.RoomData? = null
            var thirdRoom: PartyRankTopRoomBean.RoomData? = null
            datas?.forEach {
                if (firstRoom == null) {
                    firstRoom = it
                    return@forEach
                }
                if (secondRoom == null) {
                    secondRoom = it
                    return@forEach
                }
                if (thirdRoom == null) {
                    thirdRoom = it
                }
            }
            // An exposure is logged on every bind, so rebinding the same header logs it again.
            firstRoom?.let { room ->
                logRoomExposure(room, 1)
                firstItem.bindRoom(room, 1)
                firstItem.visibility = View.VISIBLE
                firstItem.setOnClickListener {
                    listener?.onItemClick(it, room.roomInfo)
                    logRoomClick(room, 1)
                }
            } ?: run {
                // Clearing the listener matters for a recycled holder, or a hidden slot would
                // still open the room it showed last. INVISIBLE keeps the slot's space so the
                // other two slots stay in place.
                firstItem.setOnClickListener(null)
                firstItem.visibility = View.INVISIBLE
            }
            secondRoom?.let { room ->
                logRoomExposure(room, 2)
                secondItem.bindRoom(room, 2)
                secondItem.visibility = View.VISIBLE
                secondItem.setOnClickListener {
                    listener?.onItemClick(it, room.roomInfo)
                    logRoomClick(room, 2)
                }
            } ?: run {
                secondItem.setOnClickListener(null)
                secondItem.visibility = View.INVISIBLE
            }
            thirdRoom?.let { room ->
                logRoomExposure(room, 3)
                thirdItem.bindRoom(room, 3)
                thirdItem.visibility = View.VISIBLE
                thirdItem.setOnClickListener {
                    listener?.onItemClick(it, room.roomInfo)
                    logRoomClick(room, 3)
                }
            } ?: run {
                thirdItem.setOnClickListener(null)
                thirdItem.visibility = View.INVISIBLE
            }
        }

        /**
         * Exposures go through logEvent, while clicks go through trackEvent. Both use the same
         * event name and keys.
         */
        private fun logRoomExposure(data: PartyRankTopRoomBean.RoomData, index: Int) {
            val map: MutableMap<String, Any> = HashMap()
            // The id becomes -1 when the room has no info or no id.
            map["room_id"] = data.roomInfo?.roomId ?: -1
            map["index"] = index
            EventLogger.getInstance().logEvent("ranking:toproooms", "room", null, map)
        }

        private fun logRoomClick(data: PartyRankTopRoomBean.RoomData, index: Int) {
            val map: MutableMap<String, Any> = HashMap()
            map["room_id"] = data.roomInfo?.roomId ?: -1
            map["index"] = index
            EventLogger.getInstance().trackEvent("ranking:toproooms", "room", null, map)
        }
    }

}
