/*
 * Shows the ranking for one live session. It reads the user and live IDs from its arguments and
 * builds a SingleLiveListPresenter from them. The presenter reports a description through
 * setDescription, and the fragment relays it to a single DescriptionListener that onSubscribe
 * registers and onDestroy drops. Guardian rows get the same first-angel substitution as the
 * overall ranking list.
 */
package com.lorrenia.livelib.rank.singlelive

import android.os.Bundle
import android.text.TextUtils
import com.lorrenia.livelib.rank.BaseLiveRankFragment
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

class SingleLiveFragment : BaseLiveRankFragment<SingleLivePresenter>(), SingleLiveView {
    companion object {

        @JvmStatic
        fun newInstance(userId: Long, liveId: Long): SingleLiveFragment {
            val args = Bundle()
            args.putLong("user_id", userId)
            args.putLong("live_id", liveId)
            val fragment = SingleLiveFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Receives the description text, which may be null, each time the presenter supplies one.
     */
    interface DescriptionListener {
        fun onDescriptionChanged(description: String?)
    }

    private var userId = 0L

    private var liveId = 0L

    private var listener: DescriptionListener? = null

    override fun createPresenter(): SingleLivePresenter {
        return SingleLiveListPresenter(userId, liveId)
    }

    /**
     * Replaces any earlier listener, because only one is held.
     */
    fun onSubscribe(listener: DescriptionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = arguments?.getLong("user_id") ?: 0L
        liveId = arguments?.getLong("live_id") ?: 0L
    }

    override fun onDestroy() {
        // Clearing the reference here means no description is relayed after destruction.
        listener = null
        super.onDestroy()
    }

    override fun setDescription(description: String?) {
        listener?.onDescriptionChanged(description)
    }

    /**
     * Follows the same rule as the overall list: only the first angel, matched by the text of its
     * ID, replaces the base info.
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

    override fun getSourceType(): String = ""
}
