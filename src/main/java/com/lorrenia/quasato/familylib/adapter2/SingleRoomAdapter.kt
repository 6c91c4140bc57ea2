/*
 * Shows a wide family room card. The cover URL is loaded twice: once into a PinballImageView
 * through GhostDrawableTarget, which installs the image and starts it scrolling, and once into the
 * cover ImageView with a placeholder. The bind also sets the level image and title, shows the
 * music text or a default string, and fills up to three avatar slots with a count. Models are
 * built from a FamilyRoomBean or directly, and the bind calls RoomAdapter's bind first.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.bindViews
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familyinterface.view.PinballImageView
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyRoomBean

class SingleRoomAdapter(onRoomClick: RoomAdapter.OnRoomClickListener) :
    RoomAdapter<SingleRoomAdapter.SingleRoomHolder, SingleRoomAdapter.SingleRoomModel>(onRoomClick) {

    override fun a(parent: ViewGroup): SingleRoomHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_family_home_room_single, parent, false)
        return SingleRoomHolder(view)
    }

    override fun a(holder: SingleRoomHolder, model: SingleRoomModel) {
        super.a(holder, model)

        // A custom target is used instead of loading straight into the view, because the ghost
        // view needs its drawable set and scrolling started when the image arrives. dontAnimate
        // keeps Glide from applying a transition.
        ImageLoader2.with(holder.pbiGhost)
                .load(model.cover)
                .dontAnimate()
                .into(GhostDrawableTarget(holder, holder.pbiGhost))

        ImageLoader2.with(holder.imgCover)
                .load(model.cover)
                .placeholder(R.drawable.ic_party_feed_item_place_holder)
                .dontAnimate()
                .into(holder.imgCover)

        ImageLoader2.with(holder.imgLevel)
                .load(model.level)
                .into(holder.imgLevel)

        holder.txtTitle.text = model.title

        // Both branches write the text, so a reused holder never keeps the previous room's music.
        if (model.music.isNullOrEmpty()) {
            holder.txtMusic.text = ResourceUtils.getString(R.string.family_home_rooms_single_music_default)
        } else {
            holder.txtMusic.text = model.music
        }

        // With three or more avatars the room's total count is shown instead of the avatar count
        var onlineCount = model.avatars?.size ?: 0
        // For example, 2 avatars show "2", while 4 avatars with count 25 show 25. A count of 0
        // with three or more avatars hides the group.
        if (onlineCount >= 3) onlineCount = model.count

        if (onlineCount > 0) {
            holder.lytOnline.visibility = View.VISIBLE
            holder.txtCount.text = StringUtils.formatNumber(onlineCount)
            (0 until 3).forEach { i ->
                val avatar = model.avatars?.getOrNull(i)
                // Slots past the end of the list, or holding empty URLs, are hidden, and each bind
                // resets all three slots.
                if (avatar.isNullOrEmpty()) {
                    holder.avtAvatars[i].visibility = View.GONE
                } else {
                    holder.avtAvatars[i].visibility = View.VISIBLE
                    holder.avtAvatars[i].load(avatar)
                }
            }
        } else {
            // GONE removes the group's space from the layout, unlike the INVISIBLE used in
            // NormalRoomAdapter.
            holder.lytOnline.visibility = View.GONE
        }
    }

    class SingleRoomHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This view is filled only through GhostDrawableTarget, never by a direct load into the
         * view.
         */
        val pbiGhost: PinballImageView by bindView(R.id.pbi_ghost)
        val imgCover: ImageView by bindView(R.id.img_cover)
        val imgLevel: ImageView by bindView(R.id.img_level)

        val txtTitle: TextView by bindView(R.id.txt_title)
        val txtMusic: TextView by bindView(R.id.txt_music)

        val lytOnline: ViewGroup by bindView(R.id.lyt_online)
        val avtAvatars: List<AvatarView> by bindViews(R.id.avt_avatar0, R.id.avt_avatar1, R.id.avt_avatar2)
        val txtCount: TextView by bindView(R.id.txt_count)

        /**
         * The border is set once per holder rather than on every bind, since the avatar views are
         * reused.
         */
        init {
            avtAvatars.forEach { avatar ->
                avatar.setBorder(R.color.white, 2f)
            }
        }
    }

    class SingleRoomModel(
        val roomId: String,
        val roomDeeplink: String,
        val title: String?,
        val cover: String?,
        val level: String?,
        val music: String?,
        val avatars: List<String>?,
        val count: Int
    ) : RoomAdapter.RoomModel(roomId, roomDeeplink) {
        /**
         * Like NormalRoomModel, except it also carries music. A missing id or deeplink becomes an
         * empty string, and users without an avatar are dropped.
         */
        constructor(bean: FamilyRoomBean) : this(
            bean.id ?: "",
            bean.deeplink ?: "",
            bean.title,
            bean.cover,
            bean.level,
            bean.music,
            bean.users?.mapNotNull { it.avatar },
            bean.count
        )
    }

    /**
     * Writes to holder.pbiGhost, the same view the bind passes in as this target's view.
     */
    class GhostDrawableTarget(val holder: SingleRoomHolder, view: PinballImageView) : CustomViewTarget<PinballImageView, Drawable>(view) {
        /**
         * Installs the loaded drawable, turns on autoStart, then starts scrolling at once.
         */
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            holder.pbiGhost.drawable = resource
            holder.pbiGhost.autoStart = true
            holder.pbiGhost.startScrolling()
        }

        /**
         * Failure makes no change to the ghost view; clearing replaces its drawable with the placeholder.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            holder.pbiGhost.drawable = placeholder
        }
    }

}
