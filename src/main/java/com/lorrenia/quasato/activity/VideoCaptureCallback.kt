/*
 * Turns a finished download of a video's BGM into a CaptureAudioModel and hands it to the
 * activity's startRecord. It uses a generic title, the tweet author, and the video's cover and
 * duration. Unlike the recording path, the end time comes from the video duration, not the intent.
 */
package com.lorrenia.quasato.activity

import com.quasato.lorrenia.capturefacade.CaptureCallback
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.VideoRespBean
import com.lorrenia.quasato.general.event.DuetSourceEvent

internal class VideoCaptureCallback(
    private val video: VideoRespBean,
    private val listener: FloatPostClickListener,
    private val tweetId: String?
) : CaptureCallback {

    override fun onSuccess(paths: List<String>) {
        val model = CaptureAudioModel(paths[0])
        model.id = tweetId?.toLong() ?: 0L
        model.name = ResourceUtils.getString(R.string.detail_bgm_desc_without_name)
        model.author = listener.activity.tweetBean?.user?.stageName
        // A null duration leaves the model's duration unchanged.
        video.duration?.let {
            model.duration = it * 1000L
        }
        model.coverUrl = video.coverUrl
        model.isVideoFile = true
        model.startTime = listener.activity.audioRelativeStartTime
        // A positive duration becomes the end time; otherwise it is 15000. For example, a duration
        // of 45 gives 45000, and with start 0 startRecord routes that to the trimmer.
        model.endTime = if (model.duration > 0L) model.duration else 15 * 1000L
        model.idBusinessType = 0
        DuetSourceEvent.post("hashtag")
        listener.activity.startRecord(null, model)
    }

    override fun onError(msg: String) {
        showToast(ResourceUtils.getString(R.string.capture_download_failed))
    }
}
