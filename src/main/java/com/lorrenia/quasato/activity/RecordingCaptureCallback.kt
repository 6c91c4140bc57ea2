/*
 * Turns a finished download of a recording's audio and lyric into a CaptureAudioModel and hands it
 * to the activity's startRecord. Titles, author, cover and duration come from the recording. The
 * start and end times come from the activity's intent-derived offsets, with a 15-second default
 * end. Download failure shows a fixed toast.
 */
package com.lorrenia.quasato.activity

import com.quasato.lorrenia.capturefacade.CaptureCallback
import com.quasato.lorrenia.capturelib.pickbgm.BgmPicker
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.event.DuetSourceEvent

internal class RecordingCaptureCallback(
    private val recordings: Recordings,
    private val trimStartTime: Long,
    private val listener: FloatPostClickListener,
    private val tweetId: String?
) : CaptureCallback {
    override fun onSuccess(paths: List<String>) {
        BgmPicker.select(recordings.recording?.smId)
        val model = CaptureAudioModel(paths[0])
        // A null tweet id gives id 0.
        model.id = tweetId?.toLong() ?: 0L
        model.name = recordings.songName
        model.author = recordings.user?.stageName
        model.duration = recordings.recording.duration * 1000L
        recordings.song.id?.let {
            model.subId = it.toLong()
        }
        // The lyric path is null when the download produced only one file.
        model.lyricPath = paths.getOrNull(1)
        model.coverUrl = recordings.recording.cover_image
        model.isVideoFile = recordings.isVideo
        model.trimStartTime = trimStartTime
        model.startTime = listener.activity.audioRelativeStartTime
        // A positive intent end time is used as given, or 15000 otherwise. With start 0 and end
        // 40000, startRecord sees d = 40000 and opens the trimmer.
        model.endTime =
            if (listener.activity.audioRelativeEndTime > 0) listener.activity.audioRelativeEndTime else 15 * 1000L
        model.idBusinessType = 0
        DuetSourceEvent.post("bgm")
        listener.activity.startRecord(null, model)
    }

    override fun onError(msg: String) {
        // The facade's message is ignored in favour of a fixed string.
        showToast(ResourceUtils.getString(R.string.capture_download_failed))
    }
}
