/*
 * Turns each PartyFeedRoomBean into a room card in a multitype RecyclerView list, filling in the
 * cover, border, level badge, name, online and queue counts, and either a turntable icon or a text
 * label. Every bind sets each view's visibility and image explicitly, because holders are recycled
 * and would otherwise keep the previous room's state. The label background is loaded as a bitmap
 * into LabelImageTarget and turned into a nine-patch drawable. The holder's tag tells the target
 * whether its result is still wanted. A click passes the item to the optional clickListener, and
 * the onItemClicked hook may log a one-time room event through EventLogger.
 */
package com.lorrenia.ktvlib.binder.partyfeed

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.common.utils.ninepatch.NinePatchHelper
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean

/**
 * queueMode picks the cover shadow and the queue icon, and roomPage is the page name for logged
 * events; with a null clickListener, taps still get a listener that does nothing.
 */
class PartyFeedRoomBinder constructor(
    private val queueMode: Int,
    private val roomPage: String,
    val clickListener: OnItemClickListener?
) : ItemViewBinder<PartyFeedRoomBean, PartyFeedRoomBinder.RoomViewHolder>() {

    /**
     * Put on the card view as its tag and sent with each room event as container_type.
     */
    private val containerType: String = "room_card"

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RoomViewHolder {
        return inflateHolder(inflater, parent)
    }

    override fun bindItem(holder: RoomViewHolder, item: PartyFeedRoomBean) {
        bindRoom(holder, item)
    }

    override fun onItemClicked(holder: RoomViewHolder, item: PartyFeedRoomBean) {
        super.onItemClicked(holder, item)
        // Runs after the base click handling; the bean's logged flag keeps it to one event per
        // bean.
        reportExposure(holder, item)
    }

    protected open fun inflateHolder(inflater: LayoutInflater, parent: ViewGroup): RoomViewHolder {
        val view = inflater.inflate(R.layout.item_party_feed_ktv_room, parent, false)
        return RoomViewHolder(view)
    }

    protected open fun bindRoom(holder: RoomViewHolder, item: PartyFeedRoomBean) {
        // The shadow shows only when queueMode is exactly 1; every other value hides it.
        if (queueMode != 1) {
            holder.coverShadow.visibility = View.GONE
        } else {
            holder.coverShadow.visibility = View.VISIBLE
        }

        holder.roomCard.tag = containerType

        // K歌房标签
        if (item.isPlayingTurntable && !TextUtils.isEmpty(item.turntableIcon)) {
            // The turntable icon takes the label's place only when the room is playing the
            // turntable and has an icon URL; otherwise bindLabel sets the label's visibility
            // itself.
            holder.turntableIcon.visibility = View.VISIBLE
            holder.roomFlagText.visibility = View.GONE
            ImageLoader2.with(holder.itemView.context).load(item.turntableIcon).into(holder.turntableIcon)
        } else {
            holder.turntableIcon.visibility = View.GONE
            bindLabel(item, holder)
        }

        if (TextUtils.isEmpty(item.borderImageUrl)) {
            holder.borer.visibility = View.GONE
        } else {
            holder.borer.visibility = View.VISIBLE
            ImageLoader2
                .with(holder.itemView.context)
                .load(item.borderImageUrl)
                .placeholder(0)
                .into(holder.borer)
        }

        if (TextUtils.isEmpty(item.coverImageUrl)) {
            // Clearing the pending request first keeps a slower load from an earlier bind of this
            // recycled holder from replacing the fallback cover later.
            Glide.with(holder.roomCover).clear(holder.roomCover)
            holder.roomCover.setImageResource(R.drawable.place_holder_ktv_room_cover)
        } else {
            ImageLoader2.with(holder.itemView.context).load(item.coverImageUrl)
                .placeholder(R.drawable.ic_party_feed_item_place_holder).into(holder.roomCover)
        }

        ImageLoader2.with(holder.itemView.context).load(item.levelImageUrl).into(holder.roomLevel)
        holder.roomName.text = item.roomName
        holder.onlineUsersCount.text = item.onlinePeopleCount.toString()
        // A new listener on each bind, so a recycled holder reports the item it shows now, not an
        // earlier one.
        holder.itemView.setOnClickListener {
            clickListener?.onItemClick(holder.itemView, item)
        }
        holder.voiceQueueCount.text = item.queueCount.toString()
        // queueMode 0 gives the single-vocal icon, and any other value, 1 included, gives the
        // multi-vocal icon.
        holder.voiceIcon.setBackgroundResource(
            if (queueMode == 0) R.drawable.ic_party_feed_single_vocal_queue else R.drawable.ic_party_feed_multi_vocal_queue
        )
    }

    /**
     * Logs when the card's top is above the visible top or its bottom is above the visible bottom.
     * For example, with visibleBottom 1800, a card at top 300 and height 200 ends at 500, which is
     * below 1800, so it logs.
     */
    private fun reportExposure(holder: RoomViewHolder, item: PartyFeedRoomBean) {
        if (item.logged) return
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        val itemHeight = holder.itemView.height
        val top = location[1]
        val availableTop = ScreenUtils2.visibleTop()
        val availableBottom = ScreenUtils2.visibleBottom()
        if (top < availableTop || top + itemHeight < availableBottom) {
            // Marked before logging, so later clicks on the same bean return early.
            item.logged = true
            logRoomExposure(item)
        }
    }

    private fun logRoomExposure(bean: PartyFeedRoomBean) {
        EventLogger.getInstance().logEvent(roomPage, "room", "", hashMapOf<String, Any?>(
            "room_id" to bean.roomId,
            "room_index" to bean.index,
            "people" to bean.onlinePeopleCount,
            "container_type" to containerType,
            "index" to bean.posInList
        ).apply {
            // Adds the entries derived from rInfo to the same map that holds the room fields.
            LogBypassBean(bean.rInfo, "room").fillMap(this)
        })
    }

    private fun bindLabel(bean: PartyFeedRoomBean, holder: RoomViewHolder) {
        if (!TextUtils.isEmpty(bean.label)) {
            holder.roomFlagText.text = bean.label
            holder.roomFlagText.visibility = View.VISIBLE
            val img = if (ResourceUtils.isRtl()) bean.labelImgMirror else bean.labelImg
            // The tag records which image URL this holder expects, and LabelImageTarget compares
            // against it before touching the view.
            holder.roomFlagText.tag = img
            // The bitmap skips the memory cache but may still come from disk.
            ImageLoader2.with(holder.itemView.context).asBitmap().load(img).skipMemoryCache(true)
                .into(LabelImageTarget(holder, img))
        } else {
            holder.roomFlagText.text = ""
            holder.roomFlagText.visibility = View.GONE
        }
    }

    /**
     * Holds the holder directly and drops any result whose url no longer matches the label's tag,
     * as when the holder has since been bound to a room with another label image.
     */
    private class LabelImageTarget(
        private val holder: RoomViewHolder,
        val url: String?
    ) : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
        override fun onLoadFailed(drawable: Drawable?) {
            super.onLoadFailed(drawable)
            // The preload runs even for a stale holder, so a later bind can find the image in the
            // disk cache. The purple fallback is applied only if this URL is still current.
            ImageLoader2.with(App.INSTANCE).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).preload()
            if (holder.roomFlagText.tag != url) return
            holder.roomFlagText.setBackgroundResource(R.drawable.ic_party_feed_room_flag_purple)
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            if (holder.roomFlagText.tag != url) return
            // The bitmap's density is fixed before the nine-patch is built, so the drawable's size
            // scales from that density and not from the decoded default.
            resource.density = 480
            val drawable = NinePatchHelper.createNinePatchDrawable(App.INSTANCE, resource, null)
            holder.roomFlagText.background = drawable
        }
    }

    /**
     * Holds the card's views, found by id in the inflated layout.
     */
    class RoomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val roomFlagText by bindView<TextView>(R.id.room_flag_text)
        val roomCover by bindView<ImageView>(R.id.room_cover)
        val roomLevel by bindView<ImageView>(R.id.room_level)
        val onlineUsersCount by bindView<TextView>(R.id.online_users_count)
        val voiceQueueCount by bindView<TextView>(R.id.party_room_voice_queue)
        val roomName by bindView<TextView>(R.id.room_name)
        val borer by bindView<ImageView>(R.id.room_border)
        val coverShadow by bindView<View>(R.id.cover_shadow)
        val voiceIcon by bindView<View>(R.id.party_room_voice_icon)
        val roomCard by bindView<View>(R.id.room_card)
        val turntableIcon by bindView<ImageView>(R.id.turntable_icon)
    }
}
