/*
 * Shows family room cards in a list. A NormalRoomModel is built either directly or from a
 * FamilyRoomBean. The bind override first calls RoomAdapter's bind, then loads the cover and level
 * images, fills up to three avatar slots with a count, and sets the title. Each holder sets its
 * item width from the screen width when it is created. The click listener is handed straight to
 * RoomAdapter.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.bindViews
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyRoomBean

class NormalRoomAdapter(onRoomClick: RoomAdapter.OnRoomClickListener) :
    RoomAdapter<NormalRoomAdapter.NormalRoomHolder, NormalRoomAdapter.NormalRoomModel>(onRoomClick) {

    override fun a(parent: ViewGroup): NormalRoomHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_family_home_room_normal, parent, false)
        return NormalRoomHolder(view)
    }

    override fun a(holder: NormalRoomHolder, model: NormalRoomModel) {
        super.a(holder, model)

        ImageLoader2.with(holder.imgCover)
                .load(model.cover)
                .placeholder(R.drawable.ic_party_feed_item_place_holder)
                .into(holder.imgCover)

        ImageLoader2.with(holder.imgLevel)
                .load(model.level)
                .into(holder.imgLevel)

        // With three or more avatars the room's total count is shown instead of the avatar count
        var onlineCount = model.avatars?.size ?: 0
        // For example, 2 avatars show "2" whatever count holds, while 5 avatars with count 40 show
        // 40. If three or more avatars come with a count of 0, the online group is hidden.
        if (onlineCount >= 3) onlineCount = model.count

        // A zero count hides the group with INVISIBLE, so it keeps its space in the layout.
        // SingleRoomAdapter uses GONE here instead.
        if (onlineCount > 0) {
            holder.lytOnline.visibility = View.VISIBLE
            holder.txtCount.text = StringUtils.formatNumber(onlineCount)
            (0 until 3).forEach { i ->
                val avatar = model.avatars?.getOrNull(i)
                // getOrNull returns null past the end of the list, so slots beyond the avatar
                // count are hidden. Every slot is reset on each bind because holders are reused.
                if (avatar.isNullOrEmpty()) {
                    holder.avtAvatars[i].visibility = View.GONE
                } else {
                    holder.avtAvatars[i].visibility = View.VISIBLE
                    holder.avtAvatars[i].load(avatar)
                }
            }
        } else {
            holder.lytOnline.visibility = View.INVISIBLE
        }

        holder.txtTitle.text = model.title
    }

    class NormalRoomHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgCover: ImageView by bindView(R.id.img_cover)
        val imgLevel: ImageView by bindView(R.id.img_level)
        val lytOnline: ViewGroup by bindView(R.id.lyt_online)
        /**
         * There are exactly three views, which matches the 0 until 3 loop in the bind. List order
         * decides which avatar goes in which slot.
         */
        val avtAvatars: List<AvatarView> by bindViews(R.id.avt_avatar0, R.id.avt_avatar1, R.id.avt_avatar2)
        val txtCount: TextView by bindView(R.id.txt_count)

        val txtTitle: TextView by bindView(R.id.txt_title)

        init {
            itemView.layoutParams.run {
                // A screen width of 1080 gives items 300 wide, so 3.6 items fit across. This
                // relies on layoutParams being set, which inflating with the parent provides.
                width = (ScreenUtils2.getScreenWidth() / 3.6).toInt()
            }

            avtAvatars.forEach { avatar ->
                avatar.setBorder(R.color.white, 2f)
            }
        }
    }

    class NormalRoomModel(
        val roomId: String,
        val roomDeeplink: String,
        val title: String?,
        val cover: String?,
        val level: String?,
        val avatars: List<String>?,
        val count: Int
    ) : RoomAdapter.RoomModel(roomId, roomDeeplink) {
        /**
         * A missing id or deeplink becomes an empty string. Users with no avatar are dropped, so
         * the avatar list can be shorter than the user list, and count is copied as is.
         */
        constructor(bean: FamilyRoomBean) : this(
            bean.id ?: "",
            bean.deeplink ?: "",
            bean.title,
            bean.cover,
            bean.level,
            bean.users?.mapNotNull { it.avatar },
            bean.count
        )
    }
}
