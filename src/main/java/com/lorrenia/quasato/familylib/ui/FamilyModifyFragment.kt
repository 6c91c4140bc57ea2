/*
 * Shows one family's info screen: cover, name, slogan header, ID, member count, a member grid, the
 * announcement, server-supplied extra bars and a leave or disband button. A FamilyInfoBean from
 * the activity intent is bound as soon as the view exists. presenter.loadFamilyBoard then delivers
 * a board to showFamilyBoard, which binds the info again and rebuilds the member grid and extra
 * bars. familyInfo always holds the last bound bean, and the role checks and click handlers read
 * it at the moment they run. Slogan, announcement and cover edits go to the presenter first, and
 * the base-class handling runs only inside the presenter's callback.
 */
package com.lorrenia.quasato.familylib.ui

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quavarex.lego.c_2
import com.quavarex.lego.util.b_2
import com.lorrenia.common.utils.ninepatch.NinePatchHelper
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean
import com.lorrenia.quasato.familyinterface.bean.FamilyExtraBar
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familyinterface.bean.FamilyMember
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.FamilyInfoAdapter
import com.lorrenia.quasato.familylib.adapter2.InviteAdapter
import com.lorrenia.quasato.familylib.adapter2.InviteAdapter2
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.ViewMarginUtils

class FamilyModifyFragment : FamilyEditBaseFragment(), InviteAdapter2.InviteListener {

    private val mTxtExit: TextView by bindView(R.id.exit)
    private val txtId: TextView by bindView(R.id.txt_id)
    private val memberNum: TextView by bindView(R.id.member_num)
    private val memberTitle: View by bindView(R.id.members_title)
    private val rcyMembers: RecyclerView by bindView(R.id.rcy_members)
    private val mFamilyTitleLayout: RelativeLayout by bindView(R.id.family_title_layout)
    private val mRedDot: ImageView by bindView(R.id.red_dot)
    private val contentContainer: ContentContainer by bindView(R.id.cc_container_common_fragment_list)
    private val ivAnnouncementArrow: ImageView by bindView(R.id.iv_announcement_arrow)
    private val mBgSlogan: View by bindView(R.id.ly_bg_slogan)
    private val mFamilyCountry: TextView by bindView(R.id.txt_country)
    private val mIvSlogan: ImageView by bindView(R.id.iv_slogan)
    private val llExtBars: LinearLayout by bindView(R.id.ll_ext_bars)

    private val mAdapter: MemberAdapter by lazy { MemberAdapter() }

    /**
     * Null until onCreate reads the intent extra or a board arrives; while null, every role check
     * below evaluates to false and the exit button does nothing.
     */
    private var familyInfo: FamilyInfoBean? = null

    // One slot fewer for members of the family, which leaves room for the invite item
    private val memberLimitInFamily = 8
    private val memberLimit = 9

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra may be absent, in which case nothing is bound until loadFamilyBoard returns.
        familyInfo = activity?.intent?.getParcelableExtra("family_info_bean")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_modify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTxtTitle.text = getString(R.string.family_info_title)
        mImgBackward.setOnClickListener {
            activity?.finish()
        }
        // Opens the full member list, keyed by the presenter's current family ID rather than by
        // familyInfo.
        memberTitle.setOnClickListener {
            UrlRouter.openUrl(
                    activity,
                    DeepLinks.BUILDER.getFamilyMembersUrl(
                            presenter.currentFamilyId()
                    )
            )
        }

        mAdapter.a(InviteAdapter2(this))
        rcyMembers.adapter = mAdapter
        // With five columns, the ten-item cap built in updateMembers fills exactly two rows.
        rcyMembers.layoutManager = GridLayoutManager(activity, 5)
        rcyMembers.itemAnimator = b_2()


        // Shows the cached info from the intent right away; loadFamilyBoard below then refreshes it from
        // the presenter.
        familyInfo?.let {
            bindFamilyInfo(it)
        }

        mTxtExit.setOnClickListener {
            familyInfo?.let {
                showLeaveOrDisbandDialog(it)
            }
        }

        // Retrying from the warning state shows the loading view and repeats the same board
        // request made at the end of onViewCreated.
        contentContainer.setWarningClickListener {
            contentContainer.showLoading()
            presenter.loadFamilyBoard()
        }

