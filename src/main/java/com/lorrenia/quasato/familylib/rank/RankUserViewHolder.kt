/*
 * Fills one rank list row with a user's avatar and pendant, tail light, name, score and a
 * localized rank label whose number is drawn larger. bind checks its inputs, then bindAvatar and
 * bindRank write to the views, which bindView delegates look up by id.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.utils.span.createSizeSpannable
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.RankItemBinder
import com.lorrenia.quasato.familylib.ext.bindUserModel
import com.lorrenia.quasato.general.view.taillight.TailLightView
import com.lorrenia.quasato.user.model.UserModel

class RankUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Writes to the views of the holder passed in rather than this one, and does nothing when
     * holder, item or item.user is null.
     */
    fun bind(holder: RankUserViewHolder?, item: RankItemBinder.RankItemModel?) {
        if (item == null || holder == null) return
        val user = item.user ?: return
        bindAvatar(user, holder)
        bindRank(holder, item)
    }

    private fun bindAvatar(model: UserModel?, holder: RankUserViewHolder) {
        model?.let { user ->
            val verifiedType = user.verifiedInfo?.verifiedType ?: -1
            val pendant = user.portraitPendantInfo
            if (pendant != null) {
                // With a pendant, its url, type and small webp resource go to the avatar.
                // Otherwise nulls are passed, so no pendant shows.
                holder.iconIv.setAvatar(user.avatar, verifiedType, pendant.url, pendant.type, pendant.webpRes?.smallRes)
            } else {
                holder.iconIv.setAvatar(user.avatar, verifiedType, null, null)
            }
            holder.tailLightView.bindUserModel(user)
            holder.nameTv.bindUserModel(user, R.color.permission_title_color)
        }
    }

    private fun bindRank(holder: RankUserViewHolder, item: RankItemBinder.RankItemModel) {
        holder.starNumTv.text = item.rankScore
        // A null rank becomes -1 and is shown as that number.
        val rank = item.rank ?: -1
        val text = ResourceUtils.getString(R.string.family_home_detail_rank_exact, rank)
        // Searches first for the number as String.format renders it in the default locale, then
        // for plain toString digits. For rank 3 in the text "No. 3", start is 4.
        val start = text.indexOf(String.format("%d", rank)).takeIf { it >= 0 } ?: text.indexOf(rank.toString())
        // The enlarged span ends right after the first rank character in this mode, otherwise at the end of the text
        val end = if (ResourceUtils.isRtl()) start + 1 else text.length
        // If neither form of the number is found, the text is shown with no enlarged span.
        holder.rankIndexText.text = if (start < 0) text else createSizeSpannable(start, end, text, ResourceUtils.getDimension(R.dimen.text_size_24).toInt())
    }

    private val rankIndexText: TextView by bindView(R.id.rank_pos)

    private val iconIv: BadgeAvatarView by bindView(R.id.icon_iv)

    private val nameTv: LinearGradientTextView by bindView(R.id.name_tv)

    private val tailLightView: TailLightView by bindView(R.id.live_tail_light_view)

    val starNumTv: TextView by bindView(R.id.star_num_tv)

    val startIv: ImageView by bindView(R.id.star_iv)
}
