/*
 * Shows one ranking list chosen by a session, a rank type and a time range, which onCreate reads
 * from the arguments with defaults "cur_session", "rooms" and "week". These three values feed the
 * presenter, built through onMore, and the page name looked up in rankNameMap. That name goes to
 * the header, room and user adapters and to the page-view log. A call to createPresenter or
 * createAdapter made before onCreate would see the defaults rather than the arguments. Load-more
 * is fixed off.
 */
package com.lorrenia.voicex.fragment

import android.os.Bundle
import android.view.View
import com.quavarex.lego.LegoAdapter
import com.quavarex.lego.util.StickyHeaderRecyclerViewContainer
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.ktv.bean.RankRuleBean
import com.lorrenia.voicex.callback.RankRulePresenter
import com.lorrenia.voicex.callback.VoiceMessageCallback
import com.lorrenia.voicex.feed.RankRepository
import com.lorrenia.voicex.model.TripleStringParcelable
import com.lorrenia.voicex.rank.RankFooterAdapter
import com.lorrenia.voicex.rank.RankHeaderAdapter
import com.lorrenia.voicex.rank.RankHeaderAdapter2
import com.lorrenia.voicex.rank.RankRoomAdapter
import com.lorrenia.voicex.rank.RankStickyAdapter
import com.lorrenia.voicex.rank.RankUserAdapter

class RankInnerFragment : BaseListFragment<Any, VoiceMessageCallback, RankRulePresenter>(), VoiceMessageCallback {

    private val stickyContainer by bindView<StickyHeaderRecyclerViewContainer>(R.id.sticky_container)
    /**
     * These defaults stay in place until onCreate runs, and remain whenever an argument is
     * missing.
     */
    private var session = "cur_session"
    private var rankType = "rooms"
    private var rankTime = "week"

    // session + type + time -> rank page name
    private val rankNameMap = mapOf(
        "cur_sessionroomsweek" to "room_rank_week",
        "cur_sessionroomsmonth" to "room_rank_month",
        "cur_sessionstarsweek" to "star_rank_week",
        "cur_sessionstarsmonth" to "star_rank_month",
        "cur_sessiongiftersweek" to "gift_rank_week",
        "cur_sessiongiftersmonth" to "gift_rank_month",
        "previous_sessionroomsweek" to "room_history_rank_week",
        "previous_sessionroomsmonth" to "room_history_rank_month",
        "previous_sessionstarsweek" to "star_history_rank_week",
        "previous_sessionstarsmonth" to "star_history_rank_month",
        "previous_sessiongiftersweek" to "gift_history_rank_week",
        "previous_sessiongiftersmonth" to "gift_history_rank_month"
    )

    /**
     * The presenter's repository is keyed by whatever session, type and time the fields hold at
     * this moment.
     */
    override fun createPresenter(): RankRulePresenter {
        return onMore()
    }

    companion object {
        /**
         * The three values are stored under the keys that onCreate reads back, so they come back
         * again if the system recreates the fragment from its arguments.
         */
        fun newInstance(rankSession: String, rankType: String, rankTime: String): RankInnerFragment {
            val instance = RankInnerFragment()
            val bundle = Bundle()
            bundle.putString("rank_session", rankSession)
            bundle.putString("rank_type", rankType)
            bundle.putString("rank_time", rankTime)
            instance.arguments = bundle
            return instance
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = arguments?.getString("rank_session") ?: "cur_session"
        rankType = arguments?.getString("rank_type") ?: "rooms"
        rankTime = arguments?.getString("rank_time") ?: "week"
    }

    override val layoutId: Int
        get() = R.layout.fragment_rank_inner

    /** The source that this page logs: its activity's. */
    private val logSource: String
        get() = (activity as? LogSource)?.getSourceName() ?: ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stickyContainer.a(RankStickyAdapter().getViewType())
        // The page view is logged under the rank title, which is empty for a combination that
        // rankNameMap lacks.
        EventLogger.getInstance().logPageView(rankTitle, "", logSource, null)
    }

    override fun createAdapter(): LegoAdapter {
        val delegate = LegoAdapter()
        // Both header adapters get a flag that is true only when session is exactly
        // "previous_session"; any other value counts as the current session.
        delegate.a(RankHeaderAdapter(rankTitle, logSource, session == "previous_session"))
        delegate.a(RankStickyAdapter())
        delegate.a(RankRoomAdapter(rankTitle, logSource))
        delegate.a(RankHeaderAdapter2(rankTitle, logSource, session == "previous_session"))
        delegate.a(RankUserAdapter(rankTitle, logSource))
        delegate.a(RankFooterAdapter())
        delegate.a(CommonFooterComponent())
        return delegate
    }

    /**
     * Packs session, type and time into first, second and third in that order and wraps them in a
     * RankRepository, so the repository gets the same triple that picks the title.
     */
    fun onMore(): RankRulePresenter {
        val param = TripleStringParcelable()
        param.first = session
        param.second = rankType
        param.third = rankTime

        return RankRulePresenter(RankRepository(param))
    }

    /**
     * Returns whatever rule the presenter holds right now; while it is null, RankOuterFragment
     * opens no dialog.
     */
    fun getRankRule(): RankRuleBean? = presenter.rankRule

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keys are the three strings joined with no separator, e.g. "previous_session" + "stars" +
     * "month" gives "previous_sessionstarsmonth" and so "star_history_rank_month"; any combination
     * not in the map yields "".
     */
    private val rankTitle: String
        get() = rankNameMap[session + rankType + rankTime] ?: ""

    /**
     * Fixed to false for every rank page, so the list only ever asks for one page.
     */
    override val isLoadMoreEnabled: Boolean
        get() = false
}
