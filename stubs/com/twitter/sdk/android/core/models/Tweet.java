/*
 * Stand-in for Twitter Kit's Tweet model (com.twitter.sdk.android:twitter-core, which no registry
 * serves). The capture library's ditto pages only name the type (they keep no tweet), so it holds
 * nothing.
 */
package com.twitter.sdk.android.core.models;

public class Tweet {
}
