/*
 * Binds a recommended-user row with an avatar, a badged name, a reason and a checkbox, and logs
 * each row's first exposure. The bind override fills the views and reports user taps on the
 * checkbox to the optional listener. bindView sends the show event through GuideLogger once per
 * model, using the model's logged flag and the page names from StateManager.
 */
package com.lorrenia.quasato.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.guide.GuideLogger
import com.lorrenia.quasato.user.model.VerifiedInfoModel
import com.lorrenia.quasato.user.view.UserNameView

class RecommendUserBinder : TraceComponent<RecommendUserBinder.RecommendUserHolder, RecommendUserBinder.RecommendUserModel>() {

    /**
     * Read when a checkbox changes, so a listener set after binding still receives later taps;
     * while it is null, taps are dropped.
     */
    @JvmField
    var listener: RecommendUserListener? = null

    override fun a(holder: RecommendUserHolder, model: RecommendUserModel) {
        holder.imgAvatar.setVerifiedType(model.verifiedInfo?.verifiedType)
        holder.imgAvatar.loadAvatar(model.avatarUrl)
        // A null userName is shown as an empty name.
        holder.tvStageName.setUserName(model.userName ?: "", model.badgeType, model.badgeLevel)
        // Any positive badge level picks the base color: level 2 uses common_base_color and level
        // 0 uses text_title_color_primary.
        holder.tvStageName.setTextColor(
            if (model.badgeLevel > 0) ResourceUtils.safeColor(R.color.common_base_color)
            else ResourceUtils.safeColor(R.color.text_title_color_primary)
        )
        holder.tvReason.text = model.reason
        // Set before the new listener is attached. Any listener left from an earlier bind sees
        // this change with isPressed false, so the change is not reported.
        holder.checkbox.isChecked = model.checked
        // Replaced on every bind so that a recycled holder reports its current model.
        // model.checked itself is not updated here; the listener receives the model and the new
        // state.
        holder.checkbox.setOnCheckedChangeListener { s, isChecked ->
            if (s.isPressed) {
                listener?.onCheckedChange(model, isChecked)
            }
        }
    }

    override fun a(viewGroup: ViewGroup): RecommendUserHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.user_item_info_with_check, viewGroup, false)
        return RecommendUserHolder(itemView)
    }

    override fun bindView(holder: RecommendUserHolder, model: RecommendUserModel) {
        // The flag sits on the model, so rebinding the same model after scrolling logs nothing,
        // while a new model object for the same user logs again.
        if (!model.logged) {
            model.logged = true
            val attr = ArrayMap<String, Any>()
            // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder has no current
            // position.
            attr["index"] = holder.adapterPosition
            GuideLogger.logFollowItemShow(
                model.userId,
                StateManager.getInstance().getCurrentPage(),
                StateManager.getInstance().getSourcePage(),
                model.source,
                attr
            )
        }
    }

    class RecommendUserModel {
        @JvmField var userId: String? = null
        @JvmField var userName: String? = null
        @JvmField var avatarUrl: String? = null
        @JvmField var reason: String? = null
        @JvmField var verifiedInfo: VerifiedInfoModel? = null
        @JvmField var badgeLevel: Int = 0
        @JvmField var checked = false
        @JvmField var badgeType: Int = 0
        @JvmField var source: String? = null
        @JvmField var logged = false
    }

    class RecommendUserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgAvatar: AvatarView by bindView(R.id.img_avatar)
        val tvStageName: UserNameView by bindView(R.id.tv_name)
        val tvReason: TextView by bindView(R.id.tv_recommend_reason)
        val checkbox: CheckBox by bindView(R.id.checkbox)
    }

    interface RecommendUserListener {
        fun onCheckedChange(model: RecommendUserModel, isChecked: Boolean)
    }
}
