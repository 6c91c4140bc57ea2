/*
 * Shows a dialog that lists the kinds of push the user misses and leads them to turn those kinds
 * on. The companion's show() picks the kinds on the main thread, hands them to a new instance
 * through its fields and shows it under a fixed tag. onViewCreated then binds one row per item, or
 * dismisses at once if there are none. The guide button gathers the rows' checked states into one
 * settings request. If system notifications are allowed, the request goes through the presenter;
 * otherwise the system settings open and the request is posted as a sticky bus event.
 */
package com.lorrenia.quasato.push

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.SubSettingActivity
import com.lorrenia.quasato.bean.RequestBean.NotificationSetRequest
import com.lorrenia.quasato.message.feed.NotificationSettingsPresenter
import com.lorrenia.quasato.message.util.NotificationHelper
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import io.reactivex.android.schedulers.AndroidSchedulers

class NotificationForbiddenDialog : MvpFragment<NotificationSettingsPresenter, MvpView>(), MvpView {
    /**
     * Set only by show() before the dialog is shown, so an instance the system rebuilds has null
     * here and dismisses itself in onViewCreated.
     */
    private var items: ArrayList<PushItem>? = null

    private lateinit var titleView: TextView
    private lateinit var listContainer: ViewGroup
    /**
     * Number of listed kinds, shown highlighted in the title; show() sets it to items.size.
     */
    private var forbiddenCount: Int = 0

    private lateinit var guideButton: View
    private var closeButton: View? = null

    private var dismissCallback: Runnable? = null

    override fun createPresenter(): NotificationSettingsPresenter = NotificationSettingsPresenter()

    /**
     * Needs onViewCreated to have bound titleView and listContainer and items to be non-empty;
     * each item gets its own holder on listContainer and is bound to it, e.g. three missed kinds
     * give a title with a highlighted "3" and three rows.
     */
    private fun populateItems() {
        titleView.text = buildHighlightedText(R.string.forbidden_dialog_title, forbiddenCount.toString())
        items!!.forEach {
            it.setViewHolder(ItemViewHolder(listContainer))
            it.viewHolder?.bind(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.FragmentDialogAlphaAnimation)
        return inflater.inflate(R.layout.dialog_notification_forbidden_guide, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logs one show event per created fragment, before any view exists.
        logShowEvent()
    }

    private fun logShowEvent() {
        EventLogger.getInstance().logShow("notification_popup", "popup", null, hashMapOf<String, Any>().apply {
            put("type", "setting")
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        closeButton = view.findViewById(R.id.iv_close)
        guideButton = view.findViewById(R.id.rl_guide_btn)
        titleView = view.findViewById(R.id.tv_title)
        listContainer = view.findViewById(R.id.ll_list)

        // This passes the dismissal on to onDismiss, and LoginPromptManager.reset is also called in
        // onDetach, so every exit path resets it.
        dialog?.setOnDismissListener {
            onDismiss(it)
        }
        closeButton?.setOnClickListener { dismissAllowingStateLoss() }
        // Outside touches no longer close it, so the close button and the guide button are the
        // explicit ways out.
        dialog?.setCanceledOnTouchOutside(false)
        guideButton.setOnClickListener {
            logOpenEvent()
            // Each switch takes its row's checked state, and the starring and message switches are
            // always sent as false.
            val request = NotificationSetRequest(
                    coverPush = findItemOf(R.string.forbidden_dialog_cover_miss).isChecked,
                    followingOnlineNotify = findItemOf(R.string.forbidden_dialog_online_miss).isChecked,
                    userActionPush = findItemOf(R.string.forbidden_dialog_interactive_miss).isChecked,
                    starringSwitch = false,
                    messageAlert = false
            )
            // With notifications allowed, the settings page opens and the request is sent now;
            // otherwise the system page opens and the request is posted sticky, so it stays
            // available to subscribers that register later.
            if (NotificationManagerCompat.from(it.context).areNotificationsEnabled()) {
                SubSettingActivity.start(it.context, 105)
                presenter.updateNotificationSettings(request)
            } else {
                NotificationHelper.openNotificationSettings(it.context)
                RxBus.getInstance().postSticky(NotificationSetHolder(request))
            }
            dismissAllowingStateLoss()
        }

        // A null or empty list leaves nothing to show, so the dialog closes at once.
        if (!items.isNullOrEmpty()) {
            populateItems()
        } else {
            dismissAllowingStateLoss()
        }
    }

    private fun findItemOf(titleResId: Int): PushItem {
        // Matches by title resource; if no row matches, a default-constructed PushItem is
        // returned, so its isChecked decides that switch.
        return items?.firstOrNull { item -> item.titleResId == titleResId } ?: PushItem()
    }

    private fun logOpenEvent() {
        EventLogger.getInstance().logClick("notification_popup", "open", null, hashMapOf<String, Any>().apply {
            put("type", "setting")
        })
    }

    override fun onStart() {
        // Width is the screen width minus 84dp, and height is kept from the window attributes;
        // e.g. a 1080px screen at density 3 gives 1080 − 252 = 828px.
        val displayMetrics = DisplayMetrics().also {
            activity?.windowManager?.defaultDisplay?.getMetrics(it)
        }
        dialog?.window?.let {
            it.setLayout(
                    displayMetrics.widthPixels - ResourceUtils.dp2px(84),
                    it.attributes.height
            )
        }
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.run()
        LoginPromptManager.reset()

    }

    override fun onDetach() {
        super.onDetach()
        LoginPromptManager.reset()
    }

    companion object {
        private const val TAG = "NotificationForbiddenDialog"

        /**
         * Shows, over the current page, the kinds of push that the user misses: every kind while
         * the system blocks the app's notifications, else the kinds switched off in the settings.
         * Callable from any thread; nothing shows without an active page or when it already shows.
         */
        @JvmStatic
        fun show() {
            AndroidSchedulers.mainThread().scheduleDirect {
                val activity = StateManager.getInstance().currentActivity as? FragmentActivity
                if (activity == null || !ActivityUtils.isActivityActive(activity)) return@scheduleDirect
                val manager = activity.supportFragmentManager
                if (manager.isStateSaved || manager.findFragmentByTag(TAG) != null) return@scheduleDirect
                val systemOff = !NotificationManagerCompat.from(activity).areNotificationsEnabled()
                val items = arrayListOf<PushItem>()
                if (systemOff || !UserPreferences.isOpenNewCoverNotify) items.add(PushItem(R.string.forbidden_dialog_cover_miss, true))
                if (systemOff || !UserPreferences.isOpenOnlineNotify) items.add(PushItem(R.string.forbidden_dialog_online_miss, true))
                if (systemOff || !UserPreferences.isOpenIntiveNotify) items.add(PushItem(R.string.forbidden_dialog_interactive_miss, true))
                if (items.isEmpty()) return@scheduleDirect
                // The dialog resets the login prompt when it goes, as the reward page does.
                LoginPromptManager.suspendOnce()
                NotificationForbiddenDialog().apply {
                    this.items = items
                    forbiddenCount = items.size
                }.show(manager, TAG)
            }
        }
    }
}
