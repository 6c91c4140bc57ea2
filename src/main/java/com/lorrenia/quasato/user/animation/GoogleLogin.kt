/*
 * Drives Google sign-in through GoogleApiClient. connect builds the client once with the sign-in
 * options, and startSignIn launches the sign-in Activity. The host passes the activity result to
 * onActivityResult, which turns it into a GoogleLoginListener call. connect must run before
 * startSignIn, and both sign-in steps share request code 10002.
 */
package com.lorrenia.quasato.user.animation

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.lorrenia.quasato.user.login.AuthShadowActivity
import com.lorrenia.quasato.user.model.ThirdPartyModel

class GoogleLogin {
    /**
     * Null until connect runs, and built only once per instance.
     */
    private var client: GoogleApiClient? = null

    private val signInCancelCode = 12501

    fun connect(context: AppCompatActivity, listener: GoogleApiClient.OnConnectionFailedListener) {
        if (client == null) {
            val serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
            // Sign-in asks for both an ID token and a server auth code for the same client ID, and
            // onActivityResult counts a result as successful only when it has both.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestScopes(
                    com.google.android.gms.common.api.Scope("https://www.googleapis.com/auth/contacts.readonly"),
                    com.google.android.gms.common.api.Scope("https://www.googleapis.com/auth/plus.login"),
                    com.google.android.gms.common.api.Scope("https://www.googleapis.com/auth/user.addresses.read"),
                    com.google.android.gms.common.api.Scope("https://www.googleapis.com/auth/user.birthday.read"),
                    com.google.android.gms.common.api.Scope("https://www.googleapis.com/auth/user.emails.read"),
                    com.google.android.gms.common.api.Scope("https://www.googleapis.com/auth/user.phonenumbers.read"),
                    com.google.android.gms.common.api.Scope("https://www.googleapis.com/auth/userinfo.email"),
                    com.google.android.gms.common.api.Scope("https://www.googleapis.com/auth/userinfo.profile")
                )
                .requestServerAuthCode(serverClientId)
                .requestEmail()
                .requestProfile()
                .build()
            // enableAutoManage ties the client's connection to the given activity's lifecycle and
            // reports connection failures to the listener.
            client = GoogleApiClient.Builder(context)
                .enableAutoManage(context, listener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
        }
    }

    fun startSignIn(context: AppCompatActivity) {
        // Throws if connect has not been called first.
        val client = client!!
        // A connected client is signed out first, so the new sign-in starts without the earlier
        // signed-in account.
        if (client.isConnected()) {
            Auth.GoogleSignInApi.signOut(client)
        }
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(client)
        context.startActivityForResult(signInIntent, 10002)
    }

    fun onActivityResult(requestCode: Int, data: Intent?, listener: GoogleLoginListener) {
        if (requestCode != 10002) return
        if (data == null) return
        val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
        val account = result.signInAccount
        val status = result.status
        val code = status.statusCode
        val model = ThirdPartyModel.GoogleModel(account?.getIdToken(), account?.getServerAuthCode())
        // A result that carries only one of the two tokens is reported as an error.
        if (model.token != null && model.serviceAuthCode != null) {
            val needQuit = client?.isConnecting()
            // needQuit is null when there is no client and true while the client is connecting, so
            // only an idle client that is not connected gets reconnected.
            if (needQuit == false) {
                client?.let { c ->
                    if (!c.isConnected()) {
                        c.connect()
                    }
                }
            }
            listener.onSuccess(model)
        } else {
            // Failures whose status code equals signInCancelCode are reported as CANCELED, and all
            // others as FAILED.
            if (code == signInCancelCode) {
                listener.onError(AuthShadowActivity.LoginError.CANCELED)
            } else {
                listener.onError(AuthShadowActivity.LoginError.FAILED)
            }
        }
    }

    interface GoogleLoginListener {
        fun onSuccess(model: ThirdPartyModel.GoogleModel)
        fun onError(errorCode: Int)
    }
}
