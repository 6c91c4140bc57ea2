/*
 * Signs a user in through the Twitter SDK and turns the session into a TwitterConnectModel for the
 * listener. A single lazily created instance keeps the auth client between authorize and
 * handleActivityResult. The host Activity must forward its activity results, since the SDK
 * finishes sign-in only through that path. On failure the error is logged and onComplete is
 * called.
 */
package com.lorrenia.quasato.connect.platform.twitter;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.connect.presenter.ConnectPresenter;
import com.lorrenia.quasato.user.connect.bean.TwitterConnectModel;

public class TwitterConnect extends ConnectPresenter<TwitterConnectModel> {

    private static TwitterConnect instance;

    /**
     * Kept as a field so handleActivityResult can route the sign-in result to the same client that
     * started it.
     */
    private TwitterAuthClient authClient;

    private TwitterConnect() {

    }

    /**
     * Double-checked locking creates the instance once, even under concurrent first calls.
     */
    public static TwitterConnect getInstance() {
        if(instance == null) {
            synchronized (TwitterConnect.class) {
                if(instance == null) {
                    instance = new TwitterConnect();
                }
            }
        }

        return instance;
    }


    public void authorize(Activity context) {
        // A fresh client each call replaces the previous one, so only the latest sign-in receives
        // results.
        authClient = new TwitterAuthClient();
        authClient.authorize(context, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession twitterSession = result.data;
                model = new TwitterConnectModel();
                // Token and secret both come from the same auth token, cast to TwitterAuthToken.
                model.token = ((TwitterAuthToken) twitterSession.getAuthToken()).token;
                model.twitterId = twitterSession.getUserId();
                model.secret = ((TwitterAuthToken) twitterSession.getAuthToken()).secret;

                if(listener != null) listener.onModelLoaded(model);
            }

            @Override
            public void failure(TwitterException exception) {
                if(listener != null) {
                    Logger.e(String.format("Contacts connect error: %s", exception.getMessage()));
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Call this from the Activity's onActivityResult; it does nothing before authorize or for
     * results carrying another request code.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(authClient == null) return;
        if(authClient.getRequestCode() != requestCode) return;
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
