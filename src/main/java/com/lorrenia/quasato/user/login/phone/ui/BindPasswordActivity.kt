/*
 * Screen that lets the user attach credentials to an earlier login result, which comes in the
 * "LoginRespResult" extra, either by connecting Facebook or by setting a password. The Facebook
 * path opens AuthShadowActivity for request 102, reads the access token from the returned
 * FacebookModel, calls UserApi.bindFaceBook and returns the resulting model under "loginModel"
 * with RESULT_OK. The password path opens ResetPasswordActivity for request 109 and passes an OK
 * result back unchanged. Both buttons are gated by RequestThrottle and log an event under the page
 * name. Callers start the screen through Launcher.launch and read its answer in their own
 * onActivityResult.
 */
package com.lorrenia.quasato.user.login.phone.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserApi
import com.lorrenia.quasato.user.login.AuthShadowActivity
import com.lorrenia.quasato.user.login.phone.RequestThrottle
import com.lorrenia.quasato.user.model.LoginRespResult
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.model.ThirdPartyModel

class BindPasswordActivity : BaseActivity() {

    companion object Launcher {
        /**
         * result may be null and is stored as the "LoginRespResult" extra; the caller's
         * requestCode tells it which reply came back.
         */
        fun launch(activity: Activity, result: LoginRespResult?, requestCode: Int) {
            val intent = Intent(activity, BindPasswordActivity::class.java).putExtra("LoginRespResult", result)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The page name also serves as the first argument of both click events logged below.
     */
    override fun getPageName(): String = "bind_fb_set_password"

    val rlLoginFacebook: View by bindView(R.id.rl_login_facebook)

    val tvSetPassword: View by bindView(R.id.tv_set_password)

    val mToolbar: Toolbar by bindView(R.id.toolbar)

    /**
     * Created lazily, so the dialog exists only once showProgress is first called.
     */
    private val mSTProgress by lazy { STProgress(this) }

    fun showProgress() {
        mSTProgress.show(false, false)
    }

    fun hideProgress() {
        mSTProgress.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_password)

        // The navigation icon behaves like the back key.
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        mToolbar.title = getString(R.string.log_in)

        rlLoginFacebook.setOnClickListener {
            // Ignore rapid repeated clicks
            if (RequestThrottle.throttle()) return@setOnClickListener
            EventLogger.getInstance().logEvent(getPageName(), "facebook", "", null)
            startAuthActivity(AuthShadowActivity.ConnectType.CONNECT_FACEBOOK)
        }
        tvSetPassword.setOnClickListener {
            if (RequestThrottle.throttle()) return@setOnClickListener
            EventLogger.getInstance().logEvent(getPageName(), "set_password", "", null)
            // The same extra received at launch, possibly null, is forwarded to the password
            // screen.
            val result = intent.getParcelableExtra<LoginRespResult>("LoginRespResult")
            // Request code 109 must match the 109 branch of onActivityResult, which forwards that
            // screen's result.
            ResetPasswordActivity.start(this, result, 109)
        }
    }

    /**
     * platform is one of AuthShadowActivity's ConnectType values. Request code 102 routes the
     * reply to the 102 branch below.
     */
    private fun startAuthActivity(platform: Int) {
        val intent = Intent().also {
            it.putExtra("key_connect_type", platform)
            it.putExtra("key_accountkit_custom", false)
            it.setClass(this, AuthShadowActivity::class.java)
        }
        startActivityForResult(intent, 102)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            102 -> {
                // An explicit failure shows a toast and stops; any other result code goes on to
                // check the returned data.
                if (resultCode == AuthShadowActivity.ResultCode.FAILED) {
                    showToast(R.string.user_warning_connect_third_party_fail)
                    return
                }
                // With no data nothing happens: no toast and no result are set.
                if (data != null) {
                    // Destructuring takes the model's first component as the access token.
                    val (accessToken) = data.getParcelableExtra<ThirdPartyModel.FacebookModel>("key_connect_data")
                    // A null or empty token shows the bind-failure toast and sends no request.
                    if (!accessToken.isNullOrEmpty()) {
                        showProgress()
                        val result = intent.getParcelableExtra<LoginRespResult>("LoginRespResult")
                        UserApi.bindFaceBook(result, accessToken)
                                .subscribe(object : ApiSubscriber<LoginResultModel>() {
                                    override fun onData(model: LoginResultModel?) {
                                        // The bound model goes back under "loginModel" with
                                        // RESULT_OK, and the screen finishes so the caller
                                        // receives it.
                                        setResult(Activity.RESULT_OK, Intent().putExtra("loginModel", model))
                                        finish()
                                    }

                                    override fun onFinish() {
                                        hideProgress()
                                    }

                                    // On error the screen stays open after the toast, so the user
                                    // can try either option again.
                                    override fun showError(errorCode: Int, message: String?) {
                                        if (message.isNullOrEmpty()) showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                                        else showToast(message)
                                    }

                                    override fun onNetworkError() {
                                        showToast(R.string.network_error)
                                    }
                                })
                    } else {
                        showToast(R.string.user_bind_facebook_fail)
                    }
                }
            }
            109 -> {
                // Only RESULT_OK is forwarded, with the password screen's data unchanged; any
                // other result leaves this screen open.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }
}
