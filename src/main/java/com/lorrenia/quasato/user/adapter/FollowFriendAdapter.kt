/*
 * Binds a RecyclerView list of users with avatar, name styling, reason, role, level, room state
 * and a follow control, and logs exposure and clicks through GuideLogger. createHolder attaches
 * click listeners once per holder, and each one reads the current FriendItem from the clicked
 * view's tag, which bindItem sets on every bind. So a holder must be bound before its clicks mean
 * anything. The item is the only per-row state: its exposed flag and its room's isShow flag are
 * changed during binding, so re-binding the same item object behaves differently from the first
 * bind. Callers supply behaviour through FriendActionListener and RoomActionListener.
 */
package com.lorrenia.quasato.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.annotations.SerializedName
import com.lorrenia.common.view.RoomStateLabelView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.common.view.recyclerview.component.BaseComponent
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.guide.GuideLogger
import com.lorrenia.quasato.user.model.Family
import com.lorrenia.quasato.user.model.NobleUserModel
import com.lorrenia.quasato.user.model.PortraitPendantInfo
import com.lorrenia.quasato.user.model.UserNameColorModel
import com.lorrenia.quasato.user.model.UserRoomModel
import com.lorrenia.quasato.user.model.VerifiedInfoModel
import com.lorrenia.quasato.user.view.UserLevelView
import com.lorrenia.quasato.user.view.UserNameView

class FollowFriendAdapter : BaseComponent<FollowFriendAdapter.FriendViewHolder, FollowFriendAdapter.FriendItem>() {
    
    /**
     * When false, users who are not friends show an arrow instead of the follow button. The
     * current user's own row hides both either way.
     */
    @JvmField
    var showFollowButton = true
    
    private var followEnabled = false
    
    @JvmField
    var clickListener: FriendActionListener? = null
    
    @JvmField
    var roomListener: RoomActionListener? = null
    
    fun setFollowEnabled(followEnabled: Boolean) {
        this.followEnabled = followEnabled
    }
    
    /**
     * Only records exposure; the view content itself is filled in onBindViewHolder.
     */
    override fun bindView(viewHolder: FollowFriendAdapter.FriendViewHolder, item: FollowFriendAdapter.FriendItem) {
        trackExposure(viewHolder, item)
    }
    
    override fun onCreateViewHolder(viewGroup: ViewGroup): FollowFriendAdapter.FriendViewHolder {
        return createHolder(viewGroup)
    }
    
    override fun onBindViewHolder(viewHolder: FollowFriendAdapter.FriendViewHolder, item: FollowFriendAdapter.FriendItem) {
        bindItem(viewHolder, item)
    }
    
