/*
 * Shows an overall ranking list for one user, rank type and time window, reading those values from
 * its arguments in onCreate and passing them to a RankListPresenter built in createPresenter. It
 * overrides the guardian-row hook so that the live guardian's first angel supplies the displayed
 * user info when that angel is the ranked user. The source type string depends on the time window.
 */
package com.lorrenia.livelib.rank.overall

import android.os.Bundle
import android.text.TextUtils
import com.lorrenia.livelib.rank.BaseLiveRankFragment
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

class RankListFragment : BaseLiveRankFragment<RankPresenter>(), RankView {

    companion object {

        /**
         * Packs the values into the argument bundle so that onCreate can read them back, including
         * after the fragment is re-created.
         */
        fun newInstance(userId: Long, type: String, time: String): RankListFragment {
            val args = Bundle()
            args.putLong("user_id", userId)
            args.putString("rank_type", type)
            args.putString("rank_time", time)
            val fragment = RankListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var userId = 0L
    private var rankType = ""
    private var rankTime = ""

    override fun createPresenter(): RankPresenter {
        return RankListPresenter(userId, rankType, rankTime)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = arguments?.getLong("user_id") ?: 0L
        rankType = arguments?.getString("rank_type") ?: ""
        rankTime = arguments?.getString("rank_time") ?: ""
    }


    /**
     * Only the first angel is checked, and its string userID must equal the item's numeric ID as
     * text, such as "42" against 42; otherwise the base result is returned unchanged.
     */
    override fun onGuardianItemCreated(item: PartyRankingList.RankUserBean): UserInfo {
        var info = super.onGuardianItemCreated(item)
        LiveManager.getGuardian()?.angels?.let {
            if (it.isNotEmpty()
                && TextUtils.equals(it[0].userID, item.userInfo.userID.toString())){
                val userBean = it[0]
                info = UserInfo.parseFromUserModel(userBean)
                info.roles = userBean.roles
                info.followState = if (userBean.isFollowed) 1 else 0
            }
        }
        return info
    }

    /**
     * A time of "24" maps to "day_", and any other value, including a missing one, maps to "tol_".
     */
    override fun getSourceType(): String = if (rankTime == "24") "day_" else "tol_"

}
