package com.lorrenia.quasato.user.login

import android.app.Activity
import android.os.Bundle

/**
 * The invisible screen that runs a third-party sign-in (Facebook, Google, phone) for the login
 * screens and hands its result back: the connect type in "key_connect_type" and, on success, the
 * credentials in "key_connect_data".
 *
 * No sign-in SDK is part of this build (sign-in services are not rebuilt here), so every sign-in
 * ends as [ResultCode.FAILED] and the login screens show their "connect failed" message.
 */
class AuthShadowActivity : Activity() {

    object ConnectType {
        const val FACEBOOK = 1
        const val GOOGLE = 2
        const val ACCOUNT_KIT = 3
        const val CONNECT_FACEBOOK = 4
    }

    object ResultCode {
        const val LOGGED_IN = 201
        const val OTP_SENT = 202
        const val CANCELED = 203
        const val FAILED = 204
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent
        data.putExtra("key_connect_type", intent.getIntExtra("key_connect_type", -1))
        setResult(ResultCode.FAILED, data)
        finish()
    }
}
