/*
 * Shows a chat group's profile screen: name, ID, avatar, description, a grid of member avatars,
 * mute and pin switches, and actions to clear history, report or leave the group. The screen only
 * renders and relays events; every decision goes through the presenter from createPresenter, which
 * calls back through the View contract. Calls arrive in this order: onCreate checks the group ID,
 * hands the intent to the presenter and wires listeners, and the presenter then drives
 * setMemberState, showGroupDetail and the switch setters. Avatar changes run from a camera or
 * gallery result, through a square crop, to presenter().uploadAvatar, with photoPath kept across
 * recreation.
 */
package com.lorrenia.chatlib.group.detail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.base.BaseChatActivity
import com.lorrenia.chatlib.chat.adapter.MemberAdapter as GroupMemberAdapter
import com.lorrenia.chatlib.chat.adapter.InviteAdapter
import com.lorrenia.chatlib.chat.adapter.RemoveMemberAdapter
import com.lorrenia.chatlib.chat.message.ChatActionCallback
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.dialog.ActionDialog
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.EnhancedImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import com.lorrenia.quasato.general.utils.DialogUtils
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.quavarex.lego.c_2
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 用于展示聊天群组群基本信息的界面
 */
class ChatGroupDetailActivity : BaseChatActivity(), ChatActionCallback,
    ChatGroupDetailContract.View {

    /**
     * The view fields built with lazy look up their view on first access, so none may be touched
     * before setContentView in onCreate.
     */
    private val mToolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val mTvGroupName: TextView by lazy { findViewById<TextView>(R.id.txt_name) }
    private val mLiGroupAvatar: ViewGroup by lazy { findViewById<ViewGroup>(R.id.lyt_cover) }
    private val mGroupAvatar: EnhancedImageView by lazy { findViewById<EnhancedImageView>(R.id.img_cover) }
    private val mAvatarArrow: ImageView by lazy { findViewById<ImageView>(R.id.cover_arrow) }
    private val mNameArrow: ImageView by lazy { findViewById<ImageView>(R.id.name_arrow) }
    private val mDescArrow: ImageView by lazy { findViewById<ImageView>(R.id.desc_arrow) }
    private val mLytDescription: LinearLayout by lazy { findViewById<LinearLayout>(R.id.lyt_desc) }
    private val mLytName: LinearLayout by lazy { findViewById<LinearLayout>(R.id.lyt_name) }
    private val mTvGroupDescription: TextView by lazy { findViewById<TextView>(R.id.tv_group_description) }
    private val mTvGropId: TextView by lazy { findViewById<TextView>(R.id.txt_id) }
    private val rcyMembers: RecyclerView by bindView<RecyclerView>(R.id.rcy_members)
    private val mTvMemberCount: TextView by lazy { findViewById<TextView>(R.id.tv_members) }

    private val mMemberStateContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_member_state_container) }
    private val mCbMuteNotification: CheckBox by lazy { findViewById<CheckBox>(R.id.cb_mute_notification) }
    private val mCbPinToChat: CheckBox by lazy { findViewById<CheckBox>(R.id.cb_pin_to_chat) }
    private val mTvCleanHistory: TextView by lazy { findViewById<TextView>(R.id.tv_clean_history) }
    private val mTvLeave: TextView by lazy { findViewById<TextView>(R.id.tv_leave) }

    private val mTvReport: TextView by lazy { findViewById<TextView>(R.id.tv_report) }
    private val mMembersContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.members_title) }
    /**
     * The grid's adapter, filled only by showGroupDetail.
     */
    private val mAdapter: MemberAdapter by lazy { MemberAdapter(this) }
    private val mProgressBarUtil: STProgress by lazy { STProgress(this) }

    /**
     * The last mode from setMemberState. showGroupDetail reads it to pick the member limit, so
     * setMemberState must come first for the limit to match the mode.
     */
    private var memberDisplayMode = 0
    private var expandedMembers: Boolean = false
    /**
     * Each limit is the last index shown, not a count: with 20 members, a limit of 7 shows indices
     * 0..7, which is 8 avatars.
     */
    private val memberLimitOne = 7
    private val memberLimitTwo = 8
    private val memberLimitDefault = 9
    /**
     * The file path returned when taking a photo. It is saved in onSaveInstanceState and restored
     * in onCreate, so the camera result can still find it if the page was recreated.
     */
    private var photoPath = ""
    /**
     * Set only while setLoading or setFollowState change a checkbox from code, so the Rx filters
     * in bindListeners drop that change and don't send it back to the presenter.
     */
    private var updatingChecks = false

    // 0：隐藏成员区域，1：可编辑（显示箭头），2：仅展示成员
    override fun setMemberState(mode: Int, expanded: Boolean) {
        // Any mode other than 0, 1 or 2 only stores the values and leaves the views as they are.
        this.expandedMembers = expanded
        memberDisplayMode = mode
        when (mode) {
            0 -> hideMemberState()
            1 -> showMembersWithArrows()
            2 -> showMembersOnly()
        }
    }

    private fun hideMemberState() {
        // Only hides the container; click listeners and arrows keep whatever an earlier mode set.
        mMemberStateContainer.visibility = View.GONE
    }

    private fun showMembersWithArrows() {
        // This must run first: showMembersOnly hides the arrows and clears the three listeners,
        // which the lines below then restore. The other order would leave the rows unclickable.
        showMembersOnly()
        mAvatarArrow.visibility = View.VISIBLE
        mDescArrow.visibility = View.VISIBLE
        mNameArrow.visibility = View.VISIBLE
        mLytDescription.setOnClickListener {
            presenter().openDescriptionEditor(this)
        }
        mLytName.setOnClickListener {
            presenter().openNameEditor(this)
        }
        mLiGroupAvatar.setOnClickListener {
            showAvatarPickerDialog()
        }
    }

    private fun showMembersOnly() {
        mMemberStateContainer.visibility = View.VISIBLE
        mAvatarArrow.visibility = View.GONE
        mDescArrow.visibility = View.GONE
        mNameArrow.visibility = View.GONE
        // The leave row calls presenter().onPageStart() in both visible modes.
        mTvLeave.setOnClickListener {
            presenter().onPageStart()
        }
        mLiGroupAvatar.setOnClickListener(null)
        mLytDescription.setOnClickListener(null)
        mLytName.setOnClickListener(null)
    }

    override fun showGroupDetail(groupDetailBean: GroupDetailBean) {
        mTvGroupName.text = groupDetailBean.groupName
        mTvGropId.text = groupDetailBean.groupId
        // A null image URL is replaced so the loader always gets a string.
        loadGroupAvatar(groupDetailBean.image ?: "")
        mTvGroupDescription.text = groupDetailBean.description
        var members = groupDetailBean.members
        if (members != null) {
            rcyMembers.visibility = View.VISIBLE
            // Trims the list to maxMemberCount before the per-mode limit is applied.
            if (members.size > groupDetailBean.maxMemberCount) {
                members = members.subList(0, groupDetailBean.maxMemberCount)
            }
            val adapterModels = mutableListOf<Any>()
            val n = when (memberDisplayMode) {
                2 -> memberLimitTwo
                1 -> memberLimitOne
                else -> memberLimitDefault
            }
            // With an empty list, min is -1 and 0..-1 is an empty range, so only the action cells
            // are added. With 3 members and a limit of 8, min is 2 and all 3 are shown.
            val min = minOf(n, members.size - 1)
            for (i in 0..min) {
                val user = members[i]
                adapterModels.add(
                    GroupMemberAdapter.MemberModel(
                        title = user.imId,
                        imageUrl = user.profileImage,
                        info = user.stageName
                    )
                )
            }
            // Only the editable mode adds the remove cell and caps the description at four
            // ellipsized lines. Mode 1 with 20 members gives 8 avatars, a remove cell and an
            // invite cell, which is two full rows of the five-column grid.
            if (memberDisplayMode == 1) {
                mTvGroupDescription.maxLines = 4
                mTvGroupDescription.ellipsize = TextUtils.TruncateAt.END
                adapterModels.add(RemoveMemberAdapter.RemoveMemberModel(enabled = false))
            }
            adapterModels.add(InviteAdapter.InviteModel(enabled = false))
            // The whole list, avatars and action cells together, is handed to the adapter in one
            // call.
            mAdapter.b(adapterModels)
        } else {
            rcyMembers.visibility = View.GONE
        }
        updateMemberCount(groupDetailBean.memberCount, groupDetailBean.maxMemberCount)
        // Family groups hide the leave row; every other group shows it again, even if an earlier
        // call hid it.
        if (groupDetailBean.isFamilyGroup) {
            mTvLeave.visibility = View.GONE
        } else {
            mTvLeave.visibility = View.VISIBLE
        }
    }

    override fun showLoading() {
        mProgressBarUtil.show(false, false)
    }

    override fun hideLoading() {
        mProgressBarUtil.dismiss()
    }

    private fun updateMemberCount(memberCount: Int, maxMemberCount: Int) {
        // Clamps the shown count to the maximum: 105 members with a maximum of 100 passes 100 and
        // 100 to the template.
        val max = if (memberCount >= maxMemberCount) maxMemberCount else memberCount
        mTvMemberCount.text = ResourceUtils.getString(R.string.chatlib_count_template, max, maxMemberCount)
    }

    private fun showAvatarPickerDialog() {
        //点击头像执行更换群头像操作
        ActionDialog(this,
            ResourceUtils.getString(R.string.chatlib_change_group_profile_photo),
            object : ActionDialog.ActionDialogListener {
                override fun onTakePhoto() {
                    // Keeps the path that onActivityResult request 2 later crops.
                    photoPath = ImagePickUtils.takePhoto(this@ChatGroupDetailActivity)
                }

                override fun onPickImage() {
                    ImagePickUtils.pickImage(this@ChatGroupDetailActivity)
                }

                // Viewing, removing and cancelling do nothing on this screen.
                override fun onViewPhoto() {
                }

                override fun onRemovePhoto() {
                }

                override fun onCancel() {
                }
            },
            true
        )
    }

    override fun showNetworkError() {
        // Shows the confirm dialog whose YES button calls presenter().clearChatHistory().
        buildClearHistoryDialog().show()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Passes the new intent on without the group-ID check that onCreate makes.
        presenter().setIntent(intent)
    }

    private fun buildClearHistoryDialog(): AlertDialog {
        return AlertDialog.Builder(this).apply {
            setPositiveButton(ResourceUtils.getString(R.string.chatlib_YES), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    presenter().clearChatHistory()
                }
            })
            // The cancel listeners are stateless singletons that only dismiss the dialog.
            setNegativeButton(ResourceUtils.getString(R.string.chatlib_CANCEL), ClearHistoryCancelListener)
            setMessage(ResourceUtils.getString(R.string.chatlib_privatemessage_chat_setting_clear_dialog_content))
        }.create()
    }

    override fun showToast(groupId: String) {
        // Opens the report screen for this group, passing 4 and true as the router's other
        // arguments.
        AppRouter.jumpToReport(this, 4, groupId, true)
    }

    override fun showEmpty() {
        // The check keeps the confirm dialog from opening on an activity that is finishing or
        // gone. The builder may return null, hence the safe call.
        if (ActivityHelper.isActivityAlive(this)) {
            buildLeaveGroupDialog()?.show()
        }
    }

    fun loadGroupAvatar(groupAvatar: String) {
        // The default group icon shows while loading and again if loading fails. dontAnimate draws
        // the result without a transition.
        ImageLoader2.with(this)
            .load(groupAvatar)
            .placeholder(R.drawable.chatlib_icon_default_group_avatar)
            .error(R.drawable.chatlib_icon_default_group_avatar)
            .dontAnimate().into(mGroupAvatar)
    }

    override fun dismissDialog() {
        finish()
    }

    override fun onDismiss() {
        // The menu callbacks from ChatActionCallback each map to one presenter navigation.
        // onDelete does nothing here.
        presenter().openRemoveMember(this)
    }

    override fun onCopy() {
        presenter().openMemberList(this)
    }

    override fun onForward() {
        presenter().openShareDialog(this)
    }

    override fun onDelete() {
    }


    override fun createPresenter(): ChatGroupDetailContract.Presenter {
        // the groups on imsdk; RongCloud's GroupDetailPresenter, which has no server here, is not in the build
        return GroupDetailPresenter3()
    }

    override fun presenter(): ChatGroupDetailContract.Presenter = super.presenter() as ChatGroupDetailContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chatlib_activity_normal_group_detail)
        // Restored before the validity checks, so a camera result that arrives after recreation
        // still has its path.
        savedInstanceState?.getString(KEY_PHOTO_PATH)?.let { photoPath = it }
        if (intent == null) {
            //不允许
            finish()
            return
        }
        val groupId = intent.getStringExtra(EXTRA_GROUP_ID)
        // A missing or empty group ID closes the page before the presenter gets the intent or any
        // listener is bound.
        if (groupId.isNullOrEmpty()) {
            //不允许
            finish()
            return
        }
        presenter().setIntent(intent)
        bindListeners()
    }

    companion object {
        const val EXTRA_GROUP_ID = "group_id"
        private const val KEY_PHOTO_PATH = "photo_path"

        fun start(context: Context, groupId: String?) {
            // Ignores null or empty IDs, the same ones onCreate would reject.
            if (groupId.isNullOrEmpty()) {
                return
            }
            val intent = Intent(context, ChatGroupDetailActivity::class.java)
            intent.putExtra(EXTRA_GROUP_ID, groupId)
            context.startActivity(intent)
        }
    }

    private fun bindListeners() {
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        mTvReport.setOnClickListener {
            presenter().presentGroupId()
        }
        mTvCleanHistory.setOnClickListener {
            // Clearing history goes through the presenter first rather than opening the confirm
            // dialog directly.
            presenter().onNetworkError()
        }
        rcyMembers.adapter = mAdapter
        // Five columns wide, which the per-mode limits fill as two rows.
        rcyMembers.layoutManager = GridLayoutManager(this, 5)
        rcyMembers.itemAnimator = com.quavarex.lego.util.b_2()


        mMembersContainer.setOnClickListener {
            presenter().openMemberList(this)
        }

        if (ResourceUtils.isRtl()) {
            mTvGroupDescription.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            mTvGroupDescription.textDirection = View.TEXT_DIRECTION_LTR
        }

        // Both switches follow the same pipeline: drop the value present at subscription, drop
        // changes made from code, then pass at most one toggle per 500 ms window to the presenter.
        RxCompoundButton.checkedChanges(mCbMuteNotification)
            .skipInitialValue()
            .filter { !updatingChecks }
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                presenter().setMuted(it)
            }

        RxCompoundButton.checkedChanges(mCbPinToChat)
            .skipInitialValue()
            .filter { !updatingChecks }
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // The pin switch is sent to setNotifyEnabled, and setFollowState drives it from
                // the presenter side.
                presenter().setNotifyEnabled(it)
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result that isn't RESULT_OK is ignored, so a cancelled pick, photo, edit or crop
        // changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            //相册选择
            1 -> {
                startCrop(data?.data)
            }
            //拍照
            2 -> {
                // This uses the path saved by onTakePhoto, kept across a recreation of the page. If
                // no photo was taken, photoPath is still empty.
                startCrop(Uri.fromFile(File(photoPath)))
            }
            //编辑结果
            9961 -> {
                // A missing intent or a missing edit_result extra leaves the name unchanged; the
                // description branch behaves the same way.
                data?.run {
                    getStringExtra("edit_result")?.run {
                        presenter().setGroupName(this)
                    }
                }
            }
            //编辑结果
            9962 -> {
                data?.run {
                    getStringExtra("edit_result")?.run {
                        presenter().setGroupDescription(this)
                    }
                }
            }
            //裁剪结果
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                if (data != null) {
                    val result = CropImage.getActivityResult(data)
                    // The cropped URI is passed on even when the crop result is null.
                    presenter().uploadAvatar(result?.uri)
                }
            }
        }
    }

    private fun startCrop(uri: Uri?) {
        // A gallery result with no data URI stops here and no crop starts.
        if (uri == null) {
            return
        }
        // Forces a 1:1 crop and asks the cropper for a 640x640 output. Its result comes back under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(uri).setAspectRatio(1, 1)
            .setRequestedSize(640, 640)
            .start(this)
    }

    private fun buildLeaveGroupDialog(): AlertDialog? = DialogUtils.showConfirmDialog(this, getString(R.string.chatlib_leave_group_title), getString(R.string.chatlib_leave_group_content), getString(R.string.chatlib_YES), DialogInterface.OnClickListener { _, _ ->
        presenter().leaveGroup()
    }, getString(R.string.chatlib_cancel), LeaveGroupCancelListener, null)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PHOTO_PATH, photoPath)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setLoading(loading: Boolean) {
        updatingChecks = true
        // Drives the mute checkbox from code; the flag around it keeps the mute pipeline from
        // echoing the value back.
        mCbMuteNotification.isChecked = loading
        updatingChecks = false
    }

    override fun setFollowState(follow: Boolean) {
        updatingChecks = true
        mCbPinToChat.isChecked = follow
        updatingChecks = false
    }


    private object LeaveGroupCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object ClearHistoryCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Serves the mixed list built in showGroupDetail. Its init sets up one sub-adapter for each
     * model kind, and each sub-adapter is given this activity.
     */
    class MemberAdapter(activity: ChatGroupDetailActivity) : c_2() {
        init {
            a(true)
            a(GroupMemberAdapter(activity))
            a(RemoveMemberAdapter(activity))
            a(InviteAdapter(activity))
        }
    }
}
