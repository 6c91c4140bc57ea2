/*
 * Shows the live rooms of a group as rows with a round avatar, a stage name and an online count.
 * Clicking a row hands that room's userId to the OnRoomClickListener given at construction. Each
 * GroupLiveModel2 wraps one GroupLiveItemMdel, and bindItem reads every displayed value from it.
 */
package com.lorrenia.chatlib.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.quavarex.lego.d_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.GroupLiveItemMdel
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.glidesdk.ImageLoader2

class GroupLiveAdapter(val onRoomClick: GroupLiveAdapter.OnRoomClickListener) : d_2<GroupLiveAdapter.GroupLiveViewHolder, GroupLiveAdapter.GroupLiveModel2>() {

    override fun a(parent: ViewGroup): GroupLiveViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: GroupLiveViewHolder, model: GroupLiveModel2) {
        bindItem(holder, model)
    }

    private fun createHolder(parent: ViewGroup): GroupLiveViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_chat_group_live_item, parent, false)
        return GroupLiveViewHolder(view)
    }

    private fun bindItem(holder: GroupLiveViewHolder, model: GroupLiveModel2) {
        val ctx = holder.itemView.context
        // Loads through the row's own context, and CircleCrop makes the cover round.
        ImageLoader2.with(ctx).load(model.item.avatar).transform(CircleCrop()).into(holder.imgCover)
        holder.tvName.text = model.item.stageName
        // The count is turned into a string and inserted into the online-count resource text.
        holder.tvOnLineCount.text = ResourceUtils.getString(R.string.chatlib_group_live_dialog_online,
                (model.item.onLineCount.toString()))
        // Replaced on every bind so the lambda captures the current model, and a recycled row
        // reports the userId of the item it now shows.
        holder.itemView.setOnClickListener {
            onRoomClick.onUserClick(model.item.userId)
        }
    }


    class GroupLiveViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgCover: ImageView by bindView(R.id.img_cover)
        val tvName: TextView by bindView(R.id.txt_name)
        val tvOnLineCount: TextView by bindView(R.id.online_count)
    }

    class GroupLiveModel2(liveModel: GroupLiveItemMdel) {
        @JvmField
        var item: GroupLiveItemMdel = liveModel
    }

    interface OnRoomClickListener {
        fun onUserClick(userId: String?)
    }
}
