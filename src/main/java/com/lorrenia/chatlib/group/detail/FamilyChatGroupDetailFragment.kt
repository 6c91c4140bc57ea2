/*
 * Shows the detail screen for a family group chat. It fills in the family info, a grid of members,
 * extra link bars and two switches, and passes user actions to the presenter inherited from
 * BaseGroupDetailFragment. Once the view exists, initListeners wires up the clicks and the switch
 * streams, then starts a board refresh; boards, error codes and notices come back through
 * showBoard, showBoardCode and showNotice. showBoard stores the family in familyInfo, and the
 * permission checks, dialogs and navigation actions read it later, so they do nothing until a
 * board has arrived.
 */
package com.lorrenia.chatlib.group.detail

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.quavarex.lego.util.b_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.adapter.InviteAdapter
import com.lorrenia.chatlib.chat.adapter.RemoveMemberAdapter
import com.lorrenia.chatlib.chat.message.ChatActionCallback
import com.lorrenia.common.utils.ninepatch.NinePatchHelper
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familyinterface.FamilyRouter
import com.lorrenia.quasato.familyinterface.FamilyService
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean
import com.lorrenia.quasato.familyinterface.bean.FamilyExtraBar
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familyinterface.bean.FamilyMember
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.ViewMarginUtils
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * ChatActionCallback methods near the end of the class map to family actions here. onDelete shares
 * the family, onCopy opens the members page, onDismiss asks for confirmation before opening it,
 * and onForward does nothing.
 */
class FamilyChatGroupDetailFragment : BaseGroupDetailFragment(), ChatActionCallback {

    private val mToolbar by bindView<Toolbar>(R.id.toolbar)
    private val mIvInfo by bindView<ImageView>(R.id.iv_info)
    private val mCoverArrow by bindView<ImageView>(R.id.cover_arrow)
    private val mNameArrow by bindView<ImageView>(R.id.name_arrow)
    private val mDescArrow by bindView<ImageView>(R.id.desc_arrow)
    private val txtId by bindView<TextView>(R.id.txt_id)
    private val memberNum by bindView<TextView>(R.id.member_num)
    private val memberTitle by bindView<View>(R.id.members_title)
    private val rcyMembers by bindView<RecyclerView>(R.id.rcy_members)
    private val contentContainer by bindView<ContentContainer>(R.id.cc_container_common_fragment_list)
    private val mMemberStateContainer by bindView<LinearLayout>(R.id.ll_member_state_container)
    private val mFamilyTitleLayout by bindView<RelativeLayout>(R.id.family_title_layout)
    private val mRedDot by bindView<ImageView>(R.id.red_dot)
    private val mBgSlogan by bindView<View>(R.id.ly_bg_slogan)
    private val txtCountry by bindView<TextView>(R.id.txt_country)
    private val mIvSlogan by bindView<ImageView>(R.id.iv_slogan)
    /**
     * True only while setRefreshing or setEditable are assigning a checkbox in code. The switch
     * streams filter on it, so those assignments are never sent back to the presenter as if the
     * user had toggled them.
     */
    private var updatingChecks = false
    private val mAdapter: MemberAdapter by lazy {
        MemberAdapter(this)
    }
    private val mCbMuteNotification: CheckBox by bindView(R.id.cb_mute_notification)
    private val mCbPinToChat: CheckBox by bindView(R.id.cb_pin_to_chat)
    private val mTvLeave: TextView by bindView(R.id.tv_leave)
    private val mTvReport: TextView by bindView(R.id.tv_report)
    private val llExtBars: LinearLayout by bindView(R.id.ll_ext_bars)

    /**
     * Used as the last index in bindMembers, not as a count. A member sees up to 9 avatars plus
     * the invite cell, which makes two full rows of the 5-column grid; a non-member sees up to 10
     * avatars.
     */
    private val maxMembersInFamily = 8
    private val maxMembersOutsideFamily = 9

    /**
     * Last family received; null until the first board is bound. While it is null the edit checks
     * return false and the clicks that read it do nothing.
     */
    private var familyInfo: FamilyInfoBean? = null

