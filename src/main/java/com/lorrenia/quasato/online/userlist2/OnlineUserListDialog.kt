/*
 * Shows the people in a room as a paged list inside a transparent, undimmed dialog, and can swap
 * that list for a family-privilege rules panel with slide animations. Construction inflates the
 * layout, registers two item adapters, and attaches the dialog as the view of a
 * RoomUserListPresenter built from the room name, id and type. onCreate asks for the first page,
 * and LoadMoreHelper calls onLoadMore for each later page. The presenter answers through the
 * OnlineUserListView callbacks, which drive the ContentContainer states and the title. Dismissal
 * cancels the timer and resets the presenter's state.
 */
package com.lorrenia.quasato.online.userlist2

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.quavarex.lego.c_2
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.general.view.loadmore.LoadMoreHelper
import com.lorrenia.quasato.online.contract.OnlineUserListPresenter
import com.lorrenia.quasato.online.contract.OnlineUserListView
import com.lorrenia.quasato.online.room.RoomUserListPresenter
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.userlist.KtvFamilyPrivilegeAdapter
import com.lorrenia.quasato.online.userlist.OnlineUserListAdapter
import com.lorrenia.quasato.onlinelib.R

class OnlineUserListDialog(
    context: Context,
    @JvmField val roomName: String?,
    @JvmField val roomId: String,
    @JvmField val roomType: String,
    @JvmField val mode: Int,
    @JvmField val listener: UserClickListener
) : OnlineUserListBaseDialog(context),
    LoadMoreHelper.LoadMoreListener,
    KtvFamilyPrivilegeAdapter.PrivilegeListener,
    OnlineUserListView {

    interface UserClickListener {
        fun onUserClick(userInfo: UserInfo)
    }

    companion object {
    }

    /**
     * Zero dim and transparent backgrounds on both the window and the view that wraps
     * rootContainer leave only the layout's own drawing visible. rootContainer is already set here
     * because setupViews runs during construction.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window?.let {
            it.setDimAmount(0f)
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
        (rootContainer?.parent as? ViewGroup)?.run {
            setBackgroundResource(android.R.color.transparent)
        }
    }

    /**
     * These four views come from findViewById in setupViews and stay null if the layout lacks the
     * id, hence the safe calls throughout.
     */
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var contentContainer: ContentContainer? = null
    private var rootContainer: ViewGroup? = null

    // user list
    private val vUserListContainer: ViewGroup by bindView(R.id.user_list_container)
    // user privilege
    private val vFamilyPrivilegeContainer: ViewGroup by bindView(R.id.family_privilege_container)
    private val vPrivilegeRuleEntrance: View by bindView(R.id.privilege_rule_entrance)
    private val vPrivilegeRuleBack: ImageView by bindView(R.id.privilege_rule_back)
    private val vPrivilegeRuleArrow: ImageView by bindView(R.id.privilege_rule_arrow)
    private val tvPrivilegeTitle: TextView by bindView(R.id.privilege_title)
    private val tvPrivilegeDesc: TextView by bindView(R.id.privilege_desc)

    /**
     * Cancelled and cleared by cancelTimer when the dialog is dismissed.
     */
    private var countDownTimer: CountDownTimer? = null

    private val adapter = c_2()

    private val loadMoreHelper = LoadMoreHelper()

    /**
     * The first access is presenter.attachView in setupViews, so the presenter is created during
     * construction, after the constructor properties it reads are already assigned.
     */
    private val presenter: OnlineUserListPresenter by lazy { createPresenter() }

    /**
     * Each animation is loaded on the first animated panel switch that needs it and reused
     * afterwards.
     */
    private val inToLeftAnim by lazy { AnimationUtils.loadAnimation(context, R.anim.online_user_list_content_in_to_left) }
    private val inToRightAnim by lazy { AnimationUtils.loadAnimation(context, R.anim.online_user_list_content_in_to_right) }
    private val outToLeftAnim by lazy { AnimationUtils.loadAnimation(context, R.anim.online_user_list_content_out_to_left) }
    private val outToRightAnim by lazy { AnimationUtils.loadAnimation(context, R.anim.online_user_list_content_out_to_right) }

    /**
     * The view setup runs at construction, so the views and the presenter link already exist
     * before onCreate calls loadData.
     */
    init {
        setupViews()
    }

    private fun setupViews() {
        setContentView(R.layout.dialog_online_user_list)
        // Every dismissal resets the presenter and clears the privilege-request flag, so this
        // dialog instance does not keep that state when it is shown again.
        setOnDismissListener {
            this.resetAndRefresh()
        }
        titleView = findViewById(R.id.title)
        rootContainer = findViewById(R.id.root_container)

        setupContentContainer()
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // The minimum height keeps the list area from collapsing while it is loading or has no
        // rows.
        recyclerView?.minimumHeight = DensityUtils.dp2px(320f)

        recyclerView?.setBackgroundColor(ResourceUtils.getColor(R.color.white))
        recyclerView?.itemAnimator = DefaultItemAnimator()
        // Mode 1 is the invite-to-seat flow; updateViewerCount returns early in that mode, so this
        // title stays.
        if (mode == 1) {
            titleView?.text = ResourceUtils.getString(R.string.invite_one_user_to_seat)
        }
        // User rows report clicks straight to the caller's UserClickListener, while privilege rows
        // call back into this dialog through PrivilegeListener.
        adapter.a(OnlineUserListAdapter(this.listener))
        adapter.a(KtvFamilyPrivilegeAdapter(this))

        loadMoreHelper.setListener(this)
        recyclerView?.adapter = adapter
        recyclerView?.let { loadMoreHelper.attach(it) }

        presenter.attachView(this)

        vPrivilegeRuleEntrance.setOnClickListener {
            showFamilyPrivilege(true)
        }
        vPrivilegeRuleBack.setOnClickListener{
            showUserList(true)
        }
    }

    private fun setupContentContainer() {
        contentContainer = findViewById(R.id.content_container)
        contentContainer?.setEmptyViewMsg(ResourceUtils.getString(R.string.party_multi_voice_invite_no_avalible_users))
        // The retry on the warning state runs loadData again, which shows the spinner and asks for
        // the first page.
        contentContainer?.setWarningClickListener { loadData() }
        contentContainer?.setBackgroundColor(Color.WHITE)
        contentContainer?.setWarmingBackground(Color.WHITE)
        contentContainer?.setEmptyBackground(Color.WHITE)
        contentContainer?.setDrawable(R.drawable.common_icon_api_error)
    }

    private fun createPresenter(): OnlineUserListPresenter {
        return RoomUserListPresenter(roomName, roomId, roomType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadData()
    }

    /**
     * The true flag marks the initial request; onLoadMore passes false for the next page.
     */
    private fun loadData() {
        contentContainer?.showLoading()
        presenter.loadUsers(true)
    }

    override fun onDialogHidden() {

    }

    /**
     * hasMore goes to LoadMoreHelper, so a false value stops further onLoadMore calls from
     * scrolling.
     */
    override fun onUsersLoaded(models: List<Any>, viewerCount: Int, nobleCount: Int, hasMore: Boolean) {
        if (models.isNotEmpty()) {
            hideLoading()
        }
        contentContainer?.showContent()
        adapter.b(models)
        loadMoreHelper.setHasMore(hasMore)
        updateViewerCount(viewerCount, nobleCount)
    }

    /**
     * Worked cases: in a non-live room with 25 viewers and 0 nobles, only the viewer string is
     * shown; with 1 noble, or in a live room with 0 nobles, the singular noble string is appended;
     * with 3 nobles, the plural one is appended. Mode 1 returns before anything is assigned.
     */
    private fun updateViewerCount(totalCount: Int, nobleCount: Int) {
        val text = if (mode == 1) {
            // 邀请上麦
            return
        } else if (nobleCount == 0 && roomType != "live") {
            // 非直播房，无贵族
            ResourceUtils.getString(R.string.party_room_viewer_number, totalCount)
        } else if (nobleCount <= 1) {
            // 直播房，或只有一个贵族
            ResourceUtils.getString(R.string.party_room_viewer_number, totalCount) +
                    ResourceUtils.getString(R.string.party_room_viewer_noble_number, nobleCount)
        } else {
            // 多个贵族
            ResourceUtils.getString(R.string.party_room_viewer_number, totalCount) +
                    ResourceUtils.getString(R.string.party_room_viewer_noble_numbers, nobleCount)
        }
        titleView?.text = text
    }

    private fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onLoadMore() {
        presenter.loadUsers(false)
    }

    /**
     * The early return stops the slide from replaying when the list is already showing. The slide
     * directions are mirrored for RTL, and showFamilyPrivilege uses the opposite pair, so the two
     * panels move like pages.
     */
    private fun showUserList(animate: Boolean) {
        if (vUserListContainer.visibility == View.VISIBLE) {
            return
        }
        if (animate) {
            val isRtl = ResourceUtils.isRtl()
            val inAnim = if (!isRtl) inToRightAnim else inToLeftAnim
            val outAnim = if (!isRtl) outToRightAnim else outToLeftAnim
            vUserListContainer.startAnimation(inAnim)
            vFamilyPrivilegeContainer.startAnimation(outAnim)
        }
        vUserListContainer.visibility = View.VISIBLE
        vFamilyPrivilegeContainer.visibility = View.GONE
    }

    private fun showFamilyPrivilege(animate: Boolean) {
        if (vFamilyPrivilegeContainer.visibility == View.VISIBLE) {
            return
        }
        if (animate) {
            val isRtl = ResourceUtils.isRtl()
            val inAnim = if (!isRtl) inToLeftAnim else inToRightAnim
            val outAnim = if (!isRtl) outToLeftAnim else outToRightAnim
            vUserListContainer.startAnimation(outAnim)
            vFamilyPrivilegeContainer.startAnimation(inAnim)
        }
        vFamilyPrivilegeContainer.visibility = View.VISIBLE
        vUserListContainer.visibility = View.GONE
    }

    /**
     * The fling stops only when the last visible row is the adapter's last item. For example, with
     * 20 items and a last visible position of 19, stopScroll runs. With an empty list, both sides
     * are -1, so stopScroll also runs.
     */
    override fun onReset() {
        val position = findLastVisiblePosition()
        if (position == adapter.getItems().size - 1) {
            recyclerView?.stopScroll()
        }
    }

    /**
     * A StaggeredGridLayoutManager returns one position per span, and this takes the last entry of
     * that array. A missing or different layout manager yields -1.
     */
    private fun findLastVisiblePosition(): Int {
        val lm = recyclerView?.layoutManager
        var lastPosition = -1
        if (lm is LinearLayoutManager) {
            lastPosition = lm.findLastVisibleItemPosition()
        } else if (lm is StaggeredGridLayoutManager) {
            lastPosition = lm.findLastVisibleItemPositions(null).lastOrNull() ?: -1
        }
        return lastPosition
    }

    /**
     * These presenter callbacks map onto ContentContainer states: an error shows the warning with
     * its retry, and showMessage shows the given text in the empty state.
     */
    override fun showError() {
        contentContainer?.showWarning()
    }

    override fun showLoading() {
        contentContainer?.showLoading()
    }

    override fun hideLoading() {
        contentContainer?.showContent()
    }

    override fun showMessage(msg: String) {
        contentContainer?.showEmpty(msg)
    }

    /**
     * This clears LoadMoreHelper's in-progress state so that a later scroll can request a page
     * again.
     */
    override fun clearAndReset() {
        loadMoreHelper.resetLoading()
        loadMoreHelper.stopLoading()
    }

    /**
     * The given set replaces whatever the presenter holds through setExcludedUserIds. It is passed
     * on as is.
     */
    fun updateUserIds(userIds: Set<Long>) {
        presenter.setExcludedUserIds(userIds)
    }

    /**
     * This does not reload anything itself; it only cancels the timer and resets the presenter and
     * its privilege flag.
     */
    private fun resetAndRefresh() {
        this.cancelTimer()
        presenter.reset()
        presenter.setPrivilegeRequested(false)
    }

    // KtvFamilyPrivilegeAdapter.PrivilegeListener
    override fun onOpenPrivilege() {
        presenter.requestFamilyPrivilege()
    }

    /**
     * After the success toast, dismiss also triggers the dismiss listener, so the presenter is
     * reset right after a successful privilege opening.
     */
    override fun onPrivilegeOpened() {
        showToastResId(R.string.ktv_family_privilege_open_success)
        dismiss()
    }

}
