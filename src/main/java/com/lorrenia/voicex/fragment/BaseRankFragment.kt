/*
 * Shows a one-page ranking of users for a period. The rows come from a data source that each
 * subclass supplies, wrapped in a pass-through presenter, and are drawn by rule, user, footer and
 * empty binders on a DelegateAdapter. Tapping the rule row opens a rule dialog and logs a click
 * keyed by period. Tapping a user opens a user card whose permissions come from the current room.
 * Subclasses must implement createDataSource and may override onMore and getRankPeriod to change
 * the logged page name and the period.
 */
package com.lorrenia.voicex.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.quavarex.lego.DelegateAdapter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragment
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.general.list.ListView
import com.lorrenia.quasato.ktv.bean.RankUserBean
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.voicex.presenter.PassThroughDataSource
import com.lorrenia.voicex.rank.EmptyRankAdapter
import com.lorrenia.voicex.rank.RankFooterAdapter
import com.lorrenia.voicex.rank.RankRuleAdapter2
import com.lorrenia.voicex.rank.RankUserAdapter2

abstract class BaseRankFragment : BaseListFragment<Any, ListView, ListPresenter<Any, ListView>>(){

    override fun createPresenter() = createRankPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removes the base list padding so rank rows reach the edges.
        recyclerView.setPadding(0, 0, 0, 0)
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.voicex_rank_no_data))
        contentContainer.setDrawable(R.drawable.iv_empty_icon)
        // onMore gives the logged page name; it is empty unless a subclass overrides it, as the
        // month page does with "room_rank_month".
        EventLogger.getInstance().logPageView("party_room", onMore(), logSource, null)
    }

    /**
     * Ranks arrive in one request, so the base list never asks for further pages.
     */
    override val isLoadMoreEnabled: Boolean
        get() = false

    /** The source that this page logs: its activity's. */
    private val logSource: String?
        get() = (activity as? LogSource)?.getSourceName()

    override fun createAdapter(): DelegateAdapter {
        return DelegateAdapter().apply {
            registerItemBinders(this)
        }
    }

    /**
     * Open so subclasses can change which row binders are registered.
     */
    open fun registerItemBinders(adapter: DelegateAdapter) {
        adapter.register(RankRuleAdapter2(getRankPeriod(), logSource) {
            RankRuleDialog
                    .newInstance(it)
                    .showAllowingStateLoss(childFragmentManager, "")
            // Any period other than "week" logs the month description key.
            EventLogger.getInstance().logClick("party_room", if (getRankPeriod() == "week") "room_rank_week_des" else "room_rank_month_des", logSource, null)
        })
        adapter.register(RankUserAdapter2 {
            showUserInfo(it)
        })
        adapter.register(RankFooterAdapter())
        adapter.register(EmptyRankAdapter())
    }

    /**
     * The card's permissions come from whatever room RoomManager reports now, which may be null.
     * Any exception while building or showing the card, including a failed LogSource cast of the
     * activity, is caught and only printed.
     */
    private fun showUserInfo(bean: RankUserBean) {
        val roomBean = RoomManager.getRoom()
        try {
            UserInfoAdvanceFragment.showUserCard(
                activity?.supportFragmentManager,
                RoomPermissionCallback(roomBean),
                bean.toRoomUserBean(),
                (activity as LogSource).getCurrentPageName(),
                "public_chat"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun createDataSource(): DataSource<Any>

    /**
     * createPresenter delegates here, so overriding this replaces the default pass-through
     * presenter.
     */
    open fun createRankPresenter(): ListPresenter<Any, ListView> = PassThroughDataSource(createDataSource())

    open fun onMore(): String = ""

    open fun getRankPeriod() = "week"

    /**
     * Answers user-card permission queries from a room snapshot. With no room, the owner and admin
     * checks are false and the ids, levels and modes are zero. This card never reports a
     * restriction, and its kickUser does nothing.
     */
    private class RoomPermissionCallback(private val roomBean: RoomBean?) : UserInfoAdvanceFragment.UserCardCallback {
        override fun isHost(): Boolean = TextUtils.equals(UserManager.getCurrentUserId(), roomBean?.creatorId.toString())

        override fun isOwner(): Boolean =
            roomBean?.coOwners?.contains(UserManager.getCurrentUser()) ?: false

        override fun isAdmin(): Boolean =
            roomBean?.admins?.contains(UserManager.getCurrentUser()) ?: false

        override fun getRoomId(): Long = roomBean?.id ?: 0L

        override fun getHostStatus(): Long = roomBean?.level?.toLong() ?: 0L

        override fun getMultiChatPermission(): Int = roomBean?.roomMode ?: 0

        override fun isRestricted(): Boolean = false

        override fun kickUser(userID: String) {}

    }
}
