package com.lorrenia.quasato.user.login

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.api.GoogleApiClient
import com.lorrenia.quasato.user.animation.FacebookLogin
import com.lorrenia.quasato.user.animation.GoogleLogin
import com.lorrenia.quasato.user.model.ThirdPartyModel

/**
 * The invisible screen that runs a third-party sign-in (Facebook, Google) for the login screens
 * through FacebookLogin and GoogleLogin, and hands its result back: the connect type in
 * "key_connect_type" and, on success, the credentials in "key_connect_data"; a cancelled sign-in
 * ends as [ResultCode.CANCELED], a failed one as [ResultCode.FAILED]. Phone sign-in through an
 * account kit has no library here and ends as failed.
 */
class AuthShadowActivity : AppCompatActivity() {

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

    /** What a sign-in library reports when it ends without credentials. */
    object LoginError {
        const val CANCELED = 1
        const val FAILED = 2
    }

    private val connectType by lazy { intent.getIntExtra("key_connect_type", -1) }
    private val facebookLogin = FacebookLogin()
    private val googleLogin = GoogleLogin()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            return
        }
        when (connectType) {
            ConnectType.FACEBOOK, ConnectType.CONNECT_FACEBOOK -> facebookLogin.login(this, object : FacebookLogin.FacebookLoginListener {
                override fun onCancel() = finishWith(ResultCode.CANCELED, null)

                override fun onSuccess(model: ThirdPartyModel.FacebookModel) = finishWith(RESULT_OK, model)

                override fun onError() = finishWith(ResultCode.FAILED, null)
            })
            ConnectType.GOOGLE -> {
                googleLogin.connect(this, GoogleApiClient.OnConnectionFailedListener { })
                googleLogin.startSignIn(this)
            }
            else -> finishWith(ResultCode.FAILED, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (connectType == ConnectType.GOOGLE) {
            googleLogin.onActivityResult(requestCode, data, object : GoogleLogin.GoogleLoginListener {
                override fun onSuccess(model: ThirdPartyModel.GoogleModel) = finishWith(RESULT_OK, model)

                override fun onError(errorCode: Int) =
                    finishWith(if (errorCode == LoginError.CANCELED) ResultCode.CANCELED else ResultCode.FAILED, null)
            })
        } else {
            facebookLogin.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun finishWith(resultCode: Int, model: ThirdPartyModel?) {
        val data = Intent().putExtra("key_connect_type", connectType)
        model?.let { data.putExtra("key_connect_data", it as Parcelable) }
        setResult(resultCode, data)
        finish()
    }
}
