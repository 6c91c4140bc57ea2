package com.lorrenia.quasato.message.util

import android.content.Context
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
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

    @JvmStatic
    fun openProfile(context: Context?, userId: String?) = openUserProfile(context, userId)

    /** A user row of a chart message: the user's profile (the chart kinds are the chart page's). */
    @JvmStatic
    fun openUserWithType(context: Context?, userId: String?, vararg types: Int) = openUserProfile(context, userId)

    @JvmStatic
    fun openUserWithTypes(context: Context?, userId: String?, vararg types: Int) = openUserProfile(context, userId)

    @JvmStatic
    fun openRecording(context: Context?, recordingId: String?) {
        ProfileNavigator.openRecording(context, recordingId, null)
    }

    /** The gifts that a recording got, ranked. */
    @JvmStatic
    fun openRecordingGifts(context: Context?, recordingId: String?) {
        ProfileNavigator.openStarRank(context, null, recordingId, null, null, 0)
    }

    /** The user's star (1) or gift (2) ranking. */
    @JvmStatic
    fun openRanking(context: Context?, userId: String?, type: Int, from: Int) {
        if (type == 1) ProfileNavigator.openStarRankingChart(context, userId, null, from)
        else ProfileNavigator.openWealthRankingChart(context, userId, null, from)
    }

    @JvmStatic
    fun openRankingPage(context: Context?, userId: String?, type: Int, from: Int) = openRanking(context, userId, type, from)

    /** The signed-in user's followers. */
    @JvmStatic
    fun openFollowersList(context: Context?) {
        ProfileNavigator.openFollowers(context, com.lorrenia.quasato.user.UserManager.getUserId())
    }

    /** A message's own link (a tweet, a recording, a page of the app). */
    @JvmStatic
    fun openActionUrl(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        UrlRouter.openUrl(context, url)
    }

    @JvmStatic
    fun openUrl(context: Context?, url: String?) = openActionUrl(context, url)

    /** A message that names another message (by its id): its link. */
    @JvmStatic
    fun openMessage(context: Context?, id: String?) = openActionUrl(context, id)

    @JvmStatic
    fun getRecordingUrl(recordingId: String?): String = buildUrl(TYPE_SONG, mapOf("recordingId" to recordingId))

    /** The tag of a song row: the song's page link. */
    @JvmStatic
    fun buildSongTag(songName: String?, songId: String?): String =
        "imy://" + DeepLinks.addQueryParams("songdetail/?", mapOf("songName" to songName, "songId" to songId))
}
