/*
 * Prompts the user to turn on system notifications, with text chosen by an integer type from 0 to
 * 4 stored in the fragment arguments. Callers go through showIfNeeded, which checks the current
 * activity, the system notification setting and a saved last-shown time. It then either runs the
 * caller's runnable at once or shows the dialog and defers the runnable until the dialog closes.
 * Once shown, the fragment logs a show event at creation, fills its texts and listeners in
 * onViewCreated and sizes its window in onStart. LoginPromptManager is reset both on dismissal and
 * on detach.
 */
package com.lorrenia.quasato.message.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.CountryCodes
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.feed.NotificationSettingsPresenter
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.prompt.LoginPromptManager

class NotifyCheckDialogFragment : MvpFragment<NotificationSettingsPresenter, MvpView>(), MvpView {

    private lateinit var titleText: TextView
    private lateinit var messageText: TextView
    private lateinit var dialogTitleText: TextView
    private lateinit var dialogMessageText: TextView
    private lateinit var confirmButton: TextView
    private lateinit var closeView: View
    private lateinit var phoneContainer: ViewGroup
    /**
     * Set only by showIfNeeded and not saved in the arguments, so an instance recreated by the
     * system has it null and runs nothing when it closes.
     */
    private var onDismissCallback: Runnable? = null

