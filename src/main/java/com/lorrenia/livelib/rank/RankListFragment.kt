/*
 * Shows one ranking board for a type, time window and user, reading these from its arguments and
 * passing them to a LiveRankPresenter. It can open a rule dialog with the presenter's rule text,
 * and it maps its type and time to a source tag.
 */
package com.lorrenia.livelib.rank

import android.os.Bundle
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.livelib.R
import com.lorrenia.quasato.general.utils.DialogUtils

class RankListFragment : BaseLiveRankFragment<RankPresenter>(), RankView2 {
    private var rankType = ""    //最近收到的礼物数排行，最近送出的礼物数排行
    private var rankTime = ""    //当前的榜单是日榜，周榜，月榜
    private var userId = ""
    /**
     * Uses fields filled in onCreate; if called before that, the presenter gets empty strings.
     */
    override fun createPresenter(): RankPresenter {
        return LiveRankPresenter(rankType, rankTime, userId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rankType = arguments?.getString("rank_type") ?: ""
        rankTime = arguments?.getString("rank_time") ?: ""
        userId = arguments?.getString("user_id") ?: ""
    }

    fun showRuleDialog() {
        // Requires an attached view and a usable context; createDialog may return null, hence the
        // safe call on show.
        if (presenter.isViewAttached && ActivityHelper.isContextValid(context)) {
            val createDialog = DialogUtils.createDialog(
                    context,
                    ResourceUtils.getString(R.string.live_rank_list_rule),
                    presenter.ruleText,
                    ResourceUtils.getString(R.string.OK),
                    DismissClickListener
            )
            createDialog?.show()
        }
    }

    override fun getSourceType(): String {
        var sourceType = ""

        // Any type other than diamonds_got takes the g prefix and any time other than daily or
        // weekly takes the month tag, so gifts_sent with weekly gives gweek_ and empty arguments
        // give gmonth_.
        if (rankType == "diamonds_got") {
            sourceType = when (rankTime) {
                "daily" -> "ddaily_"
                "weekly" -> "dweek_"
                else -> "dmonth_"
            }
        } else {
            sourceType = when (rankTime) {
                "daily" -> "gdaily_"
                "weekly" -> "gweek_"
                else -> "gmonth_"
            }
        }

        return sourceType
    }

    companion object {

        /**
         * The keys written here must match those read in onCreate.
         */
        fun newInstance(type: String, time: String, userId: String): RankListFragment {
            val fragment = RankListFragment()
            val bundle = Bundle()
            bundle.putString("rank_type", type)
            bundle.putString("rank_time", time)
            bundle.putString("user_id", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