        mFamilyTitleLayout.setOnClickListener {
            context?.let { ctx ->
                if (mRedDot.visibility == View.VISIBLE) {
                    UserPreferences.hasClickFamilyTitleRedDot = true
                    mRedDot.visibility = View.GONE
                }
                familyInfo?.let {

                    val familyId = it.id
                    // Without an ID there is no title page to open, so the click is neither logged
                    // nor routed.
                    if (familyId != null) {
                        EventLogger.getInstance().logClick("family_info", "title", "", null)
                        UrlRouter.openUrl(ctx, DeepLinks.BUILDER.getFamilyTitleUrl(familyId))
                    }
                }
            }
        }
        presenter.loadFamilyBoard()
    }

    override fun getAnnouncementHint(): String {
        // Owners, admins and elders get the editing hint; everyone else sees the "no announcement"
        // text.
        return if (isManagerRole) {
            getString(R.string.family_announcement_hint)
        } else {
            getString(R.string.family_announcement_none)
        }
    }

    /**
     * Always false, so the name is never editable from this screen.
     */
    override fun isNameEditable() = allowsEditing()
    override fun isSloganEditable() = canEditFamily()
    override fun isCoverEditable() = canEditFamily()
    override fun isAnnouncementEditable() = canEditDescription()

    override fun showCreateFamilyDialog(message: String) {}

    fun canEditFamily(): Boolean {
        // Elvis binds tighter than ||, so this reads as (isAdmin ?: false) || (isOwner ?: false).
        // Elders are not included, unlike isManagerRole.
        return familyInfo?.isAdmin ?: false || familyInfo?.isOwner ?: false
    }

    fun canEditDescription(): Boolean {
        return familyInfo?.isAdmin ?: false || familyInfo?.isOwner ?: false
    }

    override fun showFamilyBoard(model: FamilyBoardBean) {
        super.showFamilyBoard(model)
        // Members are only replaced when the board carries a list; a null list leaves the grid as
        // it was.
        model.family?.run {
            bindFamilyInfo(this)
        }
        model.members?.let {
            updateMembers(it, model.family)
        }
        contentContainer.showContent()
        // Clearing first keeps repeated loads, such as a retry, from stacking duplicate bars. A
        // null extraBars list leaves the container empty.
        llExtBars.removeAllViews()
        model.extraBars?.forEach {
            val view = LayoutInflater.from(llExtBars.context)
                .inflate(R.layout.layout_family_info_extra_bar, llExtBars, false)
            val titleView = view.findViewById<TextView>(R.id.tv_title)
            titleView.text = it.text
            view.setOnClickListener(ExtraBarClickListener(it))
            llExtBars.addView(view)
        }
    }

    /**
     * Each inflated bar gets its own listener holding its bar, so a tap opens that bar's deeplink
     * and logs its text as the event value.
     */
    private class ExtraBarClickListener(val bar: FamilyExtraBar) : View.OnClickListener {

        override fun onClick(v: View) {
            val context = v.context
            UrlRouter.openUrlWithParams(context, bar.deeplink)
            EventLogger.getInstance().logClick("family_info", "info_btn", "", mapOf("event" to (bar.text as Any)))
        }
    }

    /**
     * Errors go to the full error state of the content container, while showErrorMessage only
     * shows a warning, which the retry listener above responds to.
     */
    override fun showError(errorMsg: String) {
        contentContainer.showError(errorMsg)
    }

    override fun showErrorMessage(errorMsg: String) {
        contentContainer.showWarning(errorMsg)
    }

    private fun updateMembers(list: List<FamilyMember>, bean: FamilyInfoBean?) {
        val items = ArrayList<Any>()

        // Viewers in the family get one member fewer because an invite item is appended after the
        // members.
        val maxMemberCount =
            if (bean?.isInFamily() == true) memberLimitInFamily else memberLimit
        // The loop range is inclusive, so size is the last index. Example with 12 members: in the
        // family, min(8, 11) = 8 gives indices 0..8, nine members plus the invite, ten items.
        // Outside it, min(9, 11) = 9 gives ten members. An empty list gives min(8, -1) = -1, an
        // empty range, and no member items.
        val size = Math.min(maxMemberCount, list.size - 1)
        for (i in 0..size) {
            val member = list[i]
            val user = member.user
            items.add(FamilyInfoAdapter.InfoModel(user?.userID, user?.avatar, user?.stageName))
        }
        if (bean?.isInFamily() == true) {
            items.add(InviteAdapter.InviteModel(bean))
        }
        mAdapter.b(items)
    }


    private fun bindFamilyInfo(info: FamilyInfoBean) {
        // Stored before anything else so isManagerRole, checked a few lines down, and later click
        // handlers use this bean.
        this.familyInfo = info

        ImageLoader2.with(this)
            .load(info.coverUrl)
            .into(mImgCover)
        // Only managers get the arrow and a four-line, end-ellipsized announcement; for others
        // maxLines and ellipsize are left as they were.
        if (isManagerRole) {
            ivAnnouncementArrow.visibility = View.VISIBLE
            mTxtAnnouncement.maxLines = 4
            mTxtAnnouncement.ellipsize = TextUtils.TruncateAt.END
        } else {
            ivAnnouncementArrow.visibility = View.GONE
        }

        updateName(info.name)
        mTxtName.text = info.name
        updateSlogan(info.slogan)
        mFamilyCountry.text = info.familyCountry
        bindFamilyHeader(info)

        txtId.text = info.id
        memberNum.text = getString(R.string.family_members_count, info.totalCount.toString(),
            info.maxCount.toString())
        mTxtExit.text = getString(if (info.isOwner) R.string.family_info_disband_title_new else R.string.family_info_leave_family_title)
        // Owners see the disband label and everyone else the leave label, but the button is hidden
        // entirely for viewers outside the family.
        mTxtExit.visibility = if (info.isInFamily()) View.VISIBLE else View.GONE

        // Visibility is only set for owners and elders; for other roles the dot keeps whatever
        // visibility it already had.
        if (info.isOwner || info.isElder) {
            if (info.hasTitle != true && !UserPreferences.hasClickFamilyTitleRedDot) {
                mRedDot.visibility = View.VISIBLE
            } else {
                mRedDot.visibility = View.GONE
            }
        }
        bindDescription(info)
    }

    /**
     * True for owner, admin or elder; false when no bean has been bound yet.
     */
    val isManagerRole: Boolean
        get() = familyInfo?.run { isOwner || isAdmin || isElder } ?: false

    /**
     * Calls the base implementation directly instead of the override below, so showing the
     * server's announcement does not send it back through modifyAnnouncement. A null description
     * is shown as an empty string.
     */
    private fun bindDescription(bean: FamilyInfoBean) {
        val description = bean.desc
        super.onDescriptionChanged(description ?: "")
    }

    /**
     * The base class applies the picked cover only when the presenter invokes the callback passed
     * to modifyCover.
     */
    override fun onBackgroundPicked(path: String) {
        this.presenter.modifyCover(path) {
            super.onBackgroundPicked(path)
        }
    }

    override fun onSloganChanged(content: String) {
        // A blank slogan is rejected with a toast and neither the presenter nor the base class
        // sees it.
        if (content.isBlank()) {
            showToast(getString(R.string.family_info_slogan_empty_tips_new))
        } else {
            // An unchanged slogan skips the network request but still goes through the base
            // handling.
            if (currentSlogan() != content) {
                presenter.modifySlogan(content) {
                    super.onSloganChanged(content)
                }
            } else {
                super.onSloganChanged(content)
            }
        }
    }

    override fun onDescriptionChanged(content: String) {
        // A changed announcement is saved through the presenter; the toast and base update happen
        // only in its callback. An unchanged one goes straight to the base class without a toast.
        if (currentDescription() != content) {
            presenter.modifyAnnouncement(content) {
                showToastResId(R.string.family_saved)
                super.onDescriptionChanged(content)
            }
        } else {
            super.onDescriptionChanged(content)
        }
    }

    override fun onInvite() {

    }

    fun bindFamilyHeader(family: FamilyInfoBean) {
        mBgSlogan.visibility = View.VISIBLE
        // A non-empty androidBackground takes priority; otherwise the generic background URL is
        // used, even if it is also empty.
        var background = run {
            if (TextUtils.isEmpty(family.androidBackground)) {
                family.background
            } else {
                family.androidBackground
            }
        }
        ImageLoader2
                .with(this)
                .asBitmap()
                .load(background)
                .into(object : SimpleTarget<Bitmap>() {

                    // The bitmap is loaded through a custom target instead of into an ImageView,
                    // so that it can be turned into a nine-patch drawable for the slogan layout's
                    // background.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The nine-patch background is designed for xxhdpi
                        resource.setDensity(480)
                        mBgSlogan.setBackgroundDrawable(NinePatchHelper.createDrawable(mBgSlogan.context, resource, null))
                    }
                })

        // The icon and slogan views are hidden when their values are empty, so the header shrinks
        // to whatever content is present.
        if (!TextUtils.isEmpty(family.icon)) {
            ImageLoader2
                    .with(mIvSlogan.context)
                    .load(family.icon)
                    .into(mIvSlogan)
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
        // The header links to the family home page only when the family has a non-empty ID;
        // otherwise no click listener is attached.
        family.getId().takeIf { !it.isNullOrEmpty() }?.let { familyId ->
            mBgSlogan.setOnClickListener { UrlRouter.openUrl(context, DeepLinks.BUILDER.getFamilyHomeUrl(family.id)) }
        }
        ViewMarginUtils.ViewPaddingUtils.setPadding(mBgSlogan, 10, 10, 0, 0)
    }

    private fun showLeaveOrDisbandDialog(bean: FamilyInfoBean) {
        // Owners are offered disbanding and everyone else leaving. In both branches the button tap
        // is logged before the context check, so it is recorded even when no dialog can be shown.
        if (bean.isOwner) {
            EventLogger.getInstance().logClick("family_info", "dissolve_family", null, null)
            val context = context ?: return
            val title = getString(R.string.family_info_disband_title)
            val message = getString(R.string.family_info_disband_warning)

            val disbandAlertDialog = DialogUtils.showDialog(
                context,
                title,
                message,
                getString(R.string.family_info_disband_new),
                DialogInterface.OnClickListener { di, which ->
                    EventLogger.getInstance().logClick("family_info", "pop_dissolve_family", null, CollectionUtils.mapOf("click_type", "1"))
                    di.dismiss()
                    presenter.disbandFamily()
                },
                getString(R.string.cancle),
                DissolveCancelListener,
                null)

            // The dialog is shown only when it was created and the activity is still alive.
            if (disbandAlertDialog != null && ActivityHelper.checker.isActivityAlive(context)) {
                disbandAlertDialog.show()
            }
        } else {
            EventLogger.getInstance().logClick("family_info", "exit_family", null, null)
            val context = context ?: return
            val title = getString(R.string.family_info_leave_family_title)
            val message = getString(R.string.family_info_leave_family_msg_new)

            val leaveAlertDialog = DialogUtils.showDialog(
                context,
                title,
                message,
                getString(R.string.exit),
                DialogInterface.OnClickListener { di, which ->
                    EventLogger.getInstance().logClick("family_info", "pop_exit_family", null, CollectionUtils.mapOf("click_type", "1"))
                    di.dismiss()
                    presenter.exitFamily()
                },
                getString(R.string.cancle),
                ExitCancelListener,
                null)

            if (leaveAlertDialog != null && ActivityHelper.checker.isActivityAlive(context)) {
                leaveAlertDialog.show()
            }
        }
    }


    /**
     * Keeps no state, so one shared instance serves every disband dialog.
     */
    private object DissolveCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            EventLogger.getInstance().logClick("family_info", "pop_dissolve_family", null, CollectionUtils.mapOf("click_type", "0"))
            di.dismiss()
        }

    }

    /**
     * Keeps no state, so one shared instance serves every leave dialog.
     */
    private object ExitCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            EventLogger.getInstance().logClick("family_info", "pop_exit_family", null, CollectionUtils.mapOf("click_type", "0"))
            di.dismiss()
        }

    }

    fun allowsEditing(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class MemberAdapter : c_2() {
        init {
            a(true)
            a(FamilyInfoAdapter())
            a(InviteAdapter())
        }
    }
}
