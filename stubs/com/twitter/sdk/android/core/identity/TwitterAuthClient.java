/*
 * Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android:twitter-core, which no
 * registry serves). Sign-in is not rebuilt here: authorize ends at once with a failure, so the
 * connect flow closes without a session.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    /** The request code of the sign-in screen's result. */
    private static final int REQUEST_CODE = 140;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
