/*
 * Runs a Facebook login through the SDK's LoginManager and turns its result into a
 * FacebookLoginListener call. login registers this instance's CallbackManager and starts the
 * read-permission login. The host Activity must then pass its onActivityResult to this object so
 * the CallbackManager can dispatch the result to LoginResultCallback.
 */
package com.lorrenia.quasato.user.animation

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.model.ThirdPartyModel
import java.util.Arrays

class FacebookLogin {

    private val callbackManager: CallbackManager by lazy {
        CallbackManager.Factory.create()
    }

    fun login(context: Activity, listener: FacebookLoginListener) {
        LoginManager.getInstance().registerCallback(callbackManager, LoginResultCallback(listener))
        // An existing session is logged out first, so the login starts with no current access
        // token.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut()
        }
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList(*UserLoginConfig.facebookPermissions))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    interface FacebookLoginListener {
        fun onCancel()
        fun onSuccess(model: ThirdPartyModel.FacebookModel)
        fun onError()
    }

    /**
     * Only the access token string is passed on. Cancel and error are logged and reported without
     * details, so the listener cannot tell error causes apart.
     */
    class LoginResultCallback(private val listener: FacebookLoginListener) : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            val token = result.accessToken.token
            val model = ThirdPartyModel.FacebookModel(token)
            listener.onSuccess(model)
        }

        override fun onCancel() {
            Logger.log("User cancelled the connection with Facebook")
            listener.onCancel()
        }

        override fun onError(error: FacebookException) {
            Logger.log("Facebook connect error", error)
            listener.onError()
        }
    }
}
