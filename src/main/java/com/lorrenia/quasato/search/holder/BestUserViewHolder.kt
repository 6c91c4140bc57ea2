/*
 * Binds a best-match user row like the artist row: keyword-highlighted name, noble badge, avatar
 * with a verified mark, and a label that is always the people title.
 */
package com.lorrenia.quasato.search.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.model.SearchBestUserModel
import com.lorrenia.quasato.user.view.UserNameView

class BestUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mIvIcon: AvatarView by bindView(R.id.iv_icon)
    private val mTvName: UserNameView by bindView(R.id.tv_name)
    private val mTvType: TextView by bindView(R.id.tv_type)
    fun bind(model: SearchBestUserModel, kw: String?) {
        val user = model.value
        mTvName.setName(StringUtils.highlightKeyword(user.name, kw, R.color.control_tray_control, false))
        // Unlike the artist row, the noble model is not null-checked here, so the badge setter
        // receives null when that model is missing.
        if (user.isNoble && user.isNobleVisiable) {
            mTvName.setNobleUserImg(user.nobleUserModel?.nobleImage)
        }
        mIvIcon.load(user.profileImage)
        if (user.verifiedInfoModel != null) {
            mIvIcon.showVerifiedIcon(user.verifiedInfoModel!!.verifiedType)
        } else {
            mIvIcon.hideVerifiedIcon()
        }

        mTvType.setText(R.string.search_title_people)
    }
}
