package com.lorrenia.livelib.room.task

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.livelib.bean.LiveStatusResponse
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.liveinterfacelib.event.LiveFinishEvent
import io.reactivex.disposables.Disposable

/**
 * A viewer's check of the host's stream: when it stops coming, the server is asked whether the
 * room's live still runs (status 1); a live that has ended closes the room ([LiveFinishEvent]).
 */
class StreamStateChecker : RoomTaskManager.RoomTask {
    private var request: Disposable? = null

    override fun run() {
        val liveId = LiveManager.getLiveId()
        if (liveId <= 0) {
            return
        }
        stop()
        val subscriber = object : ApiSubscriber<LiveStatusResponse>() {
            override fun onData(t: LiveStatusResponse) {
                if (t.data.status != 1) {
                    RxBus.getInstance().post(LiveFinishEvent())
                }
            }

            override fun showError(errorCode: Int, error: String?) {}

            override fun onNetworkError() {}

            override fun onFinish() {}
        }
        LiveApiRepository.getLiveStatus(liveId, subscriber)
        request = subscriber.getDisposable()
    }

    override fun stop() {
        request?.dispose()
        request = null
    }
}
