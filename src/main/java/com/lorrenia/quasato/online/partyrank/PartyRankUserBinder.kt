/*
 * Binds a user row of the party ranking list: the avatar with an optional pendant, the tail light,
 * the styled name, the star count and a rank label whose number is enlarged. Each bind logs an
 * exposure event and each tap logs a click, both under a source chosen from showType. A tap goes
 * to the fragment's UserClickListener when one is given; otherwise a profile jump is requested
 * through PreferenceStore.LogBridge. The holder keeps the last bound bean so its init-time click
 * listener works on the current row.
 */
package com.lorrenia.quasato.online.partyrank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.utils.span.createSizeSpannable
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.module.bridge.PreferenceStore
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.general.view.taillight.TailLightView
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.online.bean.PartyRankingUserModel
import com.lorrenia.quasato.online.fragment.rank.PartyHomeRankBaseFragment
import com.lorrenia.quasato.onlinelib.R

class PartyRankUserBinder(
    private val showType: String,
    private var context: Context?,
    val listener: PartyHomeRankBaseFragment.UserClickListener?
) :
    ItemViewBinder<PartyRankingList.RankUserBean, PartyRankUserBinder.UserHolder>() {

    /**
     * Only the exact value "party_tab_rank_topstars" selects the topstars source; any other
     * showType logs as gifters.
     */
    private val logSource =
        if (showType == "party_tab_rank_topstars") "ranking:topstars" else "ranking:gifters"

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserHolder =
        createHolder(inflater, parent)

    override fun onBindViewHolder(holder: UserHolder, item: PartyRankingList.RankUserBean) {
        bindItem(holder, item)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): UserHolder {
        val rootView = inflater.inflate(R.layout.layout_rank_item_normal, parent, false)
        return UserHolder(rootView)
    }

    override fun bindItem(localHolder: UserHolder, bean: PartyRankingList.RankUserBean) {
        val userInfo = bean.userInfo
        // Falls back to -1 when the user has no verified info.
        val userModel =
            userInfo.verifiedInfo?.verifiedType ?: -1
        localHolder.bean = bean
        // With a pendant, the avatar gets the pendant's url, type and small webp resource; without
        // one, the four-argument overload is called with null pendant values.
        if (userInfo.portraitPendantInfo != null) {
            userInfo.portraitPendantInfo?.let { pendant ->
                localHolder.iconView.setAvatar(
                    userInfo.avatar,
                    userModel,
                    pendant.url,
                    pendant.type,
                    pendant.webpRes?.smallRes
                )
            }
        } else {
            localHolder.iconView.setAvatar(bean.userInfo.avatar, userModel, null, null)
        }
        RankItemViews.bindTailLight(bean.userInfo, localHolder.tailLightView, context)

        // A custom name color is passed only when the user is noble and nobility is visible,
        // otherwise null; the VIP flag and R.color.permission_title_color are passed in every
        // case.
        RankItemViews.bindUserName(
            localHolder.nameView,
            userInfo.stageName,
            if (userInfo.isNoble && userInfo.isNobleVisiable) userInfo.userNameColorModel else null,
            userInfo.isVip,
            R.color.permission_title_color
        )

        RankItemViews.bindStarCount(localHolder.starNumView, bean, showType)
        // The displayed rank is the binder position plus 2, so position 0 shows rank 2; the click
        // handler computes the rank the same way, so the logs match the label.
        val pos = getPosition(localHolder) + 2
        val text =
            com.lorrenia.framework.utils.ResourceUtils.formatString(R.string.party_rank_pos_prefix, pos)
        // enlarge the trailing rank number
        val start = text.length - pos.toString().length
        // The span covers only the trailing digits, which requires the formatted prefix string to
        // end with the number; for a 6-character text ending in "12", start is 4 and end is 6.
        val end = text.length
        localHolder.rankPosView.text =
            createSizeSpannable(
                start,
                end,
                text,
                com.lorrenia.framework.utils.ResourceUtils.getDimension(R.dimen.text_size_24).toInt()
            )
        // Exposure is logged on every bind, so a row that is rebound while scrolling logs again.
        logExpose(userInfo, pos)
    }

    private fun logExpose(model: PartyRankingUserModel, index: Int) {
        val params = HashMap<String, Any>()
        // A null or empty id becomes "" because the map holds only non-null values.
        params["user_id"] = model.userID.let { if (it.isNullOrEmpty()) "" else it }
        params["index"] = index
        EventLogger.getInstance().logShow(logSource, "user", null, params)
    }

    private fun logClick(model: PartyRankingUserModel, index: Int) {
        val params = HashMap<String, Any>()
        params["user_id"] = model.userID.let { if (it.isNullOrEmpty()) "" else it }
        params["index"] = index
        EventLogger.getInstance().logClick(logSource, "user", null, params)
    }

    inner class UserHolder(view: View) : RecyclerView.ViewHolder(view) {

        var bean: PartyRankingList.RankUserBean? = null
        val rankPosView: TextView = itemView.findViewById(R.id.rank_pos)

        val starNumView: TextView = itemView.findViewById(R.id.star_num_tv)

        val iconView: BadgeAvatarView = itemView.findViewById(R.id.icon_iv)

        val nameView: LinearGradientTextView = itemView.findViewById(R.id.name_tv)

        val tailLightView: TailLightView = itemView.findViewById(R.id.live_tail_light_view)

        init {
            itemView.setOnClickListener {
                bean?.let { bean ->
                    bean.userInfo?.also { userModel ->
                        val rank = getPosition(this) + 2
                        // When no listener was passed, this expression is null and the run block
                        // requests the profile jump with the user's id instead.
                        listener?.onUserClick(bean, rank) ?: run {
                            PreferenceStore.LogBridge.call(
                                "app",
                                "/jump2ProfileActivity",
                                context,
                                userModel.userID,
                                null
                            )
                        }
                        // The click is logged in both branches, with the same rank that the row
                        // displays.
                        logClick(userModel, rank)
                    }
                }
            }
        }
    }


}
