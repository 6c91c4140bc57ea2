/*
 * Receives login-session events: connection, login failure or success with a session string, and
 * reset.
 */
package com.lorrenia.framework.smgateway.callback;

public interface SessionListener {
    void onConnected();
    void onLoginFailed(int errorCode, String errorMessage);
    void onLoggedIn(String session);
    void onSessionReset(int errorCode, String errorMessage);
}
