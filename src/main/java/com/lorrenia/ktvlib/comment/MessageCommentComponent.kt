/*
 * Renders selectable comment rows and keeps their selection state. The overridden a(ViewGroup)
 * inflates a row and attaches the check-limit listener once per holder. a(holder, model) resets
 * the reused row, fills the name and avatar, and chooses between the plain comment view and a
 * bubble-styled guardian view. It also sets the name colour and tail lights. Selection goes
 * through the model stored in the row's R.id.key_model tag: each bind refreshes the tag and the
 * checkbox, and CheckChangedListener writes toggles back to the model. Bubble images load
 * asynchronously, and each holder remembers its newest target so that late results from earlier
 * binds are dropped.
 */
package com.lorrenia.ktvlib.comment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DecodeFormat
import com.quavarex.lego.d_2
import com.lorrenia.common.utils.ninepatch.NinePatchHelper
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.HistoryCallback
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.ktvlib.helper.KtvRoomHelper
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.live.module.effect.EffectManager
import com.lorrenia.quasato.general.comment.ReadMoreTextView
import com.lorrenia.quasato.general.view.InterceptableCheckBox
import com.lorrenia.quasato.general.view.taillight.TailLightView
import com.lorrenia.quasato.online.bean.MessageCommentBean
import com.lorrenia.quasato.online.party.MemberRoleTags
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/**
 * 消息弹幕 Componet
 */
class MessageCommentComponent(private val selectMsgListener: HistoryCallback) : d_2<MessageCommentComponent.MessageCommentHolder, MessageCommentComponent.MessageCommentModel>() {

    /**
     * Per-row state: selected is written by CheckChangedListener and read on every bind, so a
     * row's selection survives view recycling.
     */
    class MessageCommentModel {
        @JvmField
        var selected: Boolean = false
        @JvmField
        var message: MessageCommentBean? = null
    }

