/*
 * Binds a room card in a feed list. It loads the rounded cover behind a shared placeholder
 * thumbnail, plus an optional border and a level badge. It also fills the online count, singer
 * count, name and index. Each bean logs one exposure event, and the page and source names come
 * from the context, which must implement LogSource. The view holder's room field links bindItem to
 * the click handlers and to the asynchronous level-badge target. That link lets both act on
 * whichever room is bound at the moment.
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
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.bumptech.glide.RequestBuilder
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.ItemLongClickListener
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.RoomBean

class RoomBinder<VH : RoomBinder.RoomViewHolder>(private val context: Context, protected val listener: OnItemClickListener?, protected val longClickListener: ItemLongClickListener?) : ItemViewBinder<RoomBean, VH>() {

    /**
     * Built once per binder and reused on every bind as the cover's thumbnail, so the placeholder
     * request is not rebuilt for each row.
     */
    private val placeholderRequest: RequestBuilder<Drawable>

    init {
        placeholderRequest = ImageLoader2.with(context)
            .load(R.drawable.ic_party_feed_item_place_holder)
            .transform(RoundedCorners(DensityUtils.dip2px(4f)))
    }

    override fun bindItem(holder: VH, item: RoomBean) {
        holder.room = item
        ImageLoader2.with(context).load(item.coverImage)
            .transform(RoundedCorners(DensityUtils.dip2px(4f)))
            .thumbnail(placeholderRequest)
            .into(holder.cover)

        // Recycled holders may still show the previous room's badge and border, so both are reset
        // first. The badge reappears only when its image arrives.
        holder.roomLevel.visibility = View.GONE
        holder.border.visibility = View.INVISIBLE
        if (!item.borderImage.isNullOrEmpty()) {
            holder.border.visibility = View.VISIBLE
            ImageLoader2.with(context)
                .load(item.borderImage)
                .into(holder.border)
        }

        holder.count.text = item.onlineCount.toString()
        holder.order.text = item.singerCount.toString()
        holder.title.text = item.name
        // Rooms with level 0 or below never load a badge, so it stays GONE.
        if (item.level > 0) {
            ImageLoader2.with(context)
                .load(item.levelImage)
                .into(RoomLevelTarget(holder))
        }
        holder.title.text = item.name.toString()

        // 记录曝光日志
        if (!item.isShowed) {
            // This cast throws ClassCastException unless the binder's context implements
            // LogSource.
            val source = context as LogSource
            val map = mapOf(
                "room_id" to item.id,
                "people" to item.onlineCount,
                "queue" to item.singerCount
            )
            EventLogger.getInstance().logEvent(source.getPageName(), null, source.getSourceName(), map)
            // Marking the bean stops repeat exposures when the same item scrolls back into view,
            // though a fresh bean for the same room will log again.
            item.isShowed = true
        }

        holder.index.text = item.index.toString()
    }

    /**
     * The click handlers read holder.room when they fire, not when they are created, so they
     * always use the room bound at that moment.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH {
        val view = inflater.inflate(R.layout.item_ktv_room_big, parent, false)
        val holder = RoomViewHolder(view)
        holder.itemView.setOnClickListener({
            listener?.onItemClick(view, holder.room)
        })
        holder.itemView.setOnLongClickListener {
            // When there is no long-click listener this returns false, so the long press is not
            // consumed.
            longClickListener?.onItemLongClick(view, holder.room) ?: false
        }
        // The created holder is always a plain RoomViewHolder. The cast to VH is unchecked.
        return holder as VH
    }

    class RoomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView by bindView(R.id.img_cover)
        val count: TextView by bindView(R.id.txt_count)
        val order: TextView by bindView(R.id.txt_order)
        val roomLevel: ImageView by bindView(R.id.img_room_level)
        val title: TextView by bindView(R.id.txt_title)
        val border: ImageView by bindView(R.id.img_cover_border)
        val index: TextView by bindView(R.id.txt_index)
        /**
         * Set by bindItem. It is read by the click handlers and by RoomLevelTarget to tell which
         * room the holder currently shows.
         */
        var room: RoomBean? = null
    }

    /**
     * Records the holder's room at load start. A badge that arrives after the holder has been
     * rebound to another room is dropped.
     */
    class RoomLevelTarget(private val holder: RoomViewHolder) : SimpleTarget<Drawable>() {
        private val room = holder.room

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (holder.room !== room) return
            val textSize = holder.title.textSize
            // The badge is sized relative to the title text. For example, a 20px text size gives
            // 28, so the bounds become 28×28.
            val size = (textSize * 1.4).toInt()
            resource.setBounds(0, 0, size, size)

            holder.roomLevel.setImageDrawable(resource)
            holder.roomLevel.visibility = View.VISIBLE
        }
    }
}
