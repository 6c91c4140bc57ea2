/*
 * Shows a family's member list in one of two modes: normal browsing, or the mode for assigning
 * titles, chosen by a "from" value of 1 in the launching intent. Pages of members come from
 * FamilyMembersPresenter through loadData and showItems, which the list base class drives; the
 * presenter also answers role questions that gate the sort button and the long-press menu.
 * Long-press, tap and drag callbacks from MemberAdapter open the action sheet, the role, remove
 * and title dialogs, or a follow toggle, and each dialog hands its result back to the presenter.
 * RxBus events for follow changes and role changes keep the rows and the presenter in sync, and
 * the current sort type is reused by every later load.
 */
package com.lorrenia.quasato.familylib.ui

import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.common.view.dialog.ActionSheetDialog
import com.lorrenia.common.view.dialog.ActionSheetItem
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familyinterface.data.FamilyTextHolder
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.MemberAdapter
import com.lorrenia.quasato.familylib.adapter2.MessageTipsAdapter
import com.lorrenia.quasato.familylib.base.FamilyMembersView
import com.lorrenia.quasato.familylib.bean.FamilyMemberSortBean
import com.lorrenia.quasato.familylib.dialog.FamilySortPopup
import com.lorrenia.quasato.familylib.dialog.FamilyTitleDialog
import com.lorrenia.quasato.familylib.event.RoleChangeEvent
import com.lorrenia.quasato.familylib.presenter.FamilyMembersPresenter
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FamilyTitle
import com.lorrenia.quasato.user.model.FollowEvent
import com.quavarex.lego.DelegateAdapter

class FamilyMembersFragment : BaseListFragment<Any, FamilyMembersView, FamilyMembersPresenter>(), MemberAdapter.MemberListener, FamilyMembersView, FamilySortPopup.OnSortChangedListener {

    /**
     * Prefers the id inside a FamilyInfoBean extra and falls back to a plain "id" string extra. It
     * stays null when the fragment has no activity or neither extra is present, and
     * createPresenter then passes an empty string.
     */
    private val familyId: String? by lazy {
        val familyBean = activity?.intent?.getParcelableExtra<FamilyInfoBean>("family_info_bean")
        familyBean?.id ?: activity?.intent?.getStringExtra("id")
    }

    /**
     * The "from" extra may arrive as a string or an int. A parsable string such as "1" wins;
     * otherwise the int extra is read with 0 as the default, so only a value of 1 selects
     * set-title mode.
     */
    private val isFromSetTitle: Boolean by lazy {
        val from =
            activity?.intent?.getStringExtra("from")?.toIntOrNull() ?: activity?.intent?.getIntExtra("from", 0) ?: 0
        from == 1
    }

    private val toolBar: Toolbar by bindView(R.id.toolbar)
    private val infoBtn: ImageView by bindView(R.id.btn_info)
    private val sortBtn: ImageView by bindView(R.id.btn_sort)
    private var loadingDialog: LoadingDialog? = null
    private var popupMenu: ActionSheetDialog? = null
    private var dialog: AlertDialog? = null

    /**
     * Sort key sent with every FamilyMemberSortBean. It starts at 0 and is replaced only by
     * onSortChanged.
     */
    private var sortType: Int = 0

    override fun createPresenter(): FamilyMembersPresenter {
        return FamilyMembersPresenter(familyId ?: "", isFromSetTitle)
    }

