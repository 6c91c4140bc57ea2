package com.lorrenia.quasato.push

import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.ApiCallbackBase
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.DeviceModel
import com.lorrenia.quasato.user.model.DeviceRequest

/**
 * Ties this device's push token to the logged-in user: the token is sent to the server once per
 * user and app version, and pushes that wait in the store are shown after a login.
 */
object PushManager3 {

    @Volatile
    private var uploading = false

    /** A new session: the token must be sent again for the user now logged in. */
    @JvmStatic
    fun reset() {
        AppPreferences.sendToken = false
    }

    /** Shows the pushes that arrived while no user was logged in. */
    @JvmStatic
    fun start() {
        PushManager2.flushPending()
    }

    /** Sends the token when it has not been sent for this user yet. */
    @JvmStatic
    fun register() {
        if (!AppPreferences.sendToken) {
            upload()
        }
    }

    /** A new app version registers the device again. */
    @JvmStatic
    fun onAppVersionChanged() {
        reset()
        upload()
    }

    @JvmStatic
    fun upload() {
        val token = AppPreferences.gcmToken
        if (token.isEmpty() || !UserManager.isLoggedIn() || uploading) {
            return
        }
        uploading = true
        val request = DeviceRequest(UserManager.getUserId(), token, true)
        QuasaToApplication.getAppComponent().getApiClient()
                .registerDeviceAsync(CommonUtils.getAppVersion(), request, object : ApiCallbackBase<DeviceModel>() {
                    override fun onSuccess(data: DeviceModel?) {
                        uploading = false
                        AppPreferences.sendToken = true
                    }

                    override fun onError(errMsg: String?) {
                        uploading = false
                    }
                })
    }
}
