package com.lorrenia.livelib

import android.content.Context
import com.lorrenia.quasato.activity.SearchActivity

/** Opens the search page for the live's songs (the host picks songs to sing in the live). */
object SongSearchLauncher {
    /** The search page's live song mode, opened from a live room. */
    private const val FROM_LIVE_ROOM = 19

    @JvmStatic
    fun launch(context: Context?) {
        context ?: return
        SearchActivity.launchFromType(context, FROM_LIVE_ROOM)
    }
}
