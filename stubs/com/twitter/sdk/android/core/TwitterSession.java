/*
 * Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android:twitter-core, which no
 * registry serves): a signed-in user, by id, with the token of the sign-in.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;

    private final long userId;

    public TwitterSession(TwitterAuthToken authToken, long userId) {
        this.authToken = authToken;
        this.userId = userId;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }
}
