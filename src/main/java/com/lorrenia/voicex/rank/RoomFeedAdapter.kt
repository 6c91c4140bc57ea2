/*
 * Binds a PartyFeedRoomBean to a room card showing the cover, border, level image, name, online
 * and queue counts, and a lock icon. The card also shows either a turntable icon or a text label
 * whose nine-patch background is taken only from the image cache. Both `a` overrides work through
 * RoomFeedViewHolder: createHolder builds it and bindRoom fills it, and the second override casts
 * the holder back. A new click listener is set on every bind so the card always reports the room
 * currently shown.
 */
package com.lorrenia.voicex.rank

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quavarex.lego.d_2
import com.lorrenia.common.utils.ninepatch.NinePatchHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean
import com.lorrenia.voicex.fragment.PartyFeedRoomListener

/**
 * The listener may be null, in which case card clicks do nothing.
 */
class RoomFeedAdapter(private val listener: PartyFeedRoomListener?) : d_2<RecyclerView.ViewHolder, PartyFeedRoomBean>() {
    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, item: PartyFeedRoomBean) {
        // The cast throws ClassCastException for any holder not made by createHolder.
        bindRoom((holder as RoomFeedViewHolder), item)
    }

    fun createHolder(viewGroup: ViewGroup): RoomFeedViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_common_room_feed, viewGroup, false)
        return RoomFeedViewHolder(v)
    }

    fun bindRoom(holder: RoomFeedViewHolder, item: PartyFeedRoomBean) {
        holder.coverShadow.visibility = View.VISIBLE

        // The turntable icon wins over the label only when the room is playing the turntable and
        // has a non-empty icon URL. Otherwise bindLabel decides whether the label shows. Both
        // branches set the visibility of both views, so a recycled card does not keep the previous
        // room's state.
        if (item.isPlayingTurntable && !TextUtils.isEmpty(item.turntableIcon)) {
            holder.turntableIcon.visibility = View.VISIBLE
            holder.roomFlagText.visibility = View.GONE
            ImageLoader2.with(holder.itemView.context).load(item.turntableIcon).into(holder.turntableIcon)
        } else {
            holder.turntableIcon.visibility = View.GONE
            bindLabel(item, holder)
        }

        // 边框
        if (TextUtils.isEmpty(item.borderImageUrl)) {
            // With no border URL the border view is hidden.
            holder.borer.visibility = View.GONE
        } else {
            holder.borer.visibility = View.VISIBLE
            ImageLoader2.with(holder.itemView.context)
                    .load(item.borderImageUrl)
                    .placeholder(0)
                    .into(holder.borer)
        }

        // 封面
        if (TextUtils.isEmpty(item.coverImageUrl)) {
            // With no cover URL, a local placeholder drawable is set directly and no load is
            // started.
            holder.roomCover.setImageResource(R.drawable.place_holder_ktv_room_cover)
        } else {
            ImageLoader2.with(holder.itemView.context).load(item.coverImageUrl).placeholder(R.drawable.ic_party_feed_item_place_holder).into(holder.roomCover)
        }

        // 房间等级
        ImageLoader2.with(holder.itemView.context).load(item.levelImageUrl).into(holder.roomLevel)
        // 房间名
        holder.roomName.text = item.roomName
        // The counts are converted to strings explicitly so the numbers are shown as text.
        holder.onlineUsersCount.text = item.onlinePeopleCount.toString()
        holder.voiceQueueCount.text = item.queueCount.toString()
        holder.voiceIcon.setBackgroundResource(R.drawable.ic_party_feed_multi_vocal_queue)
        // The lambda captures this bind's item, so the old listener on a recycled card is
        // replaced.
        holder.itemView.setOnClickListener { listener?.onFeedRoomClick(item) }

        // 房间锁
        holder.roomLock.apply {
            // The lock icon is shown only for locked rooms and is GONE otherwise.
            visibility = if (item.roomLock) View.VISIBLE else View.GONE
        }
    }

    /**
     * Fills the flag text and its background image, choosing the mirrored image in right-to-left
     * layouts. An empty label clears the text and hides the view so that recycled cards show no
     * stale label.
     */
    private fun bindLabel(bean: PartyFeedRoomBean, holder: RoomFeedViewHolder) {
        if (!TextUtils.isEmpty(bean.label)) {
            holder.roomFlagText.text = bean.label
            holder.roomFlagText.visibility = View.VISIBLE
            val labelImgMirror = if (ResourceUtils.isRtl()) {
                bean.labelImgMirror
            } else {
                bean.labelImg
            }

            ImageLoader2.with(holder.itemView.context)
                    .asBitmap()
                    .load(labelImgMirror)
                    .onlyRetrieveFromCache(true)
                    .into(object : SimpleTarget<Bitmap>() {

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // the label image is a nine-patch drawn for a fixed density
                            resource.density = 480
                            // The nine-patch drawable built from the bitmap becomes the text
                            // view's background, so it stretches around the label text.
                            val drawable = NinePatchHelper.createDrawable(holder.itemView.context, resource, null)
                            holder.roomFlagText.background = drawable
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            // retry loading the label image in the background and show the default flag meanwhile
                            ImageLoader2.with(holder.itemView.context)
                                    .load(labelImgMirror)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .preload()
                            holder.roomFlagText.setBackgroundResource(R.drawable.ic_party_feed_room_flag_purple)
                        }
                    })
        } else {
            holder.roomFlagText.text = ""
            holder.roomFlagText.visibility = View.GONE
        }
    }

    /**
     * A nested, non-inner class, so the holder holds no reference to the adapter; all binding
     * happens in bindRoom and bindLabel.
     */
    class RoomFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val roomFlagText: TextView by bindView(R.id.room_flag_text)
        val roomCover: ImageView by bindView(R.id.room_cover)
        val roomLevel: ImageView by bindView(R.id.room_level)
        val onlineUsersCount: TextView by bindView(R.id.online_users_count)
        val voiceQueueCount: TextView by bindView(R.id.party_room_voice_queue)
        val roomName: TextView by bindView(R.id.room_name)
        val borer: ImageView by bindView(R.id.room_border)
        val coverShadow: View by bindView(R.id.cover_shadow)
        val voiceIcon: View by bindView(R.id.party_room_voice_icon)
        val roomCard: View by bindView(R.id.room_card)
        val turntableIcon: ImageView by bindView(R.id.turntable_icon)
        val roomLock: ImageView by bindView(R.id.room_lock_icon)
    }
}
