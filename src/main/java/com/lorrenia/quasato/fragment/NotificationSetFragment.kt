/*
 * Shows and edits five per-category notification switches while tracking whether system
 * notifications are on for the app. On view creation the checkboxes are seeded from
 * UserPreferences, an id-to-checkbox map is filled, and the presenter is asked to load the server
 * state, which showNotificationSet writes back to both the boxes and UserPreferences. Each
 * onResume re-reads the system state: when it is off, the rows are dimmed and taps lead through a
 * dialog to system settings, remembering the tapped box so the next resume can toggle it once
 * notifications are on. saveNotificationSettings sends the current check states through the
 * presenter.
 */
package com.lorrenia.quasato.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.NotificationSetBean
import com.lorrenia.quasato.bean.RequestBean.NotificationSetRequest
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.message.util.NotificationHelper
import com.lorrenia.quasato.presenter.NotificationSetPresenter
import com.lorrenia.quasato.settings.NotificationSetContract
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.view.AbleInterceptCheckedCheckBox

class NotificationSetFragment : MvpPageFragment<NotificationSetContract.Presenter, NotificationSetContract.View2>(), com.lorrenia.framework.log.source.LogSource, com.lorrenia.quasato.settings.NotificationSetContract.View2 {

    @BindView(R.id.txt_notification_status)
    lateinit var mNotifStatusTxv: TextView

    @BindView(R.id.txt_notification_tip)
    lateinit var mNotifTipTxv: TextView

    @BindView(R.id.ck_cover_moments)
    lateinit var mCkCoverMoments: AbleInterceptCheckedCheckBox

    @BindView(R.id.ck_popular_recommend)
    lateinit var mCkPlRec: AbleInterceptCheckedCheckBox

    @BindView(R.id.ck_online_reminder)
    lateinit var mCkOnlineRem: AbleInterceptCheckedCheckBox

    @BindView(R.id.ck_no_disturb_night)
    lateinit var mCkNoDisturb: AbleInterceptCheckedCheckBox

    @BindView(R.id.ck_interactive_messages)
    lateinit var mCkIniveMsg: AbleInterceptCheckedCheckBox

    @BindView(R.id.notification_settings_lay)
    lateinit var mNotifLay: View

    /**
     * Holds only the dialog from the latest showLoading call; showError dismisses that one.
     */
    private var loadingDialog: LoadingDialog? = null
    private var unbinder: Unbinder? = null

    /**
     * Stays null until the first refreshNotificationState, so the first resume never logs a
     * change.
     */
    private var lastNotificationEnabled: Boolean? = null

    /**
     * Keys are view ids of setting rows and their tip texts, values the checkbox each controls.
     * setCheckBoxesEnabled tests membership here, and checkBoxClickListener looks the box up here.
     */
    private val checkBoxes = SparseArray<AbleInterceptCheckedCheckBox>()

    /**
     * Attached only while system notifications are off. An id with no entry yields null, so the
     * dialog still shows but no box is remembered for toggling.
     */
    private val checkBoxClickListener = View.OnClickListener { v ->
        interceptCheck(checkBoxes.get(v.id, null))
    }

    override fun createPresenter(): com.lorrenia.quasato.settings.NotificationSetContract.Presenter {
        return NotificationSetPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notification_sub_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding must come before initCheckBoxes, which reads the lateinit views.
        unbinder = ButterKnife.bind(this, view)
        initCheckBoxes()
        // The map is filled here, before onResume calls setCheckBoxesEnabled, which depends on it.
        registerCheckBoxes()
        presenter.loadNotificationSet()
    }

    private fun registerCheckBoxes() {
        // Each checkbox is reachable through two keys: its row and its tip text.
        checkBoxes.put(R.id.rl_settings_cover_moments, mCkCoverMoments)
        checkBoxes.put(R.id.txt_tip_cover_moments, mCkCoverMoments)
        checkBoxes.put(R.id.rl_settings_online_reminder, mCkOnlineRem)
        checkBoxes.put(R.id.txt_tip_online_reminder, mCkOnlineRem)
        checkBoxes.put(R.id.rl_settings_interactive_messages, mCkIniveMsg)
        checkBoxes.put(R.id.txt_tip_interactive_messages, mCkIniveMsg)
        checkBoxes.put(R.id.rl_settings_popular_recommend, mCkPlRec)
        checkBoxes.put(R.id.txt_tip_popular_recommend, mCkPlRec)
        checkBoxes.put(R.id.rl_settings_no_disturb_night, mCkNoDisturb)
        checkBoxes.put(R.id.txt_tip_no_disturb_night, mCkNoDisturb)
    }

