/*
 * Handles taps on the floating post button. For "record" tweets it logs a click and downloads the
 * recording's BGM and lyric; for "video" tweets it downloads the first video's BGM. Any other
 * type, or no tweet yet, goes straight to startRecord with no audio. Downloads run through
 * CaptureFacade's dialog, whose callback builds the audio model and calls the activity's
 * startRecord.
 */
package com.lorrenia.quasato.activity

import android.view.View
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.quasato.lorrenia.capturefacade.CaptureFacade

internal class FloatPostClickListener(
    internal val activity: BgmRecordingVideoActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val tweetId = activity.tweetBean?.tweetId
        if (activity.tweetBean?.tweetType == "record") {
            EventLogger.getInstance().logClick("recording_allvideo", "button", null, CollectionUtils.mapOf("recording_id", BgmRecordingVideoActivity.currentRecordingId()))
            activity.tweetBean?.recoding?.let {
                // The order matters: RecordingCaptureCallback reads paths[0] as the audio and
                // index 1 as the lyric. Null URLs become empty strings so those positions hold.
                val url = listOf(it.recording.bgmUrl ?: "", it.song.lyric_url ?: "")
                val lyricTrimStartTime = it.lyricStartOffsetTime
                val callback = RecordingCaptureCallback(it, lyricTrimStartTime, this, tweetId)
                // When the facade returns no dialog, nothing is shown and the tap has no further
                // effect.
                CaptureFacade.createDownloadDialog(
                    tweetId,
                    url,
                    callback
                )?.let { dialog -> dialog.showAllowingStateLoss(activity.supportFragmentManager, dialog.tag) }
            }
        } else if (activity.tweetBean?.tweetType == "video") {
// Video
            activity.tweetBean?.videos?.getOrNull(0)?.let {
                val url = listOf(it.bgmUrl ?: "")
                val callback = VideoCaptureCallback(it, this, tweetId)
                CaptureFacade.createDownloadDialog(
                    tweetId,
                    url,
                    callback
                )?.let { dialog -> dialog.showAllowingStateLoss(activity.supportFragmentManager, dialog.tag) }
            }
        } else {
            // Reached with a null tweetBean too, since its type is then null.
            activity.startRecord(null, null)
        }
    }

}
