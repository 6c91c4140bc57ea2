package com.lorrenia.quasato.songcache

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.general.bean.SongBean
import com.lorrenia.recorderinterfacelib.RecorderFacade

/**
 * Starts singing from a list or page: a song is recorded solo in the recorder, a collab recording
 * is joined through its join link. The log object (a page that is a LogSource or a
 * LogParamsInterface) names the page and source that the recorder logs; index is the row the user
 * picked (-1 for none).
 */
object CollabJoiner {

    private const val TAG = "CollabJoiner"

    /** The extras under which the recorder page gets what to sing and its mode (1: the song recorder). */
    const val EXTRA_MEDIA_BEAN = "container data"
    const val EXTRA_MIX_RECORD_TYPE = "mix_record_type"

    /**
     * Sings recordings: joins it when it is a collab invite, else records its song. The extra
     * arguments of the search page (postTagId, listeners, flags, bypass log) do not change that.
     */
    @JvmStatic
    fun join(
        context: Context?,
        recordings: Recordings?,
        postTagId: Long,
        index: Int,
        log: Any?,
        extra: Any?,
        cancelListener: DialogInterface.OnClickListener?,
        isCollab: Boolean,
        fromSearch: Boolean,
        bypass: LogBypassBean?
    ) {
        join(context, recordings, index, log)
    }

    @JvmStatic
    fun join(context: Context?, recordings: Recordings?, index: Int, log: Any?) {
        if (context == null || recordings == null) return
        if (recordings.recording?.isCollabInvite() == true) {
            joinRecording(context, recordings, index, log)
        } else {
            recordSong(context, recordings.song, index, log)
        }
    }

    /** Records song solo; the flags of the song page do not change that. */
    @JvmStatic
    fun join(context: Context?, song: SongBean?, index: Int, log: Any?, isCollab: Boolean, fromSongPage: Boolean) {
        recordSong(context, song, index, log)
    }

    @JvmStatic
    fun join(context: Context?, song: SongBean?, index: Int, log: Any?) {
        recordSong(context, song, index, log)
    }

    @JvmStatic
    fun joinSong(context: Context?, song: SongBean?, index: Int, log: Any?) {
        recordSong(context, song, index, log)
    }

    /** Joins the collab that recordings started. */
    @JvmStatic
    fun joinRecording(context: Context?, recordings: Recordings?, index: Int, log: Any?) {
        val recordingId = recordings?.recording?.id
        if (context == null || recordingId.isNullOrEmpty()) return
        UrlRouter.openUrl(context, DeepLinks.getJoinCollabUrl(recordingId))
    }

    @JvmStatic
    fun joinCollab(context: Context?, recordings: Recordings?, index: Int, log: Any?) {
        joinRecording(context, recordings, index, log)
    }

    /** Opens the recorder on song. */
    @JvmStatic
    fun recordSong(context: Context?, song: SongBean?, index: Int, log: Any?) {
        if (context == null || song == null) return
        val page = pageOf(log)
        val source = sourceOf(log)
        RecorderFacade.initRecorderPage(page, source, index)
        val activityName = RecorderFacade.getRecordActivityClass()
        if (activityName.isNullOrEmpty()) {
            Log.w(TAG, "no recorder to open")
            return
        }
        val media = SMMediaBean()
        media.song = song
        media.index = index
        val intent = Intent().setClassName(context, activityName)
            .putExtra(EXTRA_MEDIA_BEAN, media)
            .putExtra(EXTRA_MIX_RECORD_TYPE, 1.toString())
            .putExtra("SOURCE", source)
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    private fun pageOf(log: Any?): String? = when (log) {
        is LogSource -> log.pageName
        is LogParamsInterface -> log.currentPageName
        else -> null
    }

    private fun sourceOf(log: Any?): String = when (log) {
        is LogSource -> log.sourceName
        is LogParamsInterface -> log.sourceName
        else -> null
    } ?: ""
}
