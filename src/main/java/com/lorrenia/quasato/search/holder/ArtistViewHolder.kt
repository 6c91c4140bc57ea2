/*
 * Binds one artist search result row: the name with the search keyword highlighted, an optional
 * noble badge, the avatar with or without a verified mark, and a type label chosen by whether the
 * entry is an artist.
 */
package com.lorrenia.quasato.search.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.model.SearchBaseArtistModel
import com.lorrenia.quasato.user.view.UserNameView

class ArtistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mIvIcon: AvatarView by bindView(R.id.iv_icon)
    private val mTvName: UserNameView by bindView(R.id.tv_name)
    private val mTvType: TextView by bindView(R.id.tv_type)
    fun bind(model: SearchBaseArtistModel, kw: String?) {
        val artist = model.value
        mTvName.setName(StringUtils.highlightKeyword(artist.name, kw, R.color.control_tray_control, false))
        // The badge is set only when all three checks pass, and this method never clears it in the
        // other case.
        if (artist.isNoble && artist.isNobleVisiable && artist.nobleUserModel != null) {
            mTvName.setNobleUserImg(artist.nobleUserModel?.nobleImage)
        }
        mIvIcon.load(artist.profileImage)
        if (artist.verifiedInfoModel != null) {
            mIvIcon.showVerifiedIcon(artist.verifiedInfoModel?.verifiedType)
        } else {
            mIvIcon.hideVerifiedIcon()
        }

        mTvType.setText(if (artist.isArtist) R.string.search_singer_artist else R.string.search_title_people)
    }
}