    /**
     * Full member list from the last board; the grid shows at most a prefix of it.
     */
    private var members: List<FamilyMember>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_chat_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wiring the listeners also starts the first board load, so the presenter must be usable
        // at this point.
        initListeners()

    }

    private fun initListeners() {
        mToolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // familyInfo?.id is null until a board has been bound, and that null is passed on as it
        // is.
        mIvInfo.setOnClickListener { v: View? ->
            context?.let { context ->
                FamilyService.openFamilyPage(context, familyInfo?.id)
            }
        }

        memberTitle.setOnClickListener { v: View? ->
            openFamilyHome()
        }
        rcyMembers.adapter = mAdapter
        // Five columns, matching the member caps above so that a full grid fills exactly two rows.
        rcyMembers.layoutManager = GridLayoutManager(activity, 5)
        rcyMembers.itemAnimator = b_2()

        // On a first view creation familyInfo is still null. If the view is recreated after a
        // board has loaded, the fragment keeps the cached family and shows it here before the
        // refresh finishes.
        familyInfo?.let { familyInfo ->
            bindFamilyInfo(familyInfo)
        }
        mTvLeave.setOnClickListener { v: View? ->
            familyInfo?.let { familyInfo ->
                showDisbandOrLeaveDialog(familyInfo)
            }
        }
        mTvReport.setOnClickListener { v: View? ->
            presenter.onPause()
        }

        // Retry from the warning state: switch back to the loading view, then request the board
        // again.
        contentContainer.setWarningClickListener { v: View? ->
            contentContainer.showLoading()
            presenter.refreshBoard()
        }

        mFamilyTitleLayout.setOnClickListener { v: View? ->
            val context = context ?: return@setOnClickListener
            // Clicking while the red dot shows records that in UserPreferences. bindFamilyInfo
            // checks that flag, so the dot stays hidden on later boards.
            if (mRedDot.visibility == View.VISIBLE) {
                UserPreferences.hasClickFamilyTitleRedDot = true
                mRedDot.visibility = View.GONE
            }
            familyInfo?.id?.let {
                EventLogger.getInstance().logClick("family_info", "title", "", null)
                FamilyService.openFamilyById(context, it)
            }
        }
        // Debounce checkbox toggles before forwarding them to the presenter
        RxCompoundButton.checkedChanges(mCbMuteNotification).skipInitialValue().filter { !updatingChecks }
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe { presenter.setVisible(it) }
        // skipInitialValue drops the state emitted at subscribe time, and the filter drops toggles
        // made in code. throttleFirst passes only the first toggle in each 500 ms window, so a
        // quick second toggle is discarded rather than delayed.
        RxCompoundButton.checkedChanges(mCbPinToChat).skipInitialValue().filter { !updatingChecks }
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe { presenter.setOwnerVisible(it) }

        // Started only after every listener is in place, so a quick result finds the views already
        // wired.
        presenter.refreshBoard()
    }

    /**
     * Admins, owners and elders may edit; any missing flag or a null familyInfo counts as false.
     */
    override fun canEditSlogan(): Boolean {
        return familyInfo?.isAdmin == true || familyInfo?.isOwner == true || familyInfo?.isElder == true
    }

    /**
     * Same role rule as canEditSlogan; it also picks the announcement hint and the description
     * layout.
     */
    override fun canEditAnnouncement(): Boolean {
        return familyInfo?.isAdmin == true || familyInfo?.isOwner == true || familyInfo?.isElder == true
    }

    /**
     * Same role rule; it decides whether the cover arrow is shown.
     */
    override fun canEditCover(): Boolean {
        return familyInfo?.isAdmin == true || familyInfo?.isOwner == true || familyInfo?.isElder == true
    }


    /**
     * Name editing is always off for families, so bindFamilyInfo always hides the name arrow.
     */
    override fun canEditName(): Boolean {
        return false
    }

    /**
     * Editors get the prompt to write an announcement; everyone else gets the text saying there is
     * none.
     */
    override fun getAnnouncementHint(): String {
        return if (canEditAnnouncement()) {
            ResourceUtils.getString(R.string.chatlib_family_announcement_hint)
        } else {
            ResourceUtils.getString(R.string.chatlib_family_announcement_none)
        }
    }

    /**
     * Binding order matters: the family comes first so familyInfo and the permission checks are
     * current, then the grid using that family's isInFamily, then the extra bars. A board with a
     * null family keeps the previous familyInfo.
     */
    override fun showBoard(model: FamilyBoardBean) {
        super.showBoard(model)
        model.family?.let { family ->
            bindFamilyInfo(family)
        }
        model.members?.let { members ->
            bindMembers(members, model.family)
        }
        bindExtraBars(model)
        mIvInfo.visibility = View.VISIBLE
        contentContainer.showContent()
    }

    /**
     * Clears and rebuilds the bars on every board, so a null or empty extraBars list leaves the
     * container empty rather than keeping old bars.
     */
    private fun bindExtraBars(familyBoardBean: FamilyBoardBean) {
        llExtBars.removeAllViews()
        familyBoardBean.extraBars?.forEach { bar ->
            val barView = LayoutInflater.from(llExtBars.context)
                    .inflate(R.layout.layout_family_info_extra_bar, llExtBars, false)
            val titleView = barView.findViewById<TextView>(R.id.tv_title)
            titleView.text = bar.text
            barView.setOnClickListener(ExtraBarClickListener(bar))
            llExtBars.addView(barView)
        }
    }

    /**
     * Any code shows the warning text. Only code 1100016 also removes the retry button and the
     * info icon, leaving a warning that cannot be retried.
     */
    override fun showBoardCode(code: Int, errorMsg: String) {
        contentContainer.showWarning(errorMsg)
        if (code == 1100016) {
            contentContainer.hideWarningButton()
            mIvInfo.visibility = View.GONE
        }
    }

    override fun showNotice(errorMsg: String) {
        contentContainer.showEmpty(errorMsg)
    }


    /**
     * Example: 12 members as a member gives endIndex = min(8, 11) = 8, so 9 avatars plus the
     * invite cell. 3 members as a non-member gives min(9, 2) = 2, so 3 avatars and no invite. An
     * empty list gives -1, which skips the loop.
     */
    private fun bindMembers(members: List<FamilyMember>, family: FamilyInfoBean?) {
        this.members = members
        val result = mutableListOf<Any>()

        val maxMember = if (family?.isInFamily == true) {
            maxMembersInFamily
        } else {
            maxMembersOutsideFamily
        }
        val endIndex = min(maxMember, members.size - 1)

        if (endIndex >= 0) {
            for (index in 0..endIndex) {
                val member = members[index]
                val user = member.user
                // A member without a user still gets a cell, built with null id, avatar and name.
                result.add(com.lorrenia.chatlib.chat.adapter.MemberAdapter.MemberModel(user?.userID, user?.avatar, user?.stageName))
            }
        }

        if (family?.isInFamily == true) {
            // The invite cell is always last and appears only for family members.
            result.add(InviteAdapter.InviteModel(true))
        }
        mAdapter.b(result)
    }

    /**
     * Also writes the inherited name, slogan and announcement fields. updateSlogan and
     * updateAnnouncement compare against these to decide whether a presenter request is needed.
     */
    private fun bindFamilyInfo(familyInfo: FamilyInfoBean) {
        this.familyInfo = familyInfo
        ImageLoader2.with(this).load(familyInfo.coverUrl).into(mImgCover)
        name = familyInfo.name
        mTxtName.text = familyInfo.name
        txtId.text = familyInfo.id
        txtCountry.text = familyInfo.familyCountry
        slogan = familyInfo.slogan
        bindFamilyHeader(familyInfo)
        announcement = familyInfo.desc
        mTvGroupDescription.text = familyInfo.desc
        memberNum.text = getString(R.string.family_members_count, "${familyInfo.totalCount}", "${familyInfo.maxCount}")
        if (canEditCover()) {
            mCoverArrow.visibility = View.VISIBLE
        } else {
            mCoverArrow.visibility = View.GONE
        }

        if (canEditAnnouncement()) {
            // Only the editable branch sets the 4-line limit and ellipsis; the other branch leaves
            // the description's existing line settings alone.
            mTvGroupDescription.maxLines = 4
            mTvGroupDescription.ellipsize = TextUtils.TruncateAt.END
            mDescArrow.visibility = View.VISIBLE
        } else {
            mDescArrow.visibility = View.GONE
        }

        if (canEditName()) {
            mNameArrow.visibility = View.VISIBLE
        } else {
            mNameArrow.visibility = View.GONE
        }
        // The label follows isOwner, and showDisbandOrLeaveDialog branches on the same flag, so
        // the text always matches the dialog that opens.
        if (familyInfo.isOwner) {
            mTvLeave.text = ResourceUtils.getString(R.string.chatlib_info_disband_title_new)
        } else {
            mTvLeave.text = ResourceUtils.getString(R.string.chatlib_leave_family)
        }

        // Pushes the description through the base announcement display without a presenter
        // request.
        applyDescription(familyInfo)


        if (familyInfo.isInFamily) {
            mMemberStateContainer.visibility = View.VISIBLE
        } else {
            mMemberStateContainer.visibility = View.GONE
        }

        // Only owners and elders are considered; for other roles the dot's visibility is left as
        // it was. It shows when hasTitle is false or null and the dot has never been clicked.
        if (familyInfo.isOwner || familyInfo.isElder) {
            if (familyInfo.hasTitle != true && !UserPreferences.hasClickFamilyTitleRedDot) {
                mRedDot.visibility = View.VISIBLE
            } else {
                mRedDot.visibility = View.GONE
            }
        }
    }

    /**
     * The base cover update runs only from the callback given to presenter.requestAction, not
     * directly.
     */
    override fun updateCover(path: String) {
        presenter.requestAction(path) {
            super.updateCover(path)
        }
    }

    override fun updateSlogan(content: String) {
        // A blank slogan is rejected with a toast and no request. An unchanged slogan skips the
        // presenter and only refreshes the base display.
        if (content.isBlank()) {
            showToast(getString(R.string.chatlib_info_slogan_empty_tips_new))
            return
        }
        if (slogan != content) {
            presenter.requestOwnerAction(content) {
                super.updateSlogan(content)
            }
        } else {
            super.updateSlogan(content)
        }
    }

    override fun updateAnnouncement(content: String) {
        // Unlike the slogan, there is no blank check, so an empty announcement that differs from
        // the current one is sent.
        if (announcement != content) {
            presenter.requestMemberAction(content) {
                super.updateAnnouncement(content)
            }
        } else {
            super.updateAnnouncement(content)
        }
    }

    fun bindFamilyHeader(family: FamilyInfoBean) {
        mBgSlogan.visibility = View.VISIBLE
        // An empty androidBackground falls back to background. The bitmap is turned into a
        // nine-patch drawable for the header instead of being loaded directly into a view.
        val background = if (TextUtils.isEmpty(family.androidBackground)) family.background else family.androidBackground
        ImageLoader2.with(this)
                .asBitmap()
                .load(background).into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                        resource.density = 480
                        mBgSlogan?.setBackgroundDrawable(NinePatchHelper.createDrawable(mBgSlogan.context, resource, null))
                    }
                })
        if (!TextUtils.isEmpty(family.icon)) {
            ImageLoader2.with(mIvSlogan.context)
                    .load(family.icon).into(mIvSlogan)
            mIvSlogan.visibility = View.VISIBLE
        } else {
            mIvSlogan.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(family.slogan)) {
            mTxtSlogan.text = family.slogan
            mTxtSlogan.visibility = View.VISIBLE
        } else {
            mTxtSlogan.visibility = View.GONE
        }
        val familyId: String? = family.id
        // The header click is attached only when the id is non-empty. With an empty id any
        // listener set by an earlier bind stays in place.
        if (!familyId.isNullOrEmpty()) {
            mBgSlogan?.setOnClickListener { v ->
                UrlRouter.open(context,
                        DeepLinks.getFamilyHomeUrl(family.id))
            }
        }
        // Sets the header margins to 10, 10, 0, 0 on every bind.
        ViewMarginUtils.setMargin(mBgSlogan, 10, 10, 0, 0)
    }

    private fun applyDescription(familyInfo: FamilyInfoBean) {
        // Calls the base method directly, bypassing this class's override, so no presenter request
        // is made. A null desc is shown as an empty string.
        super.updateAnnouncement(familyInfo.desc ?: "")
    }

    /**
     * The owner's confirm button calls presenter.onStart and everyone else's calls
     * presenter.loadBoard. Either dialog is shown only when one was created and the activity is
     * still valid.
     */
    private fun showDisbandOrLeaveDialog(familyInfo: FamilyInfoBean) {
        val context = context ?: return
        if (familyInfo.isOwner) {
            DialogUtils.createConfirmDialog(context,
                    getString(R.string.chatlib_info_disband_title_new),
                    getString(R.string.chatlib_info_disband_msg),
                    getString(R.string.cancle),
                    DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() },
                    getString(R.string.chatlib_family_info_disband_btn),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        presenter.onStart()
                    }, null)?.let {
                        if (ActivityHelper.isActivityValid(context)) {
                            it.show()
                        }
                    }
        } else {
            DialogUtils.createConfirmDialog(context,
                    getString(R.string.chatlib_family_info_leave_family_title),
                    getString(R.string.chatlib_family_info_leave_family_msg_new),
                    getString(R.string.cancle),
                    DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() },
                    getString(R.string.leave),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        presenter.loadBoard()
                    }, null)?.let {
                if (ActivityHelper.isActivityValid(context)) {
                    it.show()
                }
            }
        }
    }

    /**
     * Builds the chat MemberAdapter, InviteAdapter and RemoveMemberAdapter, each given this
     * fragment, which is why the grid can mix MemberModel and InviteModel items.
     */
    class MemberAdapter(fragment: FamilyChatGroupDetailFragment) : c_2() {
        init {
            a(true)
            a(com.lorrenia.chatlib.chat.adapter.MemberAdapter(fragment))
            a(InviteAdapter(fragment))
            a(RemoveMemberAdapter(fragment))
        }
    }

    override fun onForward() {

    }

    /**
     * Passes familyInfo as it is, so before the first board it is null.
     */
    override fun onDelete() {
        FamilyRouter.shareFamily(familyInfo, listOf(11))
    }

    /**
     * Confirming the dialog opens the members page through openFamilyHome.
     */
    private fun showRemoveDialog() {
        val context = context ?: return
        DialogUtils.createConfirmDialog(context,
                getString(R.string.chatlib_family_group_detail_remove_dialog_title),
                getString(R.string.chatlib_family_group_detail_remove_dialog_msg),
                getString(R.string.cancle),
                DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() },
                getString(R.string.chatlib_family_home_shortcut_remove),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    openFamilyHome()
                }, null)?.let {
                    if (ActivityHelper.isActivityValid(context)) {
                        it.show()
                    }
                }

    }

    /**
     * Opens the family members deep link. It needs both a bound family and an attached activity,
     * otherwise it does nothing.
     */
    private fun openFamilyHome() {
        familyInfo?.let {
            activity?.let { activity ->
                UrlRouter.openUrl(activity, DeepLinks.getFamilyMembersUrl(it.id))
            }
        }
    }

    override fun onCopy() {
        openFamilyHome()
    }

    override fun onDismiss() {
        showRemoveDialog()
    }

    /**
     * Drives the mute checkbox from the presenter, guarded by updatingChecks so the change is not
     * sent back.
     */
    override fun setRefreshing(isRefreshing: Boolean) {
        updatingChecks = true
        mCbMuteNotification.isChecked = isRefreshing
        updatingChecks = false
    }

    /**
     * Drives the pin checkbox, with the same guard as setRefreshing.
     */
    override fun setEditable(it: Boolean) {
        updatingChecks = true
        mCbPinToChat.isChecked = it
        updatingChecks = false
    }

    override fun showName(groupId: String) {
        // Opens the report screen for the given group id, with 4 and true as fixed arguments.
        AppRouter.jumpToReport(context, 4, groupId, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each inflated bar gets its own instance, which opens that bar's deeplink and then logs the
     * click.
     */
    private class ExtraBarClickListener(private val bar: FamilyExtraBar) : View.OnClickListener {
        override fun onClick(v: View) {
            UrlRouter.openUrl(v.context, bar.deeplink)
            EventLogger.getInstance().logClick("family_info", "info_btn", "", null)
        }
    }
}
