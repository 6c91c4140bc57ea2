/*
 * One instance is created lazily and reused for the whole process. Its constructor registers a
 * login callback with Facebook's LoginManager through its own CallbackManager. authorize() starts
 * the login, and the hosting activity must pass its onActivityResult to handleActivityResult; only
 * then does the callback run and reach the listener.
 */
package com.lorrenia.quasato.connect.presenter.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.connect.presenter.ConnectPresenter;
import com.lorrenia.quasato.user.connect.bean.FacebookConnectModel;

import java.util.Collections;

/**
 * Connects the user's Facebook account: signs in through Facebook's login and hands the account's
 * token and id to the listener; a cancelled or failed sign-in ends the flow with onComplete.
 */
public class FacebookConnect extends ConnectPresenter<FacebookConnectModel> {

    /**
     * Set once by getInstance, under the class lock.
     */
    private static FacebookConnect instance;

    /**
     * Receives login results only through handleActivityResult.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private FacebookConnect() {
        // Registered once, since only one instance is ever made.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Each successful login replaces the model kept by the presenter.
                model = new FacebookConnectModel();
                model.token = result.getAccessToken().getToken();
                model.userId = result.getAccessToken().getUserId();
                // Without a listener the result is only kept in model.
                if (listener != null) listener.onModelLoaded(model);
            }

            @Override
            public void onCancel() {
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onError(FacebookException error) {
                // Logs the failure, then ends the flow exactly as a cancel does.
                Logger.e(String.format("Facebook connect error: %s", error.getMessage()));
                if (listener != null) listener.onComplete();
            }
        });
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static FacebookConnect getInstance() {
        if (instance == null) {
            synchronized (FacebookConnect.class) {
                if (instance == null) {
                    instance = new FacebookConnect();
                }
            }
        }
        return instance;
    }

    public void authorize(Activity activity) {
        // Asks only for the public profile permission.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
