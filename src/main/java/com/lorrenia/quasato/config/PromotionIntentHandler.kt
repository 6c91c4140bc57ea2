/*
 * Keeps values read from incoming intents in process-wide state. Promote intents store their "url"
 * extra in promoteUrl, and hashtag intents store "default_hashtag" in defaultHashtag. Each value
 * is logged. Every call overwrites the earlier value, with null when the extra is absent.
 */
package com.lorrenia.quasato.config

import android.content.Intent
import com.lorrenia.framework.utils.Logger

object PromotionIntentHandler {
    private var promoteUrl: String? = null

    var promoteSource: String? = null

    var defaultHashtag: String? = null

    private var isPromoteUrlSet = promoteUrl != null

    fun handlePromoteIntent(data: Intent) {
        parsePromoteUrl(data)
    }

    fun handleHashtagIntent(data: Intent) {
        parseDefaultHashtag(data)
    }


    /**
     * Public, so callers may use it directly. The effect is the same as calling
     * handlePromoteIntent.
     */
    fun parsePromoteUrl(data: Intent) {
        promoteUrl = data.getStringExtra("url")
        Logger.log("promote_url = $promoteUrl")
    }

    private fun parseDefaultHashtag(data: Intent) {
        defaultHashtag = data.getStringExtra("default_hashtag")
        Logger.log("default_hastag = $defaultHashtag")
    }
}
