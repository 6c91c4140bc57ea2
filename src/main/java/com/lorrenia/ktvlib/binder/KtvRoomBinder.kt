/*
 * Binds RoomBean items into RecyclerView rows with cover, optional border, counts, level badge,
 * index and lock icon. onCreateViewHolder wires click handlers that read the holder's room field,
 * and onBindViewHolder sets that field first, so the handlers and the asynchronous level-badge
 * target both see the item currently bound. Binding also logs a one-time exposure event per
 * RoomBean, using page and source names taken from the context.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.ItemLongClickListener
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.RoomBean

open class KtvRoomBinder<VH : KtvRoomBinder.RoomViewHolder>(private val context: Context, protected val clickListener: OnItemClickListener?, protected val longClickListener: ItemLongClickListener?) : ItemViewBinder<RoomBean, VH>() {

    /**
     * Built once per binder and reused as the thumbnail for every cover load, so a 4dp-rounded
     * placeholder shows until the 8dp-rounded cover arrives.
     */
    private val coverRequest = ImageLoader2.with(context)
        .load(R.drawable.ic_party_feed_item_place_holder)
        .transform(RoundedCorners(DensityUtils.dip2px(4f)))

    @LayoutRes
    open fun getLayoutRes(): Int = R.layout.item_ktv_room

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH {
        val itemView = inflater.inflate(getLayoutRes(), parent, false)
        val holder = RoomViewHolder(itemView) as VH

        // The handlers read holder.room at click time instead of capturing an item, because the
        // holder is reused; before the first bind room is null and that null is passed on.
        holder.itemView.setOnClickListener {
            clickListener?.onItemClick(itemView, holder.room)
        }
        holder.itemView.setOnLongClickListener {
            // With no long-click listener this returns false, so the long press is not consumed.
            longClickListener?.onItemLongClick(itemView, holder.room) ?: false
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, item: RoomBean) {
        // Set first because RoomLevelTarget captures this value when it is created below.
        holder.room = item
        ImageLoader2.with(context)
                .load(item.coverImage)
                .transform(RoundedCorners(DensityUtils.dip2px(8f)))
                .thumbnail(coverRequest)
                .into(holder.cover)

        // Both views are reset because holders are recycled; otherwise a badge or border from a
        // previously bound room would stay visible on a room without one.
        holder.roomLevel.visibility = View.GONE
        holder.border.visibility = View.INVISIBLE
        val borderImage = item.borderImage
        if (!borderImage.isNullOrEmpty()) {
            holder.border.visibility = View.VISIBLE
            ImageLoader2.with(context)
                    .load(item.borderImage)
                    .into(holder.border)
        }

        holder.count.text = item.onlineCountFormat()
        holder.order.text = item.singerCount.toString()
        holder.title.text = item.name
        if (item.level > 0) {
            ImageLoader2.with(context)
                    .load(item.levelImage)
                    .into(RoomLevelTarget(holder))
        }
        holder.title.text = item.name.toString()
        // The isShowed flag lives on the RoomBean, so the event is logged once per item object
        // however often it is rebound; the context must implement LogParamsInterface or this cast
        // throws.
        if (!item.isShowed) {
            val logSource = context as LogParamsInterface
            val params = mapOf(
                "room_id" to item.id,
                "people" to item.onlineCount,
                "queue" to item.singerCount)
            EventLogger.get().logEvent(logSource.getCurrentPageName(), null, logSource.getSourceName(), params)
            item.isShowed = true
        }
        holder.index.text = item.index.toString()
        holder.roomLock.visibility =
                if (item.roomLock) View.VISIBLE else View.GONE
    }

    class RoomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView by bindView(R.id.img_cover)
        val count: TextView by bindView(R.id.txt_count)
        val order: TextView by bindView(R.id.txt_order)
        val roomLevel: ImageView by bindView(R.id.img_room_level)
        val title: TextView by bindView(R.id.txt_title)
        val border: ImageView by bindView(R.id.img_cover_border)
        val index: TextView by bindView(R.id.txt_index)
        val roomLock: ImageView by bindView(R.id.room_lock_icon)
        var room: RoomBean? = null
    }

    /**
     * 设置房间等级
     */
    private class RoomLevelTarget(private val holder: KtvRoomBinder.RoomViewHolder) : SimpleTarget<Drawable>() {

        /**
         * The item bound when this load started. The holder may be rebound before the load ends.
         */
        private val boundRoom = holder.room

        /**
         * The check is by reference: if the holder was rebound to another RoomBean instance, even
         * one with equal data, the drawable is dropped and the badge keeps whatever the newer bind
         * set.
         */
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (holder.room !== boundRoom) return
            holder.roomLevel.background = resource
            holder.roomLevel.visibility = View.VISIBLE
        }
    }

}
