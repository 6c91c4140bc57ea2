package com.lorrenia.quasato.helper

import android.net.Uri
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager

/**
 * The contest that the user came from, for the links and the feed: the contest pages pass its
 * source on in the links they open, and the feed offers a freshly published recording for the
 * contest until the user has joined it.
 */
object UrlHelper {

    /** The source of the contest the user came from; null when none. */
    var contestSource: String? = null

    /** Whether the user has joined that contest. */
    var joinedContest: Boolean = false

    fun clearContestSource() {
        contestSource = null
    }

    fun resetContestState() {
        joinedContest = false
    }

    /** The user went on to something else (a song is played): no contest is open for the user any more. */
    fun refresh() {
        clearContestSource()
        resetContestState()
    }

    /** The feed's join row shows while a contest is open for the user and not yet joined. */
    fun isJoinEnabled(): Boolean = !contestSource.isNullOrEmpty() && !joinedContest

    /** The join row of a recording was shown: logged with the contest's source. */
    fun onJoinShown(recordingId: String?) {
        val params = HashMap<String, Any?>()
        params["recording_id"] = recordingId
        EventLogger.getInstance().logShow(StateManager.getInstance().currentPage, "contest_join", contestSource, params)
    }

    /** A contest page told that the user joined its contest: logged with the contest's source. */
    fun onContestJoined() {
        EventLogger.getInstance().logEvent(StateManager.getInstance().currentPage, "contest_joined", contestSource, null)
    }

    /** The url with the source as its "source" query parameter. */
    fun appendSource(url: String, source: String): String =
        Uri.parse(url).buildUpon().appendQueryParameter("source", source).build().toString()
}
