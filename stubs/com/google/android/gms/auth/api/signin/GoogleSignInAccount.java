package com.google.android.gms.auth.api.signin;

/** Stand-in for play-services-auth's GoogleSignInAccount (see {@code Auth}): the tokens that the app reads. */
public class GoogleSignInAccount {

    private final String idToken;
    private final String serverAuthCode;

    public GoogleSignInAccount(String idToken, String serverAuthCode) {
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
