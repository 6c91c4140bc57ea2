/*
 * Binds a recommended-family card in a RecyclerView from a RecommendModel, which its secondary
 * constructor builds from a FamilyInfoBean. The binding method loads the cover and level images,
 * sets the name, label and member count, fills a remark area, and sets up the join button
 * according to joinState. It then logs an exposure event the first time each model is bound. The
 * remark ViewAnimator shows either child 1 (online avatars and a count) when there is no reason
 * text, or child 0 (reason text with relation avatars). Card clicks, and join clicks in state 1,
 * are logged with a click type and then passed to the RecommendInteraction given to the
 * constructor.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.bindViews
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.view.UserNameView

/**
 * logParams supplies the page and source names for both the exposure and click events, and
 * interaction receives the family id on card and join clicks.
 */
class FamilyRecommendItem(
        private val logParams: LogSource,
        private val interaction: RecommendInteraction
) : ItemDelegate<FamilyRecommendItem.RecommendModel, FamilyRecommendItem.RecommendHolder>() {

    /**
     * The binding code sets exposed to true on the first bind, so each model instance logs its
     * exposure only once, even when it is rebound to a recycled holder.
     */
    class RecommendModel(
            val id: String?,
            val coverUrl: String?,
            val levelIcon: String?,
            val name: String?,
            val onlineCount: Int,
            val totalCount: Int,
            val maxCount: Int,
            val onlineAvatars: List<String?>?,
            val reason: Pair<String?, String?>?,
            var joinState: Int,
            val relationUsers: List<UserModel?>?,
            val familyLabel: FamilyInfoBean.FamilyLabel?,

            var exposed: Boolean = false
    ) {
        /**
         * reason is always a Pair, even when the bean's reason is null; in that case both halves
         * are null. For joinState, being in the family wins over applying, and applying wins over
         * full. Only exact equality counts as full: totalCount 50 with maxCount 50 gives 3, and 49
         * of 50 gives 1.
         */
        constructor(familyInfo: FamilyInfoBean) : this(
                id = familyInfo.id,
                coverUrl = familyInfo.coverUrl,
                levelIcon = familyInfo.level?.icon,
                name = familyInfo.name,
                onlineCount = familyInfo.onlineCount,
                totalCount = familyInfo.totalCount,
                maxCount = familyInfo.maxCount,
                onlineAvatars = familyInfo.onLineUsers?.map { it.avatar },
                reason = Pair(familyInfo.reason?.icon, familyInfo.reason?.text),
                // 0: joined, 1: can join, 2: applying, 3: full
                joinState = if (familyInfo.isInFamily) 0
                else if (familyInfo.isApplying) 2
                else if (familyInfo.totalCount == familyInfo.maxCount) 3
                else 1,
                relationUsers = familyInfo.reason?.relationUsers,
                familyLabel = familyInfo.familyLabel
        )
    }

    override fun a(holder: RecommendHolder, model: RecommendModel) {
        // Applies center-crop and then 4dp rounded corners, shared by the cover and its gray
        // fallback so both have the same shape.
        val transforms = arrayOf<com.bumptech.glide.load.resource.bitmap.BitmapTransformation>(
                com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                com.bumptech.glide.load.resource.bitmap.RoundedCorners(DensityUtils.dip2px(4f)))
        // This gray color request is used as both the error image and the thumbnail, so a missing
        // or failed cover still shows a rounded gray block.
        val placeholderRequest = ImageLoader2.with(holder.imgCover)
                .load(R.color.gray5)
                .transforms(*transforms)
        ImageLoader2.with(holder.imgCover)
                .load(model.coverUrl)
                .placeholder(R.color.gray5)
                .error(placeholderRequest)
                .thumbnail(placeholderRequest)
                .transforms(*transforms)
                .into(holder.imgCover)

        ImageLoader2.with(holder.imgLevel)
                .load(model.levelIcon)
                .into(holder.imgLevel)

        holder.txtTitle.setName(model.name)
        val label = model.familyLabel
        // When familyLabel is null, all three label arguments are passed as null.
        holder.txtTitle.setFamilyLabel(label?.type, label?.icon, label?.deeplink)

        holder.txtMember.text = ResourceUtils.getString(R.string.family_members_count, model.totalCount, model.maxCount)

        // fewer than three avatars: show their count, otherwise the family's online count
        val onlineCount: Int
        // With 2 avatars and onlineCount 15 the count shown is 2; with 5 avatars it is 15. A null
        // avatar list counts as 0.
        val avatarCount = model.onlineAvatars?.size ?: 0
        if (avatarCount >= 3) onlineCount = model.onlineCount
        else onlineCount = avatarCount
        // Reason text takes priority over online avatars. The remark area is hidden only when the
        // reason text is null or empty and the count from above is zero.
        if (model.reason?.second.isNullOrEmpty()) {
            if (onlineCount > 0) {
                bindRelationAvatars(holder, onlineCount, model)
            } else {
                holder.lytRemark.visibility = View.GONE
            }
        } else {
            bindReasonView(model, holder)
        }

        // The states follow the constructor's mapping. A value outside 0..3 leaves the button as
        // it was last bound.
        when (model.joinState) {
            0 -> {
                holder.btJoin.isEnabled = true
                // Here the button is enabled but not clickable, so it shows the enter label in its
                // active look without reacting to taps.
                holder.btJoin.isClickable = false
                holder.btJoin.setText(R.string.family_square_operate_enter)
            }
            1 -> {
                holder.btJoin.isEnabled = true
                holder.btJoin.setText(R.string.join)
                // Click type 1 marks a join-button click in the logged event.
                holder.btJoin.setOnClickListener {
                    trackClick(model.id, 1)
                    interaction.onJoinClick(model.id)
                }
            }
            2 -> {
                holder.btJoin.visibility = View.VISIBLE
                // States 2 and 3 show a disabled button with the applied or full text.
                holder.btJoin.isEnabled = false
                holder.btJoin.setText(R.string.family_home_operate_applied)
            }
            3 -> {
                holder.btJoin.visibility = View.VISIBLE
                holder.btJoin.isEnabled = false
                holder.btJoin.setText(R.string.family_home_operate_full)
            }
        }

        // Click type 2 marks a tap anywhere on the card.
        holder.itemView.setOnClickListener {
            trackClick(model.id, 2)
            interaction.onFamilyClick(model.id)
        }

        // The flag lives on the model rather than the holder, so scrolling back to an
        // already-shown card logs nothing more.
        if (!model.exposed) {
            model.exposed = true
            trackExposure(model.id)
        }
    }

    /**
     * Switches the remark area to child 1. Each of the three avatar slots is hidden when its URL
     * is missing or empty; for example, two avatars leave the third slot hidden.
     */
    private fun bindRelationAvatars(holder: RecommendHolder, onlineCount: Int, model: RecommendModel) {
        holder.lytRemark.visibility = View.VISIBLE
        if (holder.lytRemark.displayedChild != 1) {
            holder.lytRemark.displayedChild = 1
        }
        holder.txtOnline.text = StringUtils.formatNumber(onlineCount)
        repeat(3) {
            val url = model.onlineAvatars?.getOrNull(it)
            if (url.isNullOrEmpty()) {
                holder.avtAvatars[it].visibility = View.GONE
            } else {
                holder.avtAvatars[it].visibility = View.VISIBLE
                holder.avtAvatars[it].loadAvatar(url)
            }
        }
    }

    /**
     * Switches the remark area to child 0 and fills it by one of two paths, chosen by whether
     * relationUsers is null or empty.
     */
    private fun bindReasonView(model: RecommendModel, holder: RecommendHolder) {
        holder.lytRemark.visibility = View.VISIBLE
        if (holder.lytRemark.displayedChild != 0) {
            holder.lytRemark.displayedChild = 0
        }
        val list = model.relationUsers
        val isFriend = list == null || list.size == 0
        if (isFriend) {
            // avtReason and relationShipAvatars[0] are the same view, both bound to avt_reason0.
            // So this path hides only the second slot and drives the first slot through avtReason
            // with the reason icon.
            holder.relationShipAvatars[1].visibility = View.GONE
            val avatar = model.reason?.first
            if(avatar.isNullOrEmpty()){
                holder.avtReason.visibility = View.GONE
            }else{
                holder.avtReason.visibility = View.VISIBLE
                holder.avtReason.loadAvatar(avatar)
            }
            // The reason text is parsed as HTML, and null becomes an empty string.
            holder.txtReason.text = Html.fromHtml(model.reason?.second ?: "")
        } else {
            // Shows up to two relation users' avatars, hiding each slot whose avatar is missing or
            // empty.
            repeat(2) {
                val avatar = list.getOrNull(it)?.avatar
                if (avatar.isNullOrEmpty()) {
                    holder.relationShipAvatars[it].visibility = View.GONE
                } else {
                    holder.relationShipAvatars[it].visibility = View.VISIBLE
                    holder.relationShipAvatars[it].loadAvatar(avatar)
                }
            }
            val name = list.getOrNull(0)?.stageName ?: ""
            // Only the first relation user's stage name is used. StringUtils.cutString shortens it
            // using the small secondary text size, a 100dp width and 20, and the result is merged
            // with the reason text into an HTML string.
            val limitedName = StringUtils.cutString(name, ResourceUtils.getDimension(R.dimen.text_small_secondary), ResourceUtils.dip2px(100), 20)
            val reasonHtml: String = ResourceUtils.getString(R.string.familylib_recommend_friends_reason, limitedName, model.reason?.second)
            holder.txtReason.text = Html.fromHtml(reasonHtml)
        }
    }

    private fun trackExposure(familyId: String?) {
        val cardParam = mapOf(
                "family_id" to familyId
        )
        EventLogger.getInstance().show(logParams.getPageName(), null, logParams.getSourceName(), cardParam)
    }

    /**
     * Callers pass 1 for the join button and 2 for the card.
     */
    private fun trackClick(familyId: String?, clickType: Int) {
        val cardParam = mapOf(
                "family_id" to familyId,
                "click_type" to clickType
        )
        EventLogger.getInstance().click(logParams.getPageName(), null, logParams.getSourceName(), cardParam)
    }

    /**
     * The layout is inflated with attachToRoot false, leaving RecyclerView to attach the item view
     * itself.
     */
    override fun a(parent: ViewGroup): RecommendHolder = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_family_square_recommend, parent, false)
            .let { RecommendHolder(it) }

    class RecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView by bindView<ImageView>(R.id.img_cover)
        val imgLevel: ImageView by bindView<ImageView>(R.id.img_level)
        val txtTitle: UserNameView by bindView<UserNameView>(R.id.txt_title)
        val txtMember: TextView by bindView<TextView>(R.id.txt_member)
        val lytRemark: ViewAnimator by bindView<ViewAnimator>(R.id.lyt_remark)
        /**
         * avtAvatars lists its three views in order, and bindRelationAvatars indexes it by the
         * position of each online avatar.
         */
        val avtAvatars: List<AvatarView> by bindViews<AvatarView>(R.id.avt_avatar0, R.id.avt_avatar1, R.id.avt_avatar2)
        val txtOnline: TextView by bindView<TextView>(R.id.txt_online)
        val avtReason: AvatarView by bindView<AvatarView>(R.id.avt_reason0)
        val txtReason: TextView by bindView<TextView>(R.id.txt_reason)
        val btJoin: Button by bindView<Button>(R.id.btn_join)
        @Suppress("RemoveExplicitTypeArguments")
        val relationShipAvatars: List<AvatarView> by bindViews<AvatarView>(R.id.avt_reason0, R.id.avt_reason1)

        /**
         * Borders are set once per holder, not on every bind. Reading the delegated properties
         * here resolves all the avatar views when the holder is created.
         */
        init {
            avtAvatars.forEach {
                it.setBorder(R.color.white_fa, 2f)
            }
            relationShipAvatars.forEach {
                it.setBorder(R.color.white_fa, 2f)
            }
        }
    }

    /**
     * The family id passed to both callbacks may be null, because it comes straight from
     * RecommendModel.id.
     */
    interface RecommendInteraction {
        fun onFamilyClick(familyId: String?)
        fun onJoinClick(familyId: String?)
    }
}