    override fun showLoading() {
        if (!ActivityHelper.isContextDestroyed(context)) {
            // A fresh non-cancelable dialog is built on every call, and the loadingDialog
            // reference is replaced.
            loadingDialog = LoadingDialog(requireContext()).apply { setCancelable(false) }
            loadingDialog?.show()
        }
    }

    override fun showError() {
        loadingDialog?.dismiss()
    }

    override fun getCheckBoxes(): SparseArray<AbleInterceptCheckedCheckBox> {
        return checkBoxes
    }

    override fun showNotificationSet(bean: NotificationSetBean) {
        // Server values go to the boxes first, then into UserPreferences so the next
        // initCheckBoxes starts from them.
        mCkCoverMoments.setCheckedValue(bean.record)
        mCkOnlineRem.setCheckedValue(bean.live_notice)
        mCkIniveMsg.setCheckedValue(bean.interactive)
        mCkPlRec.setCheckedValue(bean.boutique_push)
        mCkNoDisturb.setCheckedValue(bean.no_disturb_nightly)

        UserPreferences.isOpenNewCoverNotify = bean.record
        UserPreferences.isOpenOnlineNotify = bean.live_notice
        UserPreferences.isOpenIntiveNotify = bean.interactive
        UserPreferences.isOpenPopularNotify = bean.boutique_push
        UserPreferences.isOpenNightNotAt = bean.no_disturb_nightly
    }

    override fun onResume() {
        super.onResume()
        refreshNotificationState()
    }

    private fun initCheckBoxes() {
        // Cached values are shown at once, before the presenter's load returns.
        mCkCoverMoments.setCheckedValue(UserPreferences.isOpenNewCoverNotify)
        mCkOnlineRem.setCheckedValue(UserPreferences.isOpenOnlineNotify)
        mCkIniveMsg.setCheckedValue(UserPreferences.isOpenIntiveNotify)
        mCkPlRec.setCheckedValue(UserPreferences.isOpenPopularNotify)
        mCkNoDisturb.setCheckedValue(UserPreferences.isOpenNightNotAt)
        // While system notifications are off, a check change is intercepted and the user is asked to enable them
        val listener = object : AbleInterceptCheckedCheckBox.OnInterceptCheckedListener {
            override fun onIntercept(checkBox: CheckBox): Boolean {
                val enable = NotificationHelper.isNotificationEnabled()
                // With notifications on this returns false (the value of !enable). With them off
                // it returns interceptCheck's result: true when the dialog was shown, false when
                // the context is destroyed.
                return if (!enable) {
                    interceptCheck(checkBox)
                } else {
                    !enable
                }
            }
        }
        mCkCoverMoments.setInterceptCheckedListener(listener)
        mCkOnlineRem.setInterceptCheckedListener(listener)
        mCkIniveMsg.setInterceptCheckedListener(listener)
        mCkPlRec.setInterceptCheckedListener(listener)
        mCkNoDisturb.setInterceptCheckedListener(listener)
    }

    // Checkbox to toggle once the user returns with notifications enabled
    private var pendingCheckBox: CheckBox? = null

    /**
     * Returns true only when a dialog was shown. pendingCheckBox is set only if the user confirms;
     * Cancel leaves it unchanged.
     */
    private fun interceptCheck(checkBox: CheckBox?): Boolean {
        if (!ActivityHelper.isContextDestroyed(context)) {
            val dialog = DialogUtils.createDialog(context!!, "",
                    ResourceUtils.getString(R.string.setting_guide_open_notify_tip),
                    ResourceUtils.getString(R.string.CANCEL),
                    DialogInterface.OnClickListener { dialog, which -> },
                    ResourceUtils.getString(R.string.open_notification), DialogInterface.OnClickListener { di, which ->
                context?.also {
                    pendingCheckBox = checkBox
                    NotificationHelper.openNotificationSettings(it)
                }
            })
            dialog?.show()
            return true
        }
        return false
    }