    companion object {
        /**
         * Any int is accepted here, but the later when blocks have no else branch. A value outside
         * 0 to 4 keeps the layout's default texts and logs events without a "type" entry.
         */
        fun newInstance(type: Int) = NotifyCheckDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
            }
        }

        /**
         * The runnable runs immediately on every path that shows no dialog: no AppCompatActivity
         * on top, notifications already enabled, or the prompt not due. When the dialog is shown,
         * the runnable runs only from the dismiss handling.
         */
        fun showIfNeeded(type: Int, runnable: Runnable?) {
            val currentActivity = StateManager.getInstance().currentActivity
            if (currentActivity is AppCompatActivity) {
                if (NotificationManagerCompat.from(currentActivity).areNotificationsEnabled()) {
                    runnable?.run()
                    return
                }
                // shown at most once every 30 days
                if (LoginPromptManager.shouldShowPromo()
                    && System.currentTimeMillis() - AppPreferences.notifyCheckLastShowTime > 2592000000L) {
                    // The time is saved before the dialog is shown, so another call within the
                    // window takes the else branch even while this dialog is still open.
                    AppPreferences.notifyCheckLastShowTime = System.currentTimeMillis()
                    // The runnable is attached to the new instance before it is shown, so the
                    // dismiss handling can run it.
                    newInstance(type).apply { onDismissCallback = runnable }.showAllowingStateLoss(currentActivity.supportFragmentManager, NotifyCheckDialogFragment::class.java.simpleName)
                    LoginPromptManager.markDismissed(false)
                } else {
                    // When the prompt is not due, the caller continues without any dialog.
                    runnable?.run()
                }
            } else {
                runnable?.run()
            }
        }
    }

    fun newPresenter(): NotificationSettingsPresenter {
        return NotificationSettingsPresenter()
    }

    override fun createPresenter(): NotificationSettingsPresenter = newPresenter()

    /**
     * For example, on a 1080-pixel-wide display where dpToPx(84) returns 252, the dialog is laid
     * out 828 pixels wide. The height keeps whatever the window attributes already hold.
     */
    override fun onStart() {
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val dialogWidth = dm.widthPixels - ResourceUtils.dpToPx(84)
        dialog?.window?.let { it.setLayout(dialogWidth, it.attributes.height) }
        super.onStart()
    }

    /**
     * Runs the caller's runnable and clears the prompt state when the dialog closes, whether
     * through the confirm button or the close view.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.run()
        LoginPromptManager.reset()
    }

    /**
     * Clears the prompt state again when the fragment is detached, whatever way the dialog was
     * closed.
     */
    override fun onDetach() {
        super.onDetach()
        LoginPromptManager.reset()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The window background is made transparent, so only what the inflated layout draws is
        // visible. The alpha animation style sets how the window appears and disappears.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.FragmentDialogAlphaAnimation)
        return inflater.inflate(R.layout.dialog_notify_check, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The show event is logged in onCreate, so it is sent once per fragment creation,
        // including recreation from saved state.
        logPopupEvent()
    }

    private fun logPopupEvent() {
        val paramMap = HashMap<String, Any?>()
        // Maps the type argument to an event label. A value outside 0 to 4, or missing arguments,
        // leaves the "type" key absent.
        when (arguments?.getInt("type")) {
            0 -> paramMap["type"] = "post"
            1 -> paramMap["type"] = "chat"
            2 -> paramMap["type"] = "follow"
            3 -> paramMap["type"] = "recording"
            4 -> paramMap["type"] = "room"
        }
        // This is 0 for both the show event and the open event.
        paramMap["is_notification_pad"] = 0
        EventLogger.getInstance().logShow("notification_popup", "popup", null, paramMap)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleText = view.findViewById(R.id.tv_notification_title)
        messageText = view.findViewById(R.id.tv_notification_message)
        dialogTitleText = view.findViewById(R.id.tv_notify_dialog_title)
        dialogMessageText = view.findViewById(R.id.tv_notify_dialog_message)
        confirmButton = view.findViewById(R.id.tv_dialog_btn)
        closeView = view.findViewById(R.id.iv_close)
        phoneContainer = view.findViewById(R.id.fl_phone)

        // Each case sets four texts. Every case except 3 passes resolveDisplayName() as a format
        // argument to its message string.
        when (arguments?.getInt("type")) {
            0 -> {
                titleText.text = ResourceUtils.getString(R.string.notify_check_title_publish)
                messageText.text = ResourceUtils.getString(R.string.notify_check_message_publish, resolveDisplayName())
                dialogTitleText.text = ResourceUtils.getString(R.string.notify_check_title_dialog_publish)
                dialogMessageText.text = ResourceUtils.getString(R.string.notify_check_message_dialog_publish)
            }
            1 -> {
                titleText.text = ResourceUtils.getString(R.string.notify_check_title_message)
                messageText.text = ResourceUtils.getString(R.string.notify_check_message_message, resolveDisplayName())
                dialogTitleText.text = ResourceUtils.getString(R.string.notify_check_title_dialog_message)
                dialogMessageText.text = ResourceUtils.getString(R.string.notify_check_message_dialog_message)
            }
            2 -> {
                titleText.text = ResourceUtils.getString(R.string.notify_check_title_follow)
                messageText.text = ResourceUtils.getString(R.string.notify_check_message_follow, resolveDisplayName())
                dialogTitleText.text = ResourceUtils.getString(R.string.notify_check_title_dialog_follow)
                dialogMessageText.text = ResourceUtils.getString(R.string.notify_check_message_dialog_follow)
            }
            3 -> {
                titleText.text = ResourceUtils.getString(R.string.notify_check_title_play)
                messageText.text = ResourceUtils.getString(R.string.notify_check_message_play)
                dialogTitleText.text = ResourceUtils.getString(R.string.notify_check_title_dialog_play)
                dialogMessageText.text = ResourceUtils.getString(R.string.notify_check_message_dialog_play)
            }
            4 -> {
                titleText.text = ResourceUtils.getString(R.string.notify_check_title_live)
                messageText.text = ResourceUtils.getString(R.string.notify_check_message_live, resolveDisplayName())
                dialogTitleText.text = ResourceUtils.getString(R.string.notify_check_title_dialog_live)
                dialogMessageText.text = ResourceUtils.getString(R.string.notify_check_message_dialog_live)
            }
        }
        confirmButton.text = ResourceUtils.getString(R.string.notify_check_btn)
        confirmButton.setOnClickListener {
            // The presenter acts first, then the click is logged, and only then is the dialog
            // dismissed. Dismissal in turn runs the callback and the reset.
            presenter.clearNotifications(it.context)
            logOpenEvent()
            dismiss()
        }
        // This dialog listener also runs the callback and resets LoginPromptManager, as the
        // onDismiss override does.
        dialog?.setOnDismissListener {
            onDismissCallback?.run()
            LoginPromptManager.reset()
        }
        closeView.setOnClickListener {
            dismiss()
        }
        // Touches outside the dialog do not close it, which leaves the confirm button and the
        // close view as the on-screen ways out.
        dialog?.setCanceledOnTouchOutside(false)
        //设置 手机的内部的边距
        val screenWidth = ScreenUtils.getScreenWidth()
        // For example, on a 1080-pixel screen where dpToPx(132) is 396, paddingWidth is 684. Then
        // 684 * 20 / 242 is 56 in integer division, so 56 pixels go on the start and end while top
        // and bottom keep their current values. Multiplying before dividing matters, because 20 /
        // 242 alone would be 0 in integer math.
        val paddingWidth = screenWidth - ResourceUtils.dpToPx(132)
        val  phonePadding = paddingWidth * 20 / 242
        phoneContainer.setPaddingRelative(phonePadding, phoneContainer.paddingTop, phonePadding, phoneContainer.paddingBottom)
    }

    /**
     * Uses the same type mapping as logPopupEvent, sent as a click with action "open" when the
     * confirm button is pressed.
     */
    private fun logOpenEvent() {
        val paramMap = HashMap<String, Any?>()
        when (arguments?.getInt("type")) {
            0 -> paramMap["type"] = "post"
            1 -> paramMap["type"] = "chat"
            2 -> paramMap["type"] = "follow"
            3 -> paramMap["type"] = "recording"
            4 -> paramMap["type"] = "room"
        }
        paramMap["is_notification_pad"] = 0
        EventLogger.getInstance().logClick("notification_popup", "open", null, paramMap)
    }

    /**
     * Conditions are checked in order, so a country code found in more than one group gets the
     * first match. An India build always gets the South Asia name, whatever the country code.
     */
    private fun resolveDisplayName(): String {
        return when {
            UserPreferences.countryCode in CountryCodes.southAsiaCodes || AppConfig.isIndiaVersion() -> ResourceUtils.getString(R.string.notify_check_name_in)
            UserPreferences.countryCode in CountryCodes.middleEastCodes -> ResourceUtils.getString(R.string.notify_check_name_me)
            UserPreferences.countryCode in CountryCodes.southeastAsiaCodes -> ResourceUtils.getString(R.string.notify_check_name_sea)
            else -> ResourceUtils.getString(R.string.notify_check_name_else)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
