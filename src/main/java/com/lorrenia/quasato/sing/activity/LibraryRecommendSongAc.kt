package com.lorrenia.quasato.sing.activity

import android.content.Context
import com.lorrenia.framework.utils.UrlRouter

/**
 * The songs of a library selection (its "see more"): the selection's url, opened as the app opens
 * its links.
 */
object LibraryRecommendSongAc {
    @JvmStatic
    fun launch(context: Context?, url: String?, name: String?) {
        if (context == null || url.isNullOrEmpty()) return
        UrlRouter.openUrl(context, url)
    }
}
