package com.lorrenia.livelib.room

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.livelib.bean.LiveRoomBean
import com.lorrenia.livelib.cache.LiveCache
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveModel
import io.reactivex.disposables.Disposable

/**
 * Finds the live that a host runs (the room opened by the host's id) and keeps the room's live
 * current: a live that the room can enter, the lives watched, and a live whose streams changed in
 * the list that the room switches through.
 */
class LiveWatchHelper {

    fun interface LiveModelCallback {
        /** The host's live, or null when the host is not live or it could not be loaded. */
        fun onLiveModel(model: LiveModel?)
    }

    private var request: Disposable? = null

    /** Loads the live of the host [uid]; a load still running is dropped first. */
    fun loadLiveModel(uid: String?, callback: LiveModelCallback) {
        cancel()
        val hostId = uid?.toLongOrNull()
        if (hostId == null || hostId == 0L) {
            callback.onLiveModel(null)
            return
        }
        val subscriber = object : ApiSubscriber<LiveRoomBean>() {
            override fun onData(t: LiveRoomBean) {
                val model = t.data
                callback.onLiveModel(if (isValid(model)) model else null)
            }

            override fun showError(errorCode: Int, error: String?) {
                callback.onLiveModel(null)
            }

            override fun onNetworkError() {
                callback.onLiveModel(null)
            }

            override fun onFinish() {}
        }
        LiveApiRepository.getLiveRoomInfo(hostId, subscriber)
        request = subscriber.getDisposable()
    }

    /** Drops the load that runs: its callback is not told. */
    fun cancel() {
        request?.dispose()
        request = null
    }

    companion object {

        /** A live that a room can enter: it has its id, its host and its room's address. */
        @JvmStatic
        fun isValid(model: LiveModel?): Boolean =
            model != null && !model.live_id.isNullOrEmpty() && model.creator != null && !model.room_addr.isNullOrEmpty()

        /** The user watches [model]: it counts as visited (the live list marks it). */
        @JvmStatic
        fun onLiveWatch(model: LiveModel?) {
            model?.live_id?.toLongOrNull()?.let { LiveCache.markVisited(it) }
        }

        /** The room's live is [model] now (its streams were created anew). */
        @JvmStatic
        fun setLiveModel(model: LiveModel) {
            LiveManager.setLiveModel(model)
            updateLiveModel(model)
        }

        /** A live's streams changed: the room's list of lives to switch through holds the new one. */
        @JvmStatic
        fun updateLiveModel(model: LiveModel) {
            val lives = LiveCache.liveModels ?: return
            val index = lives.indexOfFirst { it.live_id == model.live_id }
            if (index >= 0) {
                lives[index] = model
            }
        }
    }
}
