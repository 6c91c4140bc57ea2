/*
 * Binds a reward's icon and count into a row inflated from the anchor task reward layout; the two
 * a overrides shown here build the holder and then fill it.
 */
package com.lorrenia.livelib.room.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.quavarex.lego.ItemDelegate

/** A row of a host task chest's rewards: the reward's icon and number. */
class RewardDelegate : ItemDelegate<RewardDelegate.LiveRoomSeatInfo, RewardDelegate.RewardHolder>() {

    /** One reward: its icon and how many. */
    class LiveRoomSeatInfo(val icon: String?, val num: Int)

    class RewardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_reward_icon)
        val num: TextView = itemView.findViewById(R.id.tv_reward_num)
    }

    /**
     * Inflated without attaching to the parent; the holder looks up the icon and count views once.
     */
    override fun a(parent: ViewGroup): RewardHolder =
        RewardHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_item_anchor_task_reward, parent, false))

    override fun a(holder: RewardHolder, model: LiveRoomSeatInfo) {
        ImageLoader2.with(holder.icon).load(model.icon).into(holder.icon)
        // The count fills the stgift_send_quantity format string, so num 5 puts 5 into its
        // placeholder.
        holder.num.text = holder.itemView.context.getString(R.string.stgift_send_quantity, model.num)
    }
}
