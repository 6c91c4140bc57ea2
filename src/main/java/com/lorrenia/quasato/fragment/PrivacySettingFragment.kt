/*
 * Shows two privacy switches, private account and hide visitor traces, and syncs each with the
 * server. A tap sets the checkbox to the requested value, checks the network, shows a
 * non-cancelable loading dialog and sends the request. The fields isPrivate and visitorHidden hold
 * the last confirmed state, and every skipped or failed request resets its checkbox from them. The
 * visitor switch also needs login: without it the login screen opens, needsRetry is set, and
 * onResume repeats the toggle once the user returns logged in.
 */
package com.lorrenia.quasato.fragment

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.NetworkUtils
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.event.UserModelHolder
import com.lorrenia.quasato.general.utils.LockImageSpan
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.UserIsPublic
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.model.VisitorHide
import com.lorrenia.quasato.util.ProfileNavigator

class PrivacySettingFragment : BaseFragment2() {
    private val cbPrivateSet: CheckBox by bindView(R.id.cb_settings_private_account)

    private val cbVisitorSet: CheckBox by bindView(R.id.cb_settings_hide_visitor)

    private val tvHideVisit: TextView by bindView(R.id.tv_hide_visit)
    private val llVisitorContainer: View by bindView(R.id.ll_visitor_container)

    /**
     * Set only when the visitor toggle was blocked by login; onResume clears it on the next resume
     * whether or not a retry ran.
     */
    private var needsRetry = false

    private var userModel: UserModel? = null

    /**
     * Last server-confirmed states; the checkboxes are put back to these values when a request is
     * skipped or fails.
     */
    private var isPrivate = false
    private var visitorHidden = false

    private var loadingDialog: LoadingDialog? = null

    /**
     * API client taken from the application component on first use.
     */
    private val httpClient by lazy { QuasaToApplication.getApplicationComponent().api() }

    override fun getCurrentPageName(): String {
        return "setting_privacy"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_sub_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPrivacyState()
    }

    override fun onResume() {
        super.onResume()
        // retry the visitor switch once the user has come back logged in
        if (needsRetry && UserManager.isLoggedIn()) {
            toggleVisitorHide()
        }
        // Cleared on every resume, so only the first resume after the login prompt can retry.
        needsRetry = false
    }

    private fun initPrivacyState() {
        userModel = UserManager.getCurrentUser()
        userModel?.let {
            // isPublic is inverted into both the private flag and its checkbox; with no current
            // user, both keep their defaults.
            isPrivate = !it.isPublic
            cbPrivateSet.isChecked = !it.isPublic
        }
        if (UserManager.isLoggedIn()) {
            llVisitorContainer.visibility = View.VISIBLE
            visitorHidden = UserPreferences.isVisidtorHide
            cbVisitorSet.isChecked = UserPreferences.isVisidtorHide

        } else {
            llVisitorContainer.visibility = View.VISIBLE
            visitorHidden = UserPreferences.isVisidtorHide
            cbVisitorSet.isChecked = UserPreferences.isVisidtorHide
        }

        cbPrivateSet.setOnClickListener {
            togglePrivateAccount()
        }
        cbVisitorSet.setOnClickListener {
            toggleVisitorHide()
        }

        //加Lock Icon
        val tag = " "
        val spannableString = SpannableString(tag)

        // The drawable is cast to BitmapDrawable and its bounds are set to the bitmap's pixel
        // size, since a new drawable's bounds are empty.
        val lockIcon = (ResourceUtils.getDrawable(R.drawable.ic_vip_visitor_hide_switch) as BitmapDrawable).apply {
            bounds = Rect(0, 0, bitmap.width, bitmap.height)
        }
        lockIcon.let { d ->
            val style = LockImageSpan.defaultAlignment()
            val imageSpan = LockImageSpan(d, style)
            // The span covers the whole one-character tag, so that space is displayed as the lock
            // icon, appended after a separating space.
            spannableString.setSpan(imageSpan, 0, tag.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvHideVisit.append(" ")
        tvHideVisit.append(spannableString)
    }

    private fun toggleVisitorHide() {
        // Not logged in: open login, keep the checkbox at the confirmed value, mark for retry and
        // log a failure with hide_trace false.
        if (!UserManager.isLoggedIn()) {
            ProfileNavigator.launchLogin(context)
            cbVisitorSet.isChecked = visitorHidden
            needsRetry = true
            trackVisitorSwitch(false, false)
            return
        }
        // The checkbox is forced to the opposite of the confirmed state instead of trusting the
        // click, and that same value is sent in the request.
        cbVisitorSet.isChecked = !visitorHidden
        val noNetOperationTip = getString(R.string.no_network_connection)
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(noNetOperationTip)
            cbVisitorSet.isChecked = visitorHidden
            return
        }
        showLoading()
        requestVisitorHide(!visitorHidden)
    }


    private fun togglePrivateAccount() {
        // Same pattern as the visitor toggle but without the login check: show the target value,
        // and roll back when there is no network.
        cbPrivateSet.isChecked = !isPrivate
        val noNetOperationTip = getString(R.string.no_network_connection)
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(noNetOperationTip)
            cbPrivateSet.isChecked = isPrivate
            return
        }
        showLoading()
        requestPrivateAccount(!isPrivate)
    }

