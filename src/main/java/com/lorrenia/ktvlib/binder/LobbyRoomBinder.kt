/*
 * Binds RoomBean entries to lobby room cards in a multitype RecyclerView list. onCreateViewHolder
 * inflates the card and wires click and long-click listeners that read the holder's room field
 * when the event happens. bindItem stores the bean in that field, then loads the cover, border,
 * guardian avatar, mission badge and level icon through ImageLoader2. Holders are recycled, so
 * bindItem resets each optional view's visibility on every call. The level icon arrives
 * asynchronously through LevelImageTarget, which ignores results for a holder that has been
 * rebound in the meantime.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.ItemLongClickListener
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.RoomBean

open class LobbyRoomBinder<VH : LobbyRoomBinder.RoomViewHolder> @JvmOverloads constructor(
    private val context: Context,
    protected val clickListener: OnItemClickListener?,
    protected val longClickListener: ItemLongClickListener? = null
) : ItemViewBinder<RoomBean, VH>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH {
        val view = inflater.inflate(R.layout.item_ktv_lobby_room, parent, false)
        val holder = RoomViewHolder(view)
        // Listeners read holder.room at click time rather than capturing a bean, so they follow
        // whichever item the recycled holder currently shows.
        holder.itemView.setOnClickListener {
            clickListener?.onItemClick(it, holder.room)
        }
        holder.itemView.setOnLongClickListener {
            // Without a long-click listener the handler returns false, leaving the long press
            // unconsumed.
            return@setOnLongClickListener longClickListener?.onItemLongClick(view, holder.room)
                    ?: false
        }
        return holder as VH
    }

    /**
     * Thumbnail request built once per binder: the placeholder cover with the same 4dp rounded
     * corners, shown while each real cover loads.
     */
    private val drawableRequest = ImageLoader2.with(context)
        .load(R.drawable.place_holder_ktv_room_cover)
        .transform(RoundedCorners(DensityUtils.dip2px(4f)))

    override fun bindItem(holder: VH, item: RoomBean) {
        // Must be set before LevelImageTarget is created below, since the target snapshots this
        // field to detect rebinding.
        holder.room = item
        ImageLoader2.with(context)
            .load(item.coverImage)
            .transform(RoundedCorners(DensityUtils.dip2px(4f)))
            .thumbnail(drawableRequest)
            .into(holder.cover)

        // The level icon stays hidden until LevelImageTarget delivers it. Hiding it here clears an
        // icon left over from a previously bound room.
        holder.roomLevel.visibility = View.GONE
        //设置封面边框
        holder.border.visibility = View.INVISIBLE
        if (!item.borderImage.isNullOrEmpty()) {
            holder.border.visibility = View.VISIBLE
            ImageLoader2.with(context).load(item.borderImage).into(holder.border)
        }
        val guardian = item.guardian
        // Only the first angel's avatar is shown; the !! is covered by the non-empty check in this
        // condition.
        if (guardian != null && !guardian.angels.isNullOrEmpty()) {
            holder.guardian.visibility = View.VISIBLE
            ImageLoader2.with(context).load(guardian.angels!![0].avatar).dontAnimate()
                .into(holder.avatar)
        } else {
            holder.guardian.visibility = View.INVISIBLE
        }
        //多人连麦模式标志
        holder.roomMultiVoice.visibility = if (item.roomMode == 1) View.VISIBLE else View.GONE
        ImageLoader2.with(context).load(R.drawable.bg_ktv_cover_shadow)
            .transform(RoundedCorners(DensityUtils.dip2px(4f)))
            .into(holder.coverShadow)
        val mission = item.mission
        // The badge shows only when isVisibleAt(1) returns true. A null mission yields null, which
        // fails the == true test.
        if (mission?.isVisibleAt(1) == true) {
            holder.mission.visibility = View.VISIBLE
            ImageLoader2.with(context).load(mission!!.badge).into(holder.mission)
        } else {
            holder.mission.visibility = View.INVISIBLE
        }
        holder.count.text = item.onlineCount.toString()
        holder.order.text = item.singerCount.toString()
        holder.title.text = item.name
        if (!TextUtils.isEmpty(item.currentSongName)) {
            holder.txtSong.visibility = View.VISIBLE
            holder.txtSong.text = item.currentSongName
        } else {
            holder.txtSong.visibility = View.INVISIBLE
        }

        // A level of zero or below starts no request, so the icon stays GONE from the reset above.
        if (item.level > 0) {
            ImageLoader2.with(context).load(item.levelImage)
                .into(LevelImageTarget(holder))
        }
        holder.title.text = "${item.name}"
        // The context must implement LogParamsInterface, or this cast throws. isShowed lives on
        // the bean, so the exposure event fires once per RoomBean instance however often it is
        // rebound.
        if (!item.isShowed) {
            (context as LogParamsInterface).apply {
                EventLogger.getInstance().logEvent(getPageName(), null, getSourceName(), mapOf(
                    Pair("room_id", item.id),
                    Pair("people", item.onlineCount),
                    Pair("queue", item.singerCount)
                ))
            }
            item.isShowed = true
        }
    }

    open class RoomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var room: RoomBean? = null

        val cover: ImageView by bindView(R.id.img_cover)
        val coverShadow: ImageView by bindView(R.id.img_cover_shadow)
        val guardian: View by bindView(R.id.lyt_guardian)
        val avatar: ImageView by bindView(R.id.img_avatar)
        val mission: ImageView by bindView(R.id.img_mission)
        val count: TextView by bindView(R.id.txt_count)
        val order: TextView by bindView(R.id.txt_order)
        val roomLevel: ImageView by bindView(R.id.img_room_level)
        val title: TextView by bindView(R.id.txt_title)

        val border: ImageView by bindView(R.id.img_cover_border)
        val txtSong: TextView by bindView(R.id.txt_song)
        val roomMultiVoice: LinearLayout by bindView(R.id.img_room_multi_voice_mode_ll)
    }

    /**
     * Captures the room bound at request time. onResourceReady compares by identity and drops the
     * drawable if the holder now shows another bean.
     */
    class LevelImageTarget(val holder: RoomViewHolder) : SimpleTarget<Drawable>() {
        private val room = holder.room

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (holder.room !== room) return
            // The icon gets square bounds of 1.4 times the title text size, e.g. 20px text gives
            // 28x28.
            val size = (1.4 * holder.title.textSize).toInt()
            resource.setBounds(0, 0, size, size)
            holder.roomLevel.setImageDrawable(resource)
            holder.roomLevel.visibility = View.VISIBLE
        }
    }

}
