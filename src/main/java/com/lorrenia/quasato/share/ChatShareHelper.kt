package com.lorrenia.quasato.share

/**
 * Sharing a tweet to chats and apps waits for its share content (ShareParamsFactory.loadLink);
 * this is what the waiting page hears.
 */
object ChatShareHelper {
    interface ShareCallback {
        /** The share content was loaded (true) or could not be (false). */
        fun onShareResult(success: Boolean)
    }
}
