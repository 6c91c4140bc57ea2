/*
 * Renders a RoomBean as a feed square in a multitype RecyclerView list. onCreateViewHolder
 * inflates the item and routes click and long click to the listeners with the holder's current
 * room. bindItem stores the item in that holder, loads the rounded cover over a shared
 * placeholder, fills the counters and logs one show event per room. The holder's room field links
 * the two steps, so clicks deliver a room only after bindItem has set it.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.bumptech.glide.RequestBuilder
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.ItemLongClickListener
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.RoomBean

open class RoomFeedBinder<VH : RoomFeedBinder.RoomFeedViewHolder> @JvmOverloads constructor(
        private val context: Context,
        protected val clickListener: OnItemClickListener?,
        protected val longClickListener: ItemLongClickListener? = null) : ItemViewBinder<RoomBean, VH>() {

    /**
     * Built once per binder with 4dp corners and reused as the thumbnail while each 8dp-cornered
     * cover loads.
     */
    private val placeholderRequest: RequestBuilder<Drawable> = ImageLoader2.with(context)
            .load(R.drawable.ic_party_feed_item_place_holder)
            .transform(RoundedCorners(DensityUtils.dip2px(4.toFloat())))

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH {
        val viewGroup = inflater.inflate(R.layout.item_ktv_basic_room_feed_square, parent, false)
        val viewHolder = RoomFeedViewHolder(viewGroup)
        viewHolder.itemView.setOnClickListener {
            // Reads viewHolder.room at click time, so the room currently bound is passed, or null
            // before any bind.
            clickListener?.onItemClick(viewGroup, viewHolder.room)
        }

        viewHolder.itemView.setOnLongClickListener {
            // Without a long-click listener this returns false, leaving the long press unconsumed.
            longClickListener?.onItemLongClick(viewGroup, viewHolder.room) ?: false
        }
        return viewHolder as VH
    }

    override fun bindItem(holder: VH, item: RoomBean) {
        holder.room = item
        ImageLoader2.with(context)
                .load(item.coverImage)
                .transform(RoundedCorners(DensityUtils.dip2px(8.toFloat())))
                .thumbnail(placeholderRequest)
                .into(holder.cover)
        holder.onlineCount.text = item.onlineCountFormat()
        holder.queueCount.text = item.singerCount.toString()
        holder.roomName.text = item.name.toString()

        // The flag lives on the RoomBean itself, so re-binding the same instance after scrolling
        // logs nothing, while a new instance for the same room logs again.
        if (!item.isShowed) {
            // The context must implement LogParamsInterface or this cast throws
            // ClassCastException; the smart cast lets the next call use getCurrentPageName and
            // getSourceName.
            context as LogParamsInterface
            EventLogger.getInstance().show(context.getCurrentPageName(), null, context.getSourceName(), mapOf(
                "room_id" to item.id,
                "people" to item.onlineCount,
                "queue" to item.singerCount
            ))

            item.isShowed = true
        }

        holder.index.text = item.index.toString()
        holder.voiceIcon.setBackgroundResource(R.drawable.ic_party_feed_multi_vocal_queue)
        // GONE removes the lock icon's space entirely when the room is not locked.
        holder.roomLock.visibility = if (item.roomLock) View.VISIBLE else View.GONE
    }

    class RoomFeedViewHolder(viewGroup: View) : RecyclerView.ViewHolder(viewGroup) {
        var room: RoomBean? = null
        val cover: ImageView by bindView(R.id.img_cover)
        val onlineCount: TextView by bindView(R.id.online_users_count)
        val queueCount: TextView by bindView(R.id.party_room_voice_queue)
        val roomLevel: ImageView by bindView(R.id.img_room_level)
        val roomName: TextView by bindView(R.id.room_name)
        val border: ImageView by bindView(R.id.img_cover_border)
        val index: TextView by bindView(R.id.txt_index)
        val voiceIcon: View by bindView(R.id.party_room_voice_icon)
        val roomLock: ImageView by bindView(R.id.room_lock_icon)
    }
}