    private fun refreshNotificationState() {
        val enable = NotificationHelper.isNotificationEnabled()
        // Logs only on a real change since the last resume. For example, last=false and now true
        // logs "open"; last=null logs nothing.
        if (lastNotificationEnabled != null && enable != lastNotificationEnabled) {
            if (enable) {
                EventLogger.get().log("notification_popup", "open", null, null)
            } else {
                EventLogger.get().log("notification_popup", "close", null, null)
            }
        }
        if (enable) {
            lastNotificationEnabled = true
            setCheckBoxesEnabled(true)
            mNotifStatusTxv.setText(ResourceUtils.getString(R.string.opened))
            mNotifTipTxv.setText(ResourceUtils.getString(R.string.setting_notify_close_tip))
            // Toggles the box the user tapped before leaving for settings. Because notifications
            // are now on, onIntercept returns false for this change.
            pendingCheckBox?.also {
                it.isChecked = !it.isChecked
            }
        } else {
            lastNotificationEnabled = false
            mNotifStatusTxv.setText(ResourceUtils.getString(R.string.closed))
            mNotifTipTxv.setText(ResourceUtils.getString(R.string.setting_notify_open_tip))
            setCheckBoxesEnabled(false)
        }
        // Cleared on both branches, so a box from a trip to settings where notifications stayed
        // off is not toggled on a later resume.
        pendingCheckBox = null
    }

    @OnClick(R.id.rl_settings_notification)
    fun notifyClick(v: View) {
        // When notifications are on, closing them needs confirmation first. When they are off,
        // system settings open directly.
        if (NotificationHelper.isNotificationEnabled()) {
            if (!ActivityHelper.isContextDestroyed(context)) {
                val dialog = DialogUtils.createDialog(context!!, "",
                        ResourceUtils.getString(R.string.setting_close_notify_tip),
                        ResourceUtils.getString(R.string.CANCEL),
                        DialogInterface.OnClickListener { dialog, which -> },
                        ResourceUtils.getString(R.string.closed), DialogInterface.OnClickListener { di, which ->
                    context?.also { NotificationHelper.openNotificationSettings(it) }
                })
                dialog?.show()
            }
        } else {
            context?.also { NotificationHelper.openNotificationSettings(it) }
        }
    }

    override fun onDestroyView() {
        // Unbinding happens before super, while the bound views still belong to this view.
        unbinder?.unbind()
        super.onDestroyView()
    }

    override fun getSourceName(): String {
        return ""
    }

    override fun getCurrentPageName(): String {
        return "notification_setting"
    }

    private fun setCheckBoxesEnabled(enabled: Boolean) {
        // Only direct children of the root view are scanned, so a registered row nested deeper is
        // not dimmed or given a listener.
        view?.also { view ->
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    // indexOfKey returns a negative value when the id is not a key.
                    if (checkBoxes.indexOfKey(child.id) > -1) {
                        if (enabled) {
                            child.alpha = 1.0f
                            // Passing null clears whatever click listener the row holds.
                            child.setOnClickListener(null)
                        } else {
                            child.alpha = 0.5f
                            // Dimmed rows route taps to interceptCheck through the map lookup.
                            child.setOnClickListener(checkBoxClickListener)
                        }
                    }
                }
            }
        }
    }

    fun saveNotificationSettings() {
        val coverMoments = mCkCoverMoments.isChecked
        val onlineReminder = mCkOnlineRem.isChecked
        val interactiveMessages = mCkIniveMsg.isChecked
        val popularRecommend = mCkPlRec.isChecked
        val noDisturbNight = mCkNoDisturb.isChecked
        // Argument order must match NotificationSetRequest's constructor: cover moments, online
        // reminder, interactive messages, popular recommend, no-disturb at night.
        val request = NotificationSetRequest(coverMoments, onlineReminder, interactiveMessages, popularRecommend, noDisturbNight)
        presenter.saveNotificationSet(request)
    }
}
