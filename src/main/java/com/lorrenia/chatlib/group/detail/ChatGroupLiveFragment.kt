/*
 * Lists a family group's lives through a list-fragment base and offers a go-live button. familyId
 * is read from the "family_id" argument in onCreate and passed to the GroupLivePoller built by
 * onMore, so a poller built before onCreate gets an empty id. The button and the warning button of
 * the loading and error states both run checkAndGoLive, which checks context, network and login
 * before startLive. The button's visibility and the warning content follow
 * ChatGroupLiveDialog.isLiveActive() each time a state is shown.
 */
package com.lorrenia.chatlib.group.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quavarex.lego.c_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.adapter.GroupLiveAdapter
import com.lorrenia.chatlib.chat.function.GroupLiveListView
import com.lorrenia.chatlib.chat.presenter.GroupLivePoller
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.EmptyObserver
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.liveinterfacelib.LiveInterface
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper

class ChatGroupLiveFragment : BaseListFragment<Any, GroupLiveListView, GroupLivePoller>(), GroupLiveAdapter.OnRoomClickListener, GroupLiveListView {
    private var familyId: String? = null
    /**
     * Assigned in onViewCreated; the show overrides touch it, so they throw if called before the
     * view exists.
     */
    private lateinit var liveBtn: ImageView

    /**
     * Optional, and told only on the branch of startLive that opens the start-live screen.
     */
    private var liveStartListener: LiveStartListener? = null

    override fun createPresenter(): GroupLivePoller {
        return onMore()
    }

    /**
     * GroupLiveAdapter gets this fragment as its OnRoomClickListener.
     */
    override fun createAdapter(): c_2 {
        val adapter = c_2()
        adapter.a(GroupLiveAdapter(this))
        return adapter
    }

    /**
     * orEmpty turns a missing "family_id" argument into an empty id rather than null.
     */
    fun onMore(): GroupLivePoller = GroupLivePoller(familyId.orEmpty())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        familyId = arguments?.getString("family_id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_chat_group_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        liveBtn = view.findViewById(R.id.live_btn)
        liveBtn.setOnClickListener { checkAndGoLive() }
    }

    /**
     * Runs guards in order: a destroyed context stops silently, no network shows a failure toast,
     * and a logged-out user is sent to login.
     */
    private fun checkAndGoLive() {
        if (ActivityHelper.checker.isContextDestroyed(context)) {
            return
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToastResId(R.string.Report_Failure_tips)
            return
        }
        if (!UserManager.isLogin()) {
            // The login result goes to an EmptyObserver and this branch never calls startLive, so
            // the user has to tap again after logging in.
            LoginStatusHelper(context)
                .requireLogin(true, UserLoginConfig.defaultTip)
                .subscribe(EmptyObserver())
        } else {
            startLive()
        }
    }

    private fun startLive() {
        if (ActivityHelper.checker.isContextDestroyed(context)) {
            return
        }
        // A live type of 1 lets the user start a live; any other value shows the reason in a dialog.
        val liveType = ChatGroupLiveDialog.getLiveType()
        if (liveType == 1) {
            activity?.let {
                // activity?.let skips the jump when the fragment has no activity, but the event is
                // still logged and the listener still told.
                LiveInterface.jump2StartLiveActivity(it)
            }
            logLiveEvent("golive")
            liveStartListener?.onLiveStart()
        } else {
            // The message is ChatGroupLiveDialog.getGroupId(), or the network-timeout text when
            // that is null; both buttons only dismiss.
            DialogUtils
                .showConfirmDialog(
                    activity,
                    null,
                    ChatGroupLiveDialog.getGroupId()
                        ?: ResourceUtils.getString(R.string.net_work_timeout),
                    getString(R.string.txt_confirm),
                    ConfirmClickListener,
                    getString(R.string.cancle),
                    CancelClickListener,
                    null
                )?.apply {
                    // Not cancelable, so only the two buttons close it; show runs only while the
                    // activity is alive, and ?.apply does nothing when no dialog is returned.
                    setCancelable(false)
                    if (!ActivityHelper.checker.isContextDestroyed(activity)) {
                        show()
                    }
                }
        }
    }

    private fun logLiveEvent(page: String) {
        EventLogger.get().log("live", "other", page, null)
    }

    /**
     * The click event is logged only for a non-null userId, but the play-recording URL is opened
     * either way, tagged "chat_conversation_live".
     */
    override fun onUserClick(userId: String?) {
        userId?.let {
            val params = HashMap<String, Any>()
            params.put("user_id", userId)
            EventLogger.get().log("chat_conversation_live", "live_room", "", params)
        }
        UrlRouter.openUrl(context, DeepLinks.BUILDER.getPlayRecordingUrl(userId, "chat_conversation_live"))
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setLiveStartListener(onUpdateDialogListener: LiveStartListener) {
        this.liveStartListener = onUpdateDialogListener
    }

    /**
     * The base shows the items first; the button is then shown only while live is active.
     */
    override fun showItems(items: List<Any>, hasMore: Boolean) {
        super.showItems(items, hasMore)
        if (ChatGroupLiveDialog.isLiveActive()) {
            liveBtn.visibility = View.VISIBLE
        } else {
            liveBtn.visibility = View.GONE
        }
    }

    /**
     * With live active, the warning button leads to checkAndGoLive; otherwise the button is hidden
     * and a not-supported message shown.
     */
    override fun showLoading() {
        liveBtn.visibility = View.GONE
        contentContainer.showWarning()
        if (ChatGroupLiveDialog.isLiveActive()) {
            contentContainer.setWarningMessage(ResourceUtils.getString(R.string.chatlib_group_live_warning_msg))
            contentContainer.setWarningButtonText(ResourceUtils.getString(R.string.chatlib_group_live_warning_btn))
        } else {
            contentContainer.setWarningMessage(ResourceUtils.getString(R.string.chatlib_group_live_warning_msg_not_support_live))
            contentContainer.hideWarningButton()
        }
        contentContainer.setDrawable(R.drawable.iv_empty_icon)
        contentContainer.setWarningClickListener {
            checkAndGoLive()
        }
    }

    /**
     * Same content as showLoading; the error text passed in is not displayed.
     */
    override fun showErrorMessage(error: String) {
        liveBtn.visibility = View.GONE
        contentContainer.showWarning()
        if (ChatGroupLiveDialog.isLiveActive()) {
            contentContainer.setWarningMessage(ResourceUtils.getString(R.string.chatlib_group_live_warning_msg))
            contentContainer.setWarningButtonText(ResourceUtils.getString(R.string.chatlib_group_live_warning_btn))
        } else {
            contentContainer.setWarningMessage(ResourceUtils.getString(R.string.chatlib_group_live_warning_msg_not_support_live))
            contentContainer.hideWarningButton()
        }
        contentContainer.setDrawable(R.drawable.iv_empty_icon)
        contentContainer.setWarningClickListener {
            checkAndGoLive()
        }
    }

    /**
     * After super builds the network-error view, the warning click is set to reload via
     * presenter.requestData(true, "") instead of going live.
     */
    override fun showNetworkError() {
        super.showNetworkError()
        liveBtn.visibility = View.GONE
        contentContainer.setWarningClickListener {
            presenter.requestData(true, "")
        }
    }

    /**
     * Lets the host react once the start-live screen has been opened.
     */
    interface LiveStartListener {
        fun onLiveStart()
    }

}