    class MessageCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: ViewGroup by bindView(R.id.root_view)
        val civAvatar: BadgeAvatarView by bindView(R.id.civ_avatar)
        val tvName: LinearGradientTextView by bindView(R.id.tv_name)
        val tvComment: ReadMoreTextView by bindView(R.id.tv_comment)
        val tvGuardianComment: TextView by bindView(R.id.tv_guardian_comment)
        val tailLightView: TailLightView by bindView(R.id.tail_light_view)
        val cbCheckBox: InterceptableCheckBox by bindView(R.id.cb_select)
        /**
         * Captured once when the holder is created, so every bind can restore the layout's
         * original guardian text colours after a bubble replaced them with a single colour.
         */
        val guardianTextColors = tvGuardianComment.textColors
        /**
         * Holds the bubble image target started most recently for this row. Load callbacks compare
         * themselves against it and do nothing if it has changed.
         */
        var bubbleTarget: Any? = null
    }

    override fun a(viewGroup: ViewGroup): MessageCommentHolder {
        val rootView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_ktv_message_comment_selectable, viewGroup, false)
        val holder = MessageCommentHolder(rootView)
        // Attached at creation rather than on every bind because the limit listener holds only the
        // callback, not any row data.
        bindCheckLimit(holder.cbCheckBox, selectMsgListener)
        return holder
    }

    override fun a(holder: MessageCommentHolder, model: MessageCommentModel) {
        val comment = model.message
        val userInfo = comment?.userBean
        // Both views receive the same formatted text, and bindBubble leaves only one of them
        // visible.
        holder.tvComment.text = HashTagUtils.formatText(comment?.message, null)
        holder.tvGuardianComment.text = HashTagUtils.formatText(comment?.message, null)

        // Every view property that an earlier bind may have changed is reset here, because holders
        // are reused for other messages. Clearing bubbleTarget makes any load still in flight from
        // the last bind ignore its result.
        holder.tvGuardianComment.setBackgroundResource(R.drawable.bg_guduan_comment)
        holder.tvGuardianComment.setTextColor(holder.guardianTextColors)
        holder.bubbleTarget = null
        holder.tvGuardianComment.visibility = View.GONE
        holder.tvComment.setTextColor(ResourceUtils.getColor(R.color.st_light_black))
        holder.tvComment.setBackgroundResource(R.drawable.bg_party_room_ktv_comment)
        if (userInfo != null) {
            holder.tvName.text = userInfo.nickName
            // Missing verified info falls back to type 0.
            val verifiedType: Int = userInfo.extraBean.verifiedInfo?.verifiedType ?: 0
            // 设置头像
            holder.civAvatar.setAvatar(
                userInfo.profile_image,
                verifiedType,
                KtvRoomHelper.getPendantUrl(userInfo.extraBean),
                KtvRoomHelper.getPendantType(userInfo.extraBean)
            )
        } else {
            // Without user info, only the raw sender name is shown and the view tags are cleared.
            holder.tvName.text = comment?.fromUserName
            holder.civAvatar.tag = null
            holder.tvName.tag = null
            holder.rootView.tag = null
        }
        // 设置气泡/name色/tailLights
        bindBubble(userInfo, holder)
        bindNameColor(userInfo, holder)
        bindTailLights(userInfo, holder)

        // Runs last, so the change listener is attached only after the checkbox shows this model's
        // state.
        bindCheckChange(holder.itemView, holder.cbCheckBox, model, selectMsgListener)
    }

    private fun bindTailLights(info: UserInfo?, holder: MessageCommentHolder) {
        // A null user clears the tail lights, so a recycled row shows none from its previous
        // message.
        info?.let { holder.tailLightView.setTailLights(MemberRoleTags.getUserTailLights(info)) }
            ?: holder.tailLightView.setTailLights(null)
    }

    private fun bindNameColor(info: UserInfo?, holder: MessageCommentHolder) {
        holder.tvName.hasColorAnimation = false
        // The base colour is pink for any vipLevel above 0 and light black otherwise, including
        // when the user is null. The gradient animation turns on only when a name-high effect with
        // both colours is found.
        holder.tvName.setTextColor(ResourceUtils.getColor(if ((info?.vipLevel ?: 0) > 0) R.color.st_pink else R.color.st_light_black))
        info?.run {
            if (!TextUtils.isEmpty(extraBean.nameHighId)) {
                EffectManager.getInstance().findNameHigh(extraBean.nameHighId)?.run {
                    if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(highlightColor)) {
                        val baseColor = Color.parseColor(color)
                        val lightColor = Color.parseColor(highlightColor)
                        holder.tvName.baseColor = baseColor
                        holder.tvName.lightColor = lightColor
                        holder.tvName.hasColorAnimation = true
                    }
                }
            }
        }
    }

    private fun bindBubble(userInfo: UserInfo?, holder: MessageCommentHolder) {
        // True only when a user is present and their uid, as a string, equals the room data's
        // userId. A null user yields null, which the == true check turns into false.
        val showAllGuardianBubble = userInfo?.let { RoomManager.getRoomData().userId == it.uid.toString() } == true
        // False for a null user. Otherwise it is true for the room user or for anyone with a
        // non-empty bubbleInfoId.
        val notEmptyBubble = userInfo?.let { showAllGuardianBubble || !TextUtils.isEmpty(userInfo.extraBean.bubbleInfoId) } == true
        if (!notEmptyBubble) {
            setGuardianVisible(holder, false)
            return
        }
        // The room user keeps the default guardian background and colours set at the start of
        // a(holder, model).
        if (showAllGuardianBubble) {
            setGuardianVisible(holder, true)
            return
        }
        val effectId = userInfo?.extraBean?.bubbleInfoId ?: ""
        // An unknown effect id, or an effect with an empty image, falls back to the plain comment
        // view.
        val bubbleBean = EffectManager.getInstance().findBubble(effectId) ?: run {
            setGuardianVisible(holder, false)
            return
        }
        if (TextUtils.isEmpty(bubbleBean.img)) {
            setGuardianVisible(holder, false)
            return
        }
        // The plain view is hidden and the guardian view is still GONE from the reset, so neither
        // shows while the image loads. onResourceReady shows the guardian view, and onLoadFailed
        // restores the plain one.
        holder.tvComment.let { it.visibility = View.GONE }
        ImageLoader2.with(App.INSTANCE)
            .asBitmap()
            .load(bubbleBean.img)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                init {
                    // Registered as the holder's current target while the target object is being
                    // constructed, before into() starts the load.
                    holder.bubbleTarget = this
                }

                override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                    // A later bind has replaced this target, so the bitmap belongs to an older
                    // message and is discarded.
                    if (holder.bubbleTarget !== this) return
                    val background = NinePatchHelper.createDrawable(App.INSTANCE, resource, null)
                    holder.tvGuardianComment.background = background
                    holder.tvGuardianComment.visibility = View.VISIBLE
                    // Falls back to comment_noble_text when the bubble's colour string cannot be
                    // parsed.
                    var color: Int = ResourceUtils.getColor(R.color.comment_noble_text)
                    try {
                        color = Color.parseColor(bubbleBean.color)
                    } catch (ignored: Exception) {
                    }
                    holder.tvGuardianComment.setTextColor(color)
                }

                override fun onLoadFailed(drawable: Drawable?) {
                    // A stale failure must not switch views on a row that now shows another
                    // message.
                    if (holder.bubbleTarget !== this) return
                    setGuardianVisible(holder, false)
                }
            })
    }

    /**
     * Makes exactly one of the two comment views visible.
     */
    private fun setGuardianVisible(holder: MessageCommentHolder, visible: Boolean) {
        if (visible) {
            holder.tvComment.let { it.visibility = View.GONE }
            holder.tvGuardianComment.let { it.visibility = View.VISIBLE }
        } else {
            holder.tvComment.let { it.visibility = View.VISIBLE }
            holder.tvGuardianComment.let { it.visibility = View.GONE }
        }
    }

    private fun bindCheckLimit(box: InterceptableCheckBox, listener: HistoryCallback) {
        box.setOnCheckLimitListener(CheckLimitListener(listener))
    }

    private fun bindCheckChange(
        view: View,
        box: InterceptableCheckBox,
        model: MessageCommentModel,
        listener: HistoryCallback
    ) {
        // The model is stored on the item view so that CheckChangedListener, which holds the same
        // view, reads the model from the latest bind.
        view.setTag(R.id.key_model, model)
        // Detached first, so the isChecked writes below are not reported to the callback as user
        // selections.
        box.setOnCheckedChangeListener(null)
        if (model.selected) {
            view.alpha = 1f
            box.isChecked = true
        } else {
            box.isChecked = false
            // An unselected row is dimmed to 0.5 alpha when confirmExit(true) returns false, the
            // same check CheckLimitListener makes before a change. Otherwise it stays at full
            // alpha.
            if (listener.confirmExit(true)) {
                view.alpha = 1f
            } else {
                view.alpha = 0.5f
            }
        }

        // Reattached only after the checkbox matches the model, so only later user toggles reach
        // the callback.
        box.setOnCheckedChangeListener(CheckChangedListener(view, box, listener))
    }
}
