/*
 * Renders a family-application notice with up to three applicant avatars, a "more" icon when there
 * are more than three applicants, and a formatted application count, and tapping the row opens the
 * family application screen. The two `a` overrides only forward to `createHolder` and
 * `bindFamilyJoin`. `FamilyJoinModel` is filled from JSON through its Gson `SerializedName` fields
 * and supplies both the list and the count.
 */
package com.lorrenia.quasato.message.adapter.notice

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.annotations.SerializedName
import com.quavarex.lego.d_2
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.activity.MessageFamilyApplicationActivity
import com.lorrenia.quasato.message.holder.JoinUsersHolder
import com.lorrenia.quasato.message.model.base.BaseModel
import com.lorrenia.quasato.user.model.UserModel
import kotlin.math.min

/**
 * 家族申请消息（多人申请）
 */
class SystemFamilyJoinAdapter : d_2<JoinUsersHolder, SystemFamilyJoinAdapter.FamilyJoinModel>() {
    override fun a(parent: ViewGroup): JoinUsersHolder {
        return createHolder(parent)
    }

    override fun a(holder: JoinUsersHolder, model: FamilyJoinModel) {
        bindFamilyJoin(holder, model)
    }

    /**
     * The layout is inflated without attaching it to the parent. The click handler is set once per
     * holder and does not read the model, so every row opens the same screen.
     */
    fun createHolder(parent: ViewGroup): JoinUsersHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_system_family_join, parent, false)
        return JoinUsersHolder(view).apply {
            itemView.setOnClickListener(::onItemClick)
        }
    }

    /**
     * Holders are reused, so all three avatar slots and the more icon are hidden first. A slot
     * becomes visible only if its user has a non-null avatar; for example, with two users where
     * the second has no avatar, only the first slot shows.
     */
    fun bindFamilyJoin(holder: JoinUsersHolder, model: FamilyJoinModel) {
        val list = mutableListOf(holder.joinUser1, holder.joinUser2, holder.joinUser3)
        list.forEach {
            it?.visibility = View.GONE
        }
        holder.imageMore.visibility = View.GONE

        val users = model.joinUsers
        // A null or empty list hides the whole row, and the count text is left untouched.
        if (users.isNullOrEmpty()) {
            holder.itemView.visibility = View.GONE
            return
        }
        holder.itemView.visibility = View.VISIBLE
        val len = users.size
        // The loop is capped at the three slots: with five users, i runs over 0, 1 and 2, and the
        // rest are represented only by the more icon.
        for (i in 0 until min(len, list.size)) {
            val view: AvatarView = list[i]
            val userModel: UserModel = users[i]
            userModel.avatar?.let {
                view.visibility = View.VISIBLE
                view.setBorder(R.color.c_FFFAFAFA, 1f)
                view.loadAvatar(userModel.avatar)
            }
        }
        // more than three applicants: show the "more" icon in the fourth slot
        if (len > 3) {
            holder.imageMore.loadImage(R.drawable.feed_more)
            holder.imageMore.visibility = View.VISIBLE
        }
        // A null count clears the text left on the view by a previous bind.
        holder.joinUserNum.text = model.applicationNum?.let {
            ResourceUtils.getFormattedString(R.string.family_join_user_num_new, it.toString())
        } ?: ""
    }

    fun onItemClick(v: View) {
        MessageFamilyApplicationActivity.start(v.context)
    }

    class FamilyJoinModel : BaseModel() {
        /**申请入驻的用户列表*/
        @JvmField
        @SerializedName("join_req")
        var joinUsers: ArrayList<UserModel>? = null

        @JvmField
        @SerializedName("application_num")
        var applicationNum: Int? = 0

        /**
         * Computed once from hashCode() when the instance is created, so later changes to the
         * fields do not change it.
         */
        @JvmField
        var messageId: String = hashCode().toString()

        override val type: Int get() = 108
        /**
         * The content is just the count as text, for example 7 gives "7", and a null count gives
         * an empty string.
         */
        override fun buildMessageContent(ctx: Context): SpannableStringBuilder {
            return SpannableStringBuilder(applicationNum?.toString().orEmpty())
        }

        companion object
    }
}
