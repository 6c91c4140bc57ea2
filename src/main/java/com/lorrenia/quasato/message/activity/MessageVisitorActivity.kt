/*
 * Shows the visitor list fragment and a checkbox that sets whether the user's visits are hidden.
 * Only VIP users can change the setting. For a non-VIP user the click is undone and the VIP page
 * opens. The click is remembered in pendingSwitch, so onResume can retry it if the user comes back
 * as a VIP. A switch checks the network first. It then shows a blocking loading dialog and sends
 * the request. Success commits the new value to hideVisitor and UserPreferences. Failure resets
 * the checkbox to hideVisitor, so the field and the stored preference only change once the server
 * accepts. Every switch attempt is logged with its outcome.
 */
package com.lorrenia.quasato.message.activity

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.widget.CheckBox
import android.widget.TextView
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.NetworkUtils
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.general.utils.LockImageSpan
import com.lorrenia.quasato.message.fragment.VisitorMessageFragment
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.VisitorHide
import com.lorrenia.quasato.util.ProfileNavigator

class MessageVisitorActivity : MessageActivity() {
    override val layoutId: Int
        get() = R.layout.activity_vistor

    private val cbVisitorSet by bindView<CheckBox>(R.id.cb_settings_hide_visitor)
    private val tvHideVisit by bindView<TextView>(R.id.tv_hide_visit)
    /**
     * True only between a non-VIP click and the next onResume, which always clears it.
     */
    private var pendingSwitch = false
    /**
     * Last value the server has confirmed. The checkbox is reset to it whenever a switch is
     * rejected or fails.
     */
    var hideVisitor = false
    private var loadingDialog: LoadingDialog? = null
    private val httpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().api()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mToolbar.title = getString(R.string.visit_track_title)
        supportFragmentManager.beginTransaction().add(R.id.fl_fragment_container, VisitorMessageFragment.newInstance(getCurrentPageName(), getSourceName())).commit()
        // The checkbox toggles itself before this runs, so each branch sets isChecked explicitly.
        // The non-VIP branch logs a failed switch with hideTrace false without contacting the
        // server.
        cbVisitorSet.setOnClickListener {
            if (!UserManager.isVip()) {
                cbVisitorSet.isChecked = false
                pendingSwitch = true
                ProfileNavigator.openVipPage(this)
                logSwitchResult(false, false)
            } else {
                onSwitchClicked()
            }
        }
        // Appends a space, then a one-character span that draws the VIP icon at its bitmap's pixel
        // size. The drawable must be a BitmapDrawable, or the cast throws.
        SpannableString(" ").let {
            val drawable = ResourceUtils.getDrawable(R.drawable.ic_vip_visitor_hide_switch) as BitmapDrawable
            drawable.setBounds(0, 0, drawable.bitmap.width, drawable.bitmap.height)
            val imageSpan = LockImageSpan(drawable, LockImageSpan.ImageSpanAlignment.defaultAlignment())
            it.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvHideVisit.append(" ")
            tvHideVisit.append(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on each resume so the field and checkbox match the stored preference, including
        // on return from the VIP page. This happens before the retry below, so the retry flips the
        // current value.
        hideVisitor = UserPreferences.isVisidtorHide
        cbVisitorSet.isChecked = UserPreferences.isVisidtorHide
        // Retry the switch when the user comes back from the VIP page as a VIP
        if (pendingSwitch && UserManager.isVip()) {
            onSwitchClicked()
        }
        pendingSwitch = false
    }

    private fun onSwitchClicked() {
        // Shows the requested state right away; it is put back if there is no network or the
        // request fails.
        cbVisitorSet.isChecked = !hideVisitor
        val noNetworkNotice = getString(R.string.no_network_connection)
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(noNetworkNotice)
            cbVisitorSet.isChecked = hideVisitor
            return
        }
        showLoading()
        // For example, with hideVisitor false the checkbox shows checked and the request asks for
        // hide = true.
        requestHideTrace(!hideVisitor)
    }

    private fun showLoading() {
        // Non-cancelable, so the user cannot start another switch while a request is in flight.
        loadingDialog = LoadingDialog(this)
        loadingDialog?.setCancelable(false)
        if (!ActivityHelper.checker.isContextDestroyed(this)) {
            loadingDialog?.show()
        }
    }

    private fun hideLoading() {
        // Does nothing once the activity is destroyed. In that case the dialog reference is kept.
        if (loadingDialog == null || ActivityHelper.checker.isContextDestroyed(this)) {
            return
        }
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Both messages are read from resources before the call, so the callbacks only use local
     * strings.
     */
    private fun requestHideTrace(hide: Boolean) {
        val SUCCESS_CODE = getString(R.string.private_account_changed_success)
        val FAILED_CODE = getString(R.string.private_account_changed_failed)
        httpClient.setVisitorHide(VisitorHide(hide), object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(response: EmptyResponse) {
                // The field and preference are updated only here, after the server accepts.
                hideVisitor = hide
                UserPreferences.isVisidtorHide = hide
                showToast(SUCCESS_CODE)
                logSwitchResult(true, hide)
            }

            override fun onFinish() {
                hideLoading()
            }

            override fun showError(errorCode: Int, errorMessage: String) {
                showToast(FAILED_CODE)
                // Roll back to the confirmed value. The log records that value, not the one
                // requested.
                cbVisitorSet.isChecked = hideVisitor
                logSwitchResult(false, hideVisitor)
            }

            override fun onNetworkError() {
                showToast(FAILED_CODE)
                cbVisitorSet.isChecked = hideVisitor
                logSwitchResult(false, hideVisitor)
            }
        })
    }

    override fun getCurrentPageName(): String {
        return "notification_visitor"
    }

    override fun logPageShow() {
        super.logPageShow()
    }

    override fun getPageShowParams(): Map<String, Any> {
        val param = mutableMapOf<String, Any>()
        param["is_vip"] = UserManager.isVip()
        return param
    }

    /**
     * hide_trace comes from the stored preference, read at the moment the page show is logged.
     */
    override fun getPageLogParams(): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        params["is_vip"] = UserManager.isVip()
        params["hide_trace"] = UserPreferences.isVisidtorHide
        return params
    }

    /**
     * Logged both for server results and for the non-VIP click.
     */
    private fun logSwitchResult(isSuccess: Boolean, hideTrace: Boolean) {
        val params = mutableMapOf<String, Any>()
        params["hide_trace"] = hideTrace
        params["is_success"] = isSuccess
        EventLogger.get().log(getCurrentPageName(), "visitor_switch", "", params)
    }
}
