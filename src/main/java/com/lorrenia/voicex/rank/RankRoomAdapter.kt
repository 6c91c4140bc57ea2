/*
 * Lists ranked rooms one row per RankRoomModel and logs analytics for them. Each bind hands the
 * rank and room to the holder and logs a "rank_item" impression, so a row logs again every time it
 * is bound. The holder keeps the bound room so its click listener can open that room's deep link
 * and log a click under the same page and source names.
 */
package com.lorrenia.voicex.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.d_2
import com.lorrenia.common.view.RoomStateLabelView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RankRoomBean

class RankRoomAdapter(val pageName: String?, val sourceName: String?) : d_2<RankRoomAdapter.RankRoomViewHolder, RankRoomAdapter.RankRoomModel>() {
    override fun a(viewHolder: RankRoomViewHolder, model: RankRoomModel) {
        viewHolder.bindRoom(model.rank, model.data)
        EventLogger.getInstance().logImpression(pageName, "rank_item", sourceName, null)
    }

    override fun a(viewGroup: ViewGroup): RankRoomViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_rank_room_common, viewGroup, false)
        return RankRoomViewHolder(view)
    }


    /**
     * Declared inner so the click listener can read the adapter's pageName and sourceName.
     */
    inner class RankRoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val indexView = itemView.findViewById<TextView>(R.id.tv_index)
        private val coverView = itemView.findViewById<ImageView>(R.id.iv_cover)
        private val nameView = itemView.findViewById<TextView>(R.id.tv_name)
        private val goldView = itemView.findViewById<TextView>(R.id.tv_gold)
        private val stateLabelView = itemView.findViewById<RoomStateLabelView>(R.id.room_state_label_view)

        private var roomBean: RankRoomBean? = null

        init {
            itemView.setOnClickListener {
                // A click before the first bind finds roomBean null and does nothing.
                roomBean?.let { roomBean ->
                    UrlRouter.openUrlForResult(itemView.context, DeepLinks.BUILDER.getRoomUrl(roomBean.roomId.toString()))
                    EventLogger.getInstance().logClick(pageName, "rank_item", sourceName, null)
                }
            }
        }

        fun bindRoom(i: Int, data: RankRoomBean) {
            this.roomBean = data
            // Shows the rank exactly as the model gives it; no offset is added here.
            indexView.text = i.toString()
            nameView.text = data.roomName
            goldView.text = data.gold

            ImageLoader2.with(itemView.context)
                    .load(data.cover)
                    .transform(RoundedCorners(DensityUtils.dpToPx(4F)))
                    .into(coverView)

            // A true roomStatus shows the label in its "ktv" state; otherwise the label is hidden,
            // which also clears it on a reused row.
            if (data.roomStatus) {
                stateLabelView.updateState("ktv", false)
            } else {
                stateLabelView.hide()
            }

        }

    }

    /**
     * rank is the number shown in tv_index; data is also kept by the holder for clicks.
     */
    class RankRoomModel(@JvmField var rank: Int, @JvmField var data: RankRoomBean)
}
