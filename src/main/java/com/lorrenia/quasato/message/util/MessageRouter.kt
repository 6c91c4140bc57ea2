package com.lorrenia.quasato.message.util

import android.content.Context
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * Links of the message texts: a user name opens the user's profile, a song name the recording.
 * The route type chosen for a name is turned into its deep link with the name's params.
 */
object MessageRouter {

    private const val TYPE_USER = 1
    private const val TYPE_SONG = 2

    @JvmStatic
    fun getUserMessageType(): Int = TYPE_USER

    @JvmStatic
    fun getSongMessageType(): Int = TYPE_SONG

    /**
     * The deep link of a route type with its params ("userId" for a user, "recordingId" for a
     * song); an unknown type has none ("").
     */
    @JvmStatic
    fun buildUrl(type: Int?, params: Map<String, String?>): String {
        val path = when (type) {
            TYPE_USER -> "profileinfo/?"
            TYPE_SONG -> "playrecordingold/?"
            else -> return ""
        }
        return "imy://" + DeepLinks.addQueryParams(path, params)
    }

    @JvmStatic
    fun openUserProfile(context: Context?, userId: String?) {
        ProfileNavigator.openProfile(context, userId)
    }
}
