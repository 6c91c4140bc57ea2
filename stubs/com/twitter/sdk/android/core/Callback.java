/*
 * Stand-in for Twitter Kit's Callback (com.twitter.sdk.android:twitter-core, which no registry
 * serves): the answer of an asynchronous Twitter call, a result or an error.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