    override val layoutId: Int
        get() = R.layout.fragment_members_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set-title mode swaps the toolbar title and hides the position-info button; normal mode
        // shows that button.
        if (isFromSetTitle) {
            toolBar.title = getString(R.string.family_member_set_title)
            infoBtn.visibility = View.GONE

        } else {
            toolBar.title = getString(R.string.family_member_title)
            infoBtn.visibility = View.VISIBLE
        }
        toolBar.setNavigationOnClickListener {
            activity?.finish()
        }
        infoBtn.setOnClickListener {
            showPositionInfoDialog()
        }
        subscribeEvents()
    }

    /**
     * Runs after each page is shown so it reads the role the presenter holds at that time. A user
     * who is not a member, admin or owner of the family gets no sort button.
     */
    private fun bindSortButton() {
        sortBtn.setOnClickListener {
            showSortDialog()
        }
        sortBtn.visibility = if (presenter.isMember() || presenter.isAdmin() || presenter.isOwner()) View.VISIBLE else View.GONE
    }



    companion object {
        var sortOrder: Int? = 0

        /** The signed-in user's role in the family shown, as the first page of members gives it. */
        private var currentRole: FamilyInfoBean.RoleBean? = null

        /**
         * Maps the numeric role to a RoleBean: 30 gives OWNER, 20 ADMIN and 10 MEMBER. Null or any
         * other number, for example 0 or 15, gives VISITOR.
         */
        fun updateSelfRole(role: Int?) {
            currentRole = when (role) {
                30 -> FamilyInfoBean.RoleBean.OWNER
                20 -> FamilyInfoBean.RoleBean.ADMIN
                10 -> FamilyInfoBean.RoleBean.MEMBER
                else -> FamilyInfoBean.RoleBean.VISITOR
            }
        }

        fun getCurrentRole() = currentRole
    }

    private fun showPositionInfoDialog() {
        val context = context ?: return
        val dialog =
            DialogUtils.createDialog(
                context,
                null,
                getString(R.string.family_member_postion_info_tip),
                getString(R.string.trend_rising_got_it).uppercase(),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
        // The dialog is shown only when DialogUtils returned one and the context has not been
        // destroyed.
        if (dialog != null && !ActivityHelper.checker.isContextDestroyed(context)) {
            dialog.show()
        }
    }

    override fun createAdapter(): DelegateAdapter {
        return DelegateAdapter().apply {
            // MemberAdapter is always registered, and MessageTipsAdapter only outside set-title
            // mode, so tip rows are rendered only in normal browsing.
            setDiffUtilEnabled(false)
            register(MemberAdapter(this@FamilyMembersFragment, isFromSetTitle))
            if (!isFromSetTitle) {
                register(MessageTipsAdapter())
            }
        }
    }

    override fun showItems(items: List<Any>, hasMore: Boolean) {
        super.showItems(items, hasMore)
        bindSortButton()
    }


    override fun loadData(isRefresh: Boolean) {
        // Loads use the stored sortType, so refreshes and next pages keep the order last chosen in
        // the sort popup.
        presenter.requestData(isRefresh, FamilyMemberSortBean(sortType))
    }

    override fun dismissLoadingDialog() {
        loadingDialog?.let {
            it.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Reports the long press as handled even when showItemMenu builds no menu and returns false.
     */
    override fun onLongPress(b: MemberAdapter.MemberModel, fingerDownPoint: Point): Boolean {
        b?.let { showItemMenu(it, fingerDownPoint) }
        return true
    }

    /**
     * Toggles following from the row's current flag: a followed user is unfollowed and any other
     * user is followed. Nothing happens when the row has no user.
     */
    override fun onSelect(b: MemberAdapter.MemberModel) {
        b?.member?.user?.run {
            if (isFollowed) {
                presenter.unfollowUser(userID)
            } else {
                presenter.followUser(userID)
            }
        }
    }

    override fun onDrop(b: MemberAdapter.MemberModel, fingerDownPoint: Point) {
        b?.let { showTitleDialog(it) }
    }

    override fun onMore() {
        val familyId = familyId ?: return
        UrlRouter.openUrl(context, DeepLinks.getFamilyTitleUrl(familyId))
    }

    /**
     * Builds the action sheet from the viewer's role and the target's role, and returns false
     * without showing anything when there is no activity or no item applies. An owner gets only
     * the title option on their own row and the full member options on other rows. An admin gets
     * member options on admin or member rows, and only the title option on any other role. A
     * member gets nothing on their own row or in set-title mode, and only "remove" on plain member
     * rows.
     */
    private fun showItemMenu(b: MemberAdapter.MemberModel, point: Point): Boolean {
        // Closes any sheet left open by an earlier long press before a new one replaces the field.
        popupMenu?.dismiss()
        popupMenu = ActionSheetDialog(activity ?: return false)
        val items = ArrayList<ActionSheetItem>()
        if (presenter.isOwner()) {
            if (UserManager.isCurrentUser(b.member.user?.userID)) {
                addSetRoleOption(items)
            } else {
                addMemberOptions(items)
            }
        } else if (presenter.isAdmin()) {
            when {
                b.member.role?.isAdmin() == true -> {
                    addMemberOptions(items)
                }
                b.member.role?.isMember() == true -> {
                    addMemberOptions(items)
                }
                else -> {
                    addSetRoleOption(items)
                }
            }
        } else if (presenter.isMember()) {
            if (UserManager.isCurrentUser(b.member.user?.userID)) return false
            if (isFromSetTitle) return false
            if (b.member.role?.isMember() == true) {
                items.add(
                    ActionSheetItem(
                        1,
                        ResourceUtils.getString(R.string.family_member_remove)
                    )
                )
            }
        }
        if (items.size <= 0) return false
        // The first argument of each ActionSheetItem is 0, 1 or 2, the same numbers this handler
        // switches on: 0 opens the role dialog, 1 the remove confirmation and 2 the title dialog.
        popupMenu?.setOnItemClickListener(object : ActionSheetDialog.OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                when (position) {
                    0 -> {
                        showRoleDialog(b)
                    }
                    1 -> {
                        showRemoveConfirm(b)
                    }
                    2 -> {
                        showTitleDialog(b)
                    }

                }
            }

        })
        popupMenu?.show(items, ResourceUtils.dpToPx(200))
        // Anchors the sheet at the point where the finger went down.
        popupMenu?.showAt(point)
        return true
    }



    private fun addSetRoleOption(items: ArrayList<ActionSheetItem>) {
        items.add(
            ActionSheetItem(
                2, ResourceUtils
                    .getString(R.string.famillylib_set_role_title)
            )
        )
    }

    /**
     * In set-title mode only the title option is offered. Otherwise there are three items, in
     * order: change role, set title and remove.
     */
    private fun addMemberOptions(items: ArrayList<ActionSheetItem>) {
        if (isFromSetTitle) {
            items.add(
                ActionSheetItem(
                    2, ResourceUtils
                        .getString(R.string.famillylib_set_role_title)
                )
            )
        } else {
            items.add(
                ActionSheetItem(
                    0,
                    ResourceUtils.getString(R.string.family_member_change_roler)
                )
            )
            items.add(
                ActionSheetItem(
                    2, ResourceUtils
                        .getString(R.string.famillylib_set_role_title)
                )
            )
            items.add(
                ActionSheetItem(
                    1,
                    ResourceUtils.getString(R.string.family_member_remove)
                )
            )
        }
    }


    private fun showRoleDialog(b: MemberAdapter.MemberModel) {
        val pos = b?.member?.role

        // The dialog view is built only while the fragment is attached to its activity.
        if (isAdded) {
            val view = layoutInflater.inflate(R.layout.layout_members_postion_dialog, null)

            val radioGroup = view.findViewById<RadioGroup>(R.id.radio_group)
            val familyAdvance = view.findViewById<RadioButton>(R.id.family_administrator)
            val familySoldier = view.findViewById<RadioButton>(R.id.family_soldier)
            val familyMinister = view.findViewById<RadioButton>(R.id.family_minister)
            if (presenter.isAdmin()) {// 家族管理员无法设置大臣位置
                familyMinister.visibility = View.GONE
            } else {
                familyMinister.visibility = View.VISIBLE
            }
            // Preselects the button for the member's current role: an elder gets minister, an
            // admin gets administrator, and every other role, including a null role, gets soldier.
            val checkId =
                when {
                    pos?.isElder() ?: false -> {
                        R.id.family_minister
                    }
                    pos?.isAdmin() ?: false -> {
                        R.id.family_administrator
                    }
                    else -> {
                        R.id.family_soldier
                    }
                }
            radioGroup.check(checkId)
            // role level passed to the presenter: 1 soldier, 10 administrator, 20 minister
            var newPos: Long = when (checkId) { R.id.family_minister -> 20; R.id.family_administrator -> 10; else -> 1 }
            // Each case checks its own button, unchecks the other two and records the level OK
            // will send.
            radioGroup.setOnCheckedChangeListener {
                radioGroup, i ->
                when (i) {
                    R.id.family_administrator -> {
                        familyAdvance.isChecked = true
                        familySoldier.isChecked = false
                        familyMinister.isChecked = false
                        newPos = 10
                    }
                    R.id.family_soldier -> {
                        familyAdvance.isChecked = false
                        familySoldier.isChecked = true
                        familyMinister.isChecked = false
                        newPos = 1
                    }
                    R.id.family_minister -> {
                        familyAdvance.isChecked = false
                        familySoldier.isChecked = false
                        familyMinister.isChecked = true
                        newPos = 20
                    }
                }
            }
            view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
                dismissRoleDialog()
            }
            val okBtn = view.findViewById<View>(R.id.btn_ok)
            // Sends the change to the presenter before closing, so the level picked is submitted
            // even though the dialog goes away at once.
            okBtn.setOnClickListener {
                presenter.changeRole(b, newPos)
                dismissRoleDialog()
            }

            // The dialog is kept in a field so dismissRoleDialog and onDestroyView can close it,
            // and it is shown only while the activity is alive.
            dialog = DialogUtils.createDialog(activity, view, true)
            if (dialog != null && ActivityHelper.checker.isActivityAlive(activity)) {
                dialog?.setCanceledOnTouchOutside(true)
                dialog?.show()
            }
        }
    }

    private fun dismissRoleDialog() {
        dialog?.dismiss()
        dialog = null
    }

    private fun showRemoveConfirm(b: MemberAdapter.MemberModel) {
        val context = context ?: return
        val dialog = DialogUtils.createDialog(
            context, null, getString(
                R.string.family_member_remove_confirm_info
            ),
            getString(R.string.txt_confirm),
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // Removal starts only from the confirm button; cancel just closes the dialog.
                presenter.removeMember(b)
            }, getString(R.string.cancle),
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
        if (dialog != null && !ActivityHelper.checker.isContextDestroyed(context))
            dialog.show()
    }

    private fun showSortDialog() {
        // The popup receives the current sortType and reports the user's choice back through
        // onSortChanged.
        FamilySortPopup(activity ?: return, this).show(sortBtn, sortType)
    }

    private fun subscribeEvents() {
        // Follow events made anywhere in the app update the matching row here.
        addDisposable(RxBus.getDefault().toObservable(FollowEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                handleFollow(it)
            })

        // Role change events are forwarded straight to the presenter with the member and role they
        // carry.
        addDisposable(RxBus.getDefault().toObservable(RoleChangeEvent::class.java)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                presenter.changeRole(it.member, it.role)
            })
    }

    /**
     * Only the first row whose user id matches is updated; when no row matches, the event is
     * ignored. After the follow flag changes, only that row is redrawn.
     */
    private fun handleFollow(follow: FollowEvent) {
        val follows = adapter.items
        val b = follows.firstOrNull {
            it is MemberAdapter.MemberModel && it.member.user?.userID == follow.userID
        } as MemberAdapter.MemberModel? ?: return

        b.member.user?.isFollowed = follow.isFollow
        adapter.notifyItemChanged(follows.indexOf(b))
    }

    /**
     * Closes the action sheet and the role dialog before the view goes away, so neither stays open
     * after it.
     */
    override fun onDestroyView() {
        popupMenu?.dismiss()
        dismissRoleDialog()
        super.onDestroyView()
    }

    /**
     * Shows the refresh spinner and reloads from the first page with the new sort. It then stores
     * the sort so later loadData calls use the same order.
     */
    override fun onSortChanged(sort: Int) {
        refreshLayout.isRefreshing = true
        presenter.requestData(true, FamilyMemberSortBean(sort))
        sortType = sort
    }

    override fun showMessageDialog(msg: String?) {
        val context = context ?: return
        val dialog = DialogUtils.createDialog(
            context,
            null,
            msg,
            getString(R.string.familylib_button_back_up),
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })
        // Here the dialog is shown only when ActivityUtils reports the context as active.
        if(dialog != null && ActivityUtils.isContextActive(context)) {
            dialog.show()
        }
    }

    /**
     * Updates the title on the matching row and redraws it when one is present. The
     * FamilyTextHolder event for the user is posted whether or not a row matched.
     */
    override fun onTitleUpdated(userId: String?, title: FamilyTitle) {
        val follows = adapter.items
        val b = follows.firstOrNull {
            it is MemberAdapter.MemberModel && it.member.user?.userID == userId
        } as MemberAdapter.MemberModel?
        b?.let {
            b.member.title = title
            adapter.notifyItemChanged(follows.indexOf(b))
        }
        RxBus.getDefault().post(FamilyTextHolder(userId))
    }

    private fun showTitleDialog(b: MemberAdapter.MemberModel) {
        // The dialog gets the family id, the member's user id and their current title id; the last
        // two are null when the member has no user or no title.
        val titleDialog = FamilyTitleDialog.newInstance(familyId, b.member.user?.userID, b.member.title?.titleId)
        // Uses the child fragment manager and a state-loss-tolerant show, so the call can be made
        // after the fragment's state has been saved.
        titleDialog.showAllowingStateLoss(childFragmentManager, titleDialog.tag)
    }
}
