package com.lorrenia.livelib.room.delegate

import android.app.Activity
import android.view.ViewGroup
import com.lorrenia.livelib.room.sdk.PublishStreamListener
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback
import com.lorrenia.quasato.live.video.PreviewScheduler

/**
 * The host's side of a live room: publishes the live's stream from the camera's preview through
 * the room's engine into the bound video area, pauses and resumes it with the page, stops it when
 * the live ends, and tells the page the publish's state (live message 37 when it publishes, 38 when
 * it stops, pauses or fails).
 */
class LiveStreamPublisher(activity: Activity, callback: LiveRoomCallback?) : LiveRoomPresenter(activity, callback), PublishStreamListener {

    private var scheduler: PreviewScheduler? = null
    private var muted = false
    private var pushing = false

    fun setScheduler(scheduler: PreviewScheduler) {
        this.scheduler = scheduler
    }

    fun bindVideoView(view: ViewGroup) {
        bindView(view)
    }

    fun startPreview() {
        val engine = getLiveRoomSdk() ?: return
        val model = getLiveModel() ?: return
        val page = activity ?: return
        val layout = rootView as? ViewGroup ?: return
        engine.setVideoController(scheduler)
        engine.startPushStream(page, model, getLiveId(), layout, this)
        pushing = true
    }

    fun isMuted(): Boolean = muted

    fun pause() {
        if (pushing) getLiveRoomSdk()?.onPause()
    }

    fun resume() {
        if (pushing) getLiveRoomSdk()?.onResume()
    }

    fun stopPush() {
        if (pushing) {
            pushing = false
            getLiveRoomSdk()?.stopPush()
        }
    }

    override fun onPublishStateChanged(success: Boolean) {
        muted = !success
        sendLiveMessageWhat(if (success) 37 else 38)
    }

    override fun onPublishStopped() {
        sendLiveMessageWhat(38)
    }

    override fun onPublishError(errCode: Int, reason: String) {
        muted = true
        sendLiveMessageWhat(38)
    }

    override fun onPublishPaused() {
        muted = true
        sendLiveMessageWhat(38)
    }

    override fun onReconnecting() {}

    override fun onBitrateChanged(kbps: Int) {}

    override fun onFpsChanged(fps: Int) {}

    override fun onHdChanged(newHd: Boolean) {}

    override fun onStreamUrlReady(url: String, host: String, id: String, isRtmp: Boolean) {}

    override fun onStreamStats(timestamp: Long, url: String, isRtmp: Boolean, delay: Int) {}

    override fun onStatusChanged(flag: Int, flag2: Boolean, url: String) {}

    override fun destroy() {
        stopPush()
        super.destroy()
    }
}
