/*
 * Binds a friends party lobby entry to a row showing the room name, online and singer counts,
 * stage name, index, rounded cover image, optional border, friend avatar, a room level icon that
 * loads asynchronously, the name color and tail lights. The click and long-click listeners are
 * attached once per holder in onCreateViewHolder and read holder.item, which bindItem sets before
 * anything else, so the callbacks always see the bean bound most recently. Because rows are
 * recycled, bindItem hides the level icon and border on every pass before deciding whether to show
 * them. The level image callback checks that the holder still carries the same bean.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.ItemLongClickListener
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.general.view.taillight.TailLightManager
import com.lorrenia.quasato.general.view.taillight.TailLightView
import com.lorrenia.quasato.ktv.bean.FriendsPartyBean

open class FriendsPartyBinder<VH : FriendsPartyBinder.FriendsPartyViewHolder> @JvmOverloads constructor(
        private val context: Context,
        protected val clickListener: OnItemClickListener?,
        protected val longClickListener: ItemLongClickListener? = null
) : ItemViewBinder<FriendsPartyBean, VH>() {

    /**
     * Built once per binder from the placeholder drawable with 4 dp RoundedCorners, and passed to
     * every cover request in bindItem instead of being rebuilt each time.
     */
    private val requestBuilder = ImageLoader2.with(context)
            .load(R.drawable.ic_party_feed_item_place_holder)
            .b(RoundedCorners(DensityUtils.dip2px(4f)))

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH {
        return FriendsPartyViewHolder(inflater.inflate(R.layout.item_ktv_lobby_friends, parent, false))
                .also { holder ->
                    holder.itemView.setOnClickListener {
                        clickListener?.onItemClick(it, holder.item)
                    }
                    holder.itemView.setOnLongClickListener {
                        // With no long-click listener this returns false, so the long press is not
                        // consumed.
                        longClickListener?.onItemLongClick(it, holder.item) ?: false
                    }
                } as VH
    }

    override fun bindItem(holder: VH, item: FriendsPartyBean) {
        // This must be set before the level image request starts, because its callback compares
        // against it, and the listeners read it on click.
        holder.item = item
        holder.txtRoomName.text = item.name.toString()
        holder.txtCount.text = item.onlineCount.toString()
        holder.txtOrder.text = item.singerCount.toString()
        holder.tvName.text = item.stageName.toString()
        holder.imgRoomLevel.visibility = View.GONE
        // The level icon is reset to GONE and the border to INVISIBLE, so the border keeps its
        // layout space. The border becomes visible again only when borderImage is non-empty.
        holder.border.visibility = View.INVISIBLE
        if (!item.borderImage.isNullOrEmpty()) {
            holder.border.visibility = View.VISIBLE
            ImageLoader2.with(context).load(item.borderImage).into(holder.border)
        }

        ImageLoader2.with(context)
            .load(item.coverImage)
            .b(RoundedCorners(DensityUtils.dip2px(2f)))
            .d(requestBuilder)
            .into(holder.ivProfileImage)

        // Only a verifiedType of 1 or 2 reaches the avatar; any other value, for example 0 or 3,
        // is sent as -1.
        var type = -1
        if (item.vInfo.verifiedType == 1) {
            type = item.vInfo.verifiedType
        } else if (item.vInfo.verifiedType == 2) {
            type = item.vInfo.verifiedType
        }
        // With no friend image, the avatar is loaded with the empty url, so no previous avatar remains.
        holder.civAvatar.load(item.friendProfileImage, type, getPendantUrl(item), getPendantType(item))


        // For a level of 0 or below no request is made, and the icon stays GONE from the reset
        // above.
        if (item.level > 0) {
            ImageLoader2.with(context)
                    .load(item.levelImage)
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                        ) {
                            // An identity check: if the holder was rebound to another bean before
                            // the image arrived, the stale drawable is dropped and does not appear
                            // on the wrong room.
                            if (holder.item !== item) return
                            // Size the level icon relative to the room name text
                            val textSize = holder.txtRoomName.textSize.toDouble()
                            // The icon's square side is 1.8 times the text size in pixels,
                            // truncated: a 20 px text size gives bounds of 0, 0, 36, 36.
                            val size_late = (textSize * 1.8).toInt()
                            resource.setBounds(0, 0, size_late, size_late)
                            holder.imgRoomLevel.setImageDrawable(resource)
                            holder.imgRoomLevel.visibility = View.VISIBLE
                        }
                    })
        }


        item.userNameColorModel
        // The gradient needs both colors to be non-empty. Otherwise the animation is turned off
        // and the text is pink when vipLevel is above 0, or light black when it is not.
        if (!TextUtils.isEmpty(item.userNameColorModel.baseColor) && !TextUtils.isEmpty(item.userNameColorModel.lightColor)) {
            val baseColor = Color.parseColor(item.userNameColorModel.baseColor)
            val lightColor = Color.parseColor(item.userNameColorModel.lightColor)
            holder.tvName.baseColor = baseColor
            holder.tvName.lightColor = lightColor
            holder.tvName.hasColorAnimation = true
        } else {
            holder.tvName.hasColorAnimation = false
            holder.tvName.setTextColor(ResourceUtils.getColor(if (item.vipLevel > 0) R.color.st_pink else R.color.st_light_black))
        }
        // The index comes from the bean itself, not from the adapter position.
        holder.roomIndex.text = item.index.toString()

        // The tail lights are rebuilt on every bind from the VIP level, user level, visible noble
        // image, open anchor level icon, family and tail light entry.
        holder.tailLightView.setTailLights(TailLightManager.buildTailLights(
                item.vipLevel,
                item.userLevel,
                getNobleImage(item),
                getAnchorLevelIcon(item),
                item.family,
                item.tailLightEntry
        ))
    }

    open class FriendsPartyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val civAvatar: BadgeAvatarView by bindView(R.id.civ_avatar)
        val tvOnlineState: TextView by bindView(R.id.tv_online_state)
        val tvName: LinearGradientTextView by bindView(R.id.tv_name)
        val ivProfileImage: ImageView by bindView(R.id.iv_profile_image)
        val txtRoomName: TextView by bindView(R.id.txt_room_name)
        val imgRoomLevel: ImageView by bindView(R.id.img_room_level)
        val txtCount: TextView by bindView(R.id.txt_count)
        val txtOrder: TextView by bindView(R.id.txt_order)
        val border: ImageView by bindView(R.id.img_cover_border)
        val roomIndex: TextView by bindView(R.id.txt_index)
        val tailLightView: TailLightView by bindView(R.id.tail_light_view)

        var item: FriendsPartyBean? = null
    }

    /**
     * Returns the noble image only for a bean that is noble, has isNobleVisiable set and has a
     * non-empty image. A null bean, or any other case, gives an empty string.
     */
    fun getNobleImage(bean: FriendsPartyBean?): String {
        if (bean == null) {
            return ""
        }
        if (bean.isNoble && bean.isNobleVisiable) {
            if (!TextUtils.isEmpty(bean.nobleUserModel.nobleImage)) {
                return bean.nobleUserModel.nobleImage
            }
        }
        return ""
    }

    fun getAnchorLevelIcon(bean: FriendsPartyBean?): String {
        if (bean == null) {
            return ""
        }
        // The icon url is returned only when anchorLevelModel exists and isOpenAnchorLevel is
        // true; otherwise an empty string is returned.
        return if (bean.anchorLevelModel != null && bean.anchorLevelModel.isOpenAnchorLevel) bean.anchorLevelModel.levelIconUrl else ""
    }

    /**
     * Returns an empty string when either the pendant info or its url is null.
     */
    private fun getPendantUrl(bean: FriendsPartyBean): String {
        return if (null != bean.portraitPendantInfo && null != bean.portraitPendantInfo!!.url) bean.portraitPendantInfo!!.url!! else ""
    }

    /**
     * Returns 0 when either the pendant info or its type is null.
     */
    private fun getPendantType(bean: FriendsPartyBean): Int {
        return if (null != bean.portraitPendantInfo && null != bean.portraitPendantInfo!!.type) bean.portraitPendantInfo!!.type!! else 0
    }
}