    private fun showLoading() {
        // A new non-cancelable dialog is created for each request and is shown only if the context
        // is still alive.
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.setCancelable(false)
        if (!ActivityHelper.checkIsContextDestroyed(context)) {
            loadingDialog?.show()
        }
    }

    private fun hideLoading() {
        // Dismissal and clearing are both skipped when the context is destroyed, leaving the
        // reference in place.
        if (loadingDialog != null && !ActivityHelper.checkIsContextDestroyed(context)) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    private fun requestPrivateAccount(toPrivate: Boolean) {
        val successTip = getString(R.string.private_account_changed_success)
        val failureTip = getString(R.string.private_account_changed_failed)
        // The current user model is read before the call; on success, its isPublic and the
        // isPrivate field are updated only when it is non-null, and the same possibly null model
        // is posted on RxBus in a UserModelHolder.
        val loadedmdl = UserManager.getCurrentUser()
        // The API takes a public flag, so the value is inverted: toPrivate true sends
        // UserIsPublic(false).
        httpClient.setAccountPrivate(UserIsPublic(!toPrivate), object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(model: EmptyResponse) {
                loadedmdl?.let {
                    it.isPublic = !toPrivate
                    isPrivate = toPrivate
                }
                ToastUtils.showToast(successTip)
                RxBus.getInstance().post(UserModelHolder(loadedmdl))
            }

            // The loading dialog is dismissed from onFinish rather than from each outcome handler.
            override fun onFinish() {
                hideLoading()
            }

            override fun showError(errorCode: Int, message: String) {
                ToastUtils.showToast(failureTip)
                cbPrivateSet.isChecked = isPrivate
            }

            override fun onNetworkError() {
                ToastUtils.showToast(failureTip)
                cbPrivateSet.isChecked = isPrivate
            }
        })
    }

    private fun requestVisitorHide(toHide: Boolean) {
        val successTip = getString(R.string.private_account_changed_success)
        val failureTip = getString(R.string.private_account_changed_failed)
        httpClient.setVisitorHide(VisitorHide(toHide), object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(model: EmptyResponse) {
                // On success both the field and UserPreferences.isVisidtorHide take the new value,
                // which initPrivacyState reads on the next view creation.
                visitorHidden = toHide
                UserPreferences.isVisidtorHide = toHide
                ToastUtils.showToast(successTip)
                trackVisitorSwitch(true, toHide)
            }

            override fun onFinish() {
                hideLoading()
            }

            // Failures roll the checkbox back and log is_success false with the still-confirmed
            // value; for example, a failed attempt to hide while visitorHidden is false logs
            // hide_trace false.
            override fun showError(errorCode: Int, message: String) {
                ToastUtils.showToast(failureTip)
                cbVisitorSet.isChecked = visitorHidden
                trackVisitorSwitch(false, visitorHidden)
            }

            override fun onNetworkError() {
                ToastUtils.showToast(failureTip)
                cbVisitorSet.isChecked = visitorHidden
                trackVisitorSwitch(false, visitorHidden)
            }
        })
    }

    /**
     * Logs a visitor_switch event under the setting_privacy page name, carrying the outcome and
     * the hide value.
     */
    private fun trackVisitorSwitch(isSuccess: Boolean, hideTrace: Boolean) {
        val params = HashMap<String, Any>()
        params["hide_trace"] = hideTrace
        params["is_success"] = isSuccess
        EventLogger.getInstance().logEvent(getCurrentPageName(), "visitor_switch", "", params)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