    fun createHolder(parent: ViewGroup): FriendViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_follow_friend, parent, false)
        val holder = FollowFriendAdapter.FriendViewHolder(view)
        // The same listeners serve every item this holder later shows, because they read the item
        // from the tag instead of capturing it. adapterPosition is read at click time and can be
        // RecyclerView.NO_POSITION (-1) if the holder is not currently bound.
        holder.itemView.setOnClickListener { v ->
            run {
                val item = v.tag as? FollowFriendAdapter.FriendItem
                if (item != null) {
                    // The click is still logged when userId is null; only the listener call is
                    // skipped.
                    item.userId?.let { clickListener?.onItemClick(it) }
                    val params = ArrayMap<String, Any?>()
                    params["index"] = holder.adapterPosition
                    GuideLogger.logFollowItemClick(item.userId, StateManager.getInstance().getCurrentPage(), StateManager.getInstance().getSource(), item.source, params)
                }
            }
        }
        holder.avatar.setOnClickListener { v ->
            run {
                val item = v.tag as? FollowFriendAdapter.FriendItem
                if (item != null) {
                    item.userId?.let { clickListener?.onItemClick(it) }
                    val params = ArrayMap<String, Any?>()
                    params["index"] = holder.adapterPosition
                    GuideLogger.logFollowItemClick(item.userId, StateManager.getInstance().getCurrentPage(), StateManager.getInstance().getSource(), item.source, params)
                }
            }
        }
        // Room clicks pass nullable room fields straight through, so a tapped label with no room
        // gives nulls to onRoomClick.
        holder.roomStateLabel.setOnClickListener { v ->
            run {
                val item = v.tag as? FollowFriendAdapter.FriendItem ?: return@setOnClickListener
                roomListener?.onRoomClick(item.room?.roomType, item.room?.roomId, item.userId)
            }
        }
        return holder
    }
    
    fun bindItem(holder: FriendViewHolder, item: FriendItem) {
        // These three tags must be set here because the click listeners from createHolder read
        // their item from them.
        holder.itemView.tag = item
        holder.avatar.tag = item
        holder.roomStateLabel.tag = item
        holder.username.setUserName(item.userName ?: "", 0, item.nameLevel)
        // A positive nameLevel switches the name to the common base color; 0 or less uses the
        // primary title color.
        holder.username.setTextColor(if (item.nameLevel > 0) {
            ResourceUtils.getColor(R.color.common_base_color)
        } else {
            ResourceUtils.getColor(R.color.text_title_color_primary)
        })
        // Noble styling needs isNoble and isNobleVisible to be exactly true and a privilege to be
        // present. In every other case the noble image is cleared with an empty string and the
        // color animation is stopped, so a recycled row keeps no noble styling.
        if (item.isNoble == true && item.isNobleVisible == true && item.noblePrivilege != null) {
            if (item.noblePrivilege != null) {
                holder.username.setNobleUserImg(item.noblePrivilege?.nobleImage)
                // The name color animation starts only when both the base and light colors are
                // non-empty. If either is missing the animation is stopped.
                if (!StringUtils.isEmpty(item.nameHigh?.baseColor) && !StringUtils.isEmpty(item.nameHigh?.lightColor)) {
                    holder.username.setNameColors(item.nameHigh?.baseColor, item.nameHigh?.lightColor)
                    holder.username.setColorAnimationStart(true)
                } else {
                    holder.username.setColorAnimationStart(false)
                }
            }
        } else {
            holder.username.setNobleUserImg("")
            holder.username.setColorAnimationStart(false)
        }
        holder.username.setFamilySlogan(item.family)
        if (item.reason.isNullOrEmpty()) {
            holder.reason.visibility = View.GONE
        } else {
            holder.reason.text = item.reason
            holder.reason.visibility = View.VISIBLE
        }
        // A role only shows when hideReason is false, even though hideReason does not affect the
        // reason line above.
        if (!item.hideReason && !item.role.isNullOrEmpty()) {
            holder.txtRole.text = item.role
            holder.txtRole.visibility = View.VISIBLE
        } else {
            holder.txtRole.visibility = View.GONE
        }
        updateFollowButton(holder, item)
        holder.avatar.loadAvatar(item.avatarUrl)
        // The label shows only for a room with a non-empty type whose listener answers exactly
        // false. An answer of true, or null (which includes having no roomListener), hides it.
        if (!item.room?.roomType.isNullOrEmpty()) {
            val isOpen: Boolean? = roomListener?.isRoomOpen(item.room?.roomType, item.room?.roomId)
            if (isOpen == false) {
                holder.roomStateLabel.visibility = View.VISIBLE
                if (item.room != null) {
                    // The second argument is true only on the first bind of this room, because
                    // isShow is set to true right after. For example, a fresh room binds with
                    // true, and scrolling back to it binds with false.
                    holder.roomStateLabel.bindRoomState(item.room!!.roomType, !item.room!!.isShow)
                    item.room!!.isShow = true
                }
            } else {
                holder.roomStateLabel.visibility = View.GONE
            }
        } else {
            holder.roomStateLabel.visibility = View.GONE
        }
        // The level is written into the view only when it will be shown. A level of 0 leaves the
        // old value in place but hides the view.
        holder.userLevelView.visibility = if (item.userLevel > 0) {
            holder.userLevelView.userLevel = item.userLevel
            View.VISIBLE
        } else View.GONE
    }
    
    private fun updateFollowButton(holder: FollowFriendAdapter.FriendViewHolder, item: FollowFriendAdapter.FriendItem) {
        // Rows for the signed-in user never offer follow or the arrow. The "is me" text
        // additionally needs item.isMe.
        if (UserManager.isCurrentUser(item.userId)) {
            holder.btnFollow.visibility = View.GONE
            holder.imgArrow.visibility = View.GONE
            if (item.isMe) {
                holder.txtIsMe.visibility = View.VISIBLE
            } else {
                holder.txtIsMe.visibility = View.GONE
            }
        } else {
            holder.txtIsMe.visibility = View.GONE
            // The style is reset to gray on every bind before the text and clickability are chosen
            // from the item.
            holder.btnFollow.style = QuasaToButton.Style.gray
            styleFollowButton(item, holder.btnFollow)
            // A new listener is made on each bind and captures this item. A null userId is sent to
            // onFollowClick as an empty string.
            holder.btnFollow.listener = object : QuasaToButton.ClickListener {
                override fun onClick(view: View) {
                    val params = ArrayMap<String, Any?>()
                    params["index"] = holder.adapterPosition
                    GuideLogger.logFollowClick(item.userId, StateManager.getInstance().getCurrentPage(), StateManager.getInstance().getSource(), item.source, params)
                    clickListener?.onFollowClick(item.userId ?: "")
                }
            }
            if (!showFollowButton) {
                holder.btnFollow.visibility = if (item.isFriend) View.VISIBLE else View.GONE
                holder.imgArrow.visibility = if (item.isFriend) View.GONE else View.VISIBLE
            } else {
                holder.btnFollow.visibility = View.VISIBLE
                holder.imgArrow.visibility = View.GONE
            }
        }
    }
    
    private fun styleFollowButton(item: FollowFriendAdapter.FriendItem, button: QuasaToButton) {
        // Friend wins over following when both flags are set. Only the plain follow state stays
        // clickable.
        if (item.isFriend) {
            button.setText(ResourceUtils.getString(R.string.user_friends))
            button.setClickAble(false)
            button.setTextColor(ResourceUtils.getColor(R.color.c_FF8153E7))
        } else if (item.isFollowing) {
            // This branch sets no text color, so the color comes from whatever the button already
            // had.
            button.setText(ResourceUtils.getString(R.string.FOLLOWING))
            button.setClickAble(false)
        } else {
            button.setText(ResourceUtils.getString(R.string.FOLLOW))
            button.setClickAble(true)
            button.setTextColor(ResourceUtils.getColor(R.color.c_FF8153E7))
        }
    }
    
    /**
     * The flag lives on the item, not the holder, so each item object is logged once however often
     * it is rebound. A newly built item with the same user is logged again.
     */
    fun trackExposure(holder: FriendViewHolder, item: FriendItem) {
        if (!item.exposed) {
            item.exposed = true
            val params = ArrayMap<String, Any?>()
            params["index"] = holder.adapterPosition
            GuideLogger.logFollowItemShow(item.userId, StateManager.getInstance().getCurrentPage(), StateManager.getInstance().getSource(), item.source, params)
        }
    }
    
    class FriendItem {
        
        @JvmField
        var userId: String? = null
        @JvmField
        var alias: String? = null
        @JvmField
        var userName: String? = null
        @JvmField
        var role: String? = null
        @JvmField
        var hideReason: Boolean = false
        @JvmField
        var isMe: Boolean = false
        @JvmField
        var isFollowing: Boolean = false
        @JvmField
        var isMutual: Boolean = false
        @JvmField
        var verifiedInfo: VerifiedInfoModel? = null
        @JvmField
        var avatarUrl: String? = null
        @JvmField
        var reason: String? = null
        @JvmField
        var nameLevel = 0
        @JvmField
        var userLevel = 0
        @JvmField
        var isFriend = false
        /**
         * Set by trackExposure so the show event fires at most once per item object.
         */
        @JvmField
        var exposed = false
        @JvmField
        var source: String? = null
        @SerializedName("is_noble")
        var isNoble: Boolean? = false
        /** 是否显示贵族特效  */
        @SerializedName("is_noble_visiable")
        var isNobleVisible: Boolean? = false
        /** 贵族特权  */
        @SerializedName("noble_privilege")
        var noblePrivilege: NobleUserModel? = null
        @SerializedName("name_high")
        var nameHigh: UserNameColorModel? = null
        @SerializedName("portrait_pendant_info")
        var portraitPendantInfo: PortraitPendantInfo? = null
        @SerializedName("family")
        var family: Family? = null
        @SerializedName("room")
        var room: UserRoomModel? = null
    }
    
    /**
     * Each view is resolved by id through the bindView delegate.
     */
    class FriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        
        val avatar: AvatarView by bindView(R.id.img_avatar)

        val btnFollow: QuasaToButton by bindView(R.id.btn_follower_follow)

        val username: UserNameView by bindView(R.id.tv_username)

        val reason: TextView by bindView(R.id.tv_tip)

        val txtRole: TextView by bindView(R.id.txt_position)

        val txtIsMe: TextView by bindView(R.id.txt_isme)

        val imgArrow: ImageView by bindView(R.id.img_arrow)

        val userLevelView: UserLevelView by bindView(R.id.user_level)

        val roomStateLabel: RoomStateLabelView by bindView(R.id.cs_room_state_label)

    }

    interface FriendActionListener {
        
        fun onItemClick(userId: String)
        
        fun onFollowClick(userId: String)
    }

    /**
     * isRoomOpen returns a nullable answer, and only an explicit false makes the room label
     * visible.
     */
    interface RoomActionListener {
        
        fun isRoomOpen(roomType: String?, roomId: String?): Boolean?
        
        fun onRoomClick(roomType: String?, roomId: String?, userId: String?)
    }
}
