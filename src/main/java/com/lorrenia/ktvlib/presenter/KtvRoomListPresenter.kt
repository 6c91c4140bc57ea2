/*
 * Drives one room list whose source depends on roomType: -1 pages through the current user's room
 * history, and 6 pages through lobby data that LobbyRoomFlattener turns into rooms. Every request
 * is an ApiSubscriber. Its onSuccess merges results into the shared rooms list, and its onFinish
 * reports to view using the state that the error callbacks record. load must run first. After
 * that, showEmpty reloads from the start and showContent fetches the next page. All subscriptions
 * go into one CompositeDisposable, which release clears.
 */
package com.lorrenia.ktvlib.presenter

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.toLongOrZero
import com.lorrenia.ktvlib.contract.MicQueueContract
import com.lorrenia.ktvlib.lobby.LobbyRoomFlattener
import com.lorrenia.quasato.ktv.bean.LobbyBean
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.bean.RoomListBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.lorrenia.quasato.user.UserManager
import io.reactivex.disposables.CompositeDisposable

class KtvRoomListPresenter(
    private val view: MicQueueContract.Presenter,
    private val roomType: Int
) : MicQueueContract.View2 {
    /**
     * Guards load so that the queue setup, the history read and the first page run only once per
     * instance. Nothing resets it, including release.
     */
    private var started = false
    private val defaultState = 0
    private val stateNetError = 1
    private val stateApiError = 2

    private val tag = this.javaClass.simpleName

    private val disposables = CompositeDisposable()
    private val rooms = arrayListOf<RoomBean>()
    /**
     * Paging token taken from the last room-list response (model.callback). When it is null or
     * empty, showContent requests nothing for roomType -1.
     */
    private var cursor: String? = null

    /**
     * Next lobby page number. A lobby refresh resets it to 1, and onFinish moves it past the page
     * just shown. For example, a refresh shows page 1 and leaves 2.
     */
    protected var page = 1
    /**
     * Error kind from the current request. onFinish reads it to choose between clearQueue (network
     * error) and leaveQueue, then resets it.
     */
    protected var state: Int = defaultState

    override fun load() {
        if (!started) {
            started = true
            view.loadQueue()
            loadHistory()
            loadRooms(true)
        }
    }

    override fun release() {
        // clear disposes the running requests but leaves the container usable, so later loads can
        // still add to it.
        disposables.clear()
    }

    override fun showEmpty() {
        loadRooms(true)
    }

    override fun showContent() {
        loadRooms(false)
    }

    // 加载房间列表
    private fun loadRooms(refresh: Boolean) {
        // Any other roomType loads nothing, so view gets no callback.
        when (roomType) {
            -1 -> loadRoomList(refresh)
            6 -> loadLobby(refresh)
        }
    }

    // 加载房间历史访问记录
    private fun loadHistory() {
        // Only the history type (-1) has a cached history entry to read.
        if (roomType != -1) {
            return
        }

        val request = object : ApiSubscriber<RoomListBean>() {
            override fun onSuccess(model: RoomListBean) {
                // Cached history replaces the list instead of appending to it.
                rooms.clear()
                model.rooms?.let {
                    rooms.addAll(it)
                }
            }

            override fun onFinish() {
                view.setLocked(!rooms.isNullOrEmpty())

                if (mode && rooms.isNotEmpty()) {
                    page = 2
                    view.showQueue(rooms)
                }
            }

            // empty implementation
            override fun onNetworkError() {
            }

            // empty implementation
            override fun showError(code: Int, message: String) {
            }
        }

        // Reads the same per-user key that the refresh in loadRoomList stores through
        // cacheThenNetworkTransformer, so this shows the last stored list for this user.
        RxCache.readCacheSafe<RoomListBean>("ktv_history_${UserManager.currentUserId()}", HistoryRoomListTypeToken().type)
            .compose(RxCache.passThroughTransformer())
            .subscribe(request)

        disposables.add(request.disposable)
    }

    private fun loadRoomList(refresh: Boolean) {
        val request = object : ApiSubscriber<RoomListBean>() {
            override fun onSuccess(model: RoomListBean) {
                if (refresh) {
                    rooms.clear()
                }

                model.rooms?.let {
                    rooms.addAll(it)
                }

                // Every response replaces the cursor, so a response without callback ends paging.
                cursor = model.callback
            }

            override fun onFinish() {
                // setLocked receives true while a next-page cursor exists.
                view.setLocked(!cursor.isNullOrEmpty())

                if (mode) {
                    if (rooms.isEmpty()) {
                        view.joinQueue()
                    } else {
                        view.showQueue(rooms)
                    }
                } else {
                    if (state == stateNetError) {
                        view.clearQueue()
                    } else {
                        view.leaveQueue()
                    }
                }
                Logger2.debug(tag, "onFinish")

                // Resetting here stops an error in this request from steering the onFinish of the
                // next request.
                state = defaultState
            }

            override fun showError(code: Int, message: String) {
                Logger2.error(tag, "onApiError $code, $message")
                state = stateApiError
            }

            override fun onNetworkError() {
                Logger2.error(tag, "onNetError")
                state = stateNetError
            }
        }

        if (refresh) {
            // The first page is fetched by user id and passed through the per-user cache key that
            // loadHistory reads.
            KtvHttpClient.instance.api.getKtvRoomHistory(UserManager.currentUserId().toLongOrZero())
                .compose(RxCache.passThroughTransformer())
                .compose(RxCache.cacheThenNetworkTransformer("ktv_history_${UserManager.currentUserId()}", RoomListTypeToken().type))
                .subscribe(request)
            disposables.add(request.disposable)
        } else {
            // Copied to a local so that the null check and the call see the same value. With no
            // cursor, nothing subscribes and onFinish never runs.
            val key = cursor
            if (!key.isNullOrEmpty()) {
                KtvHttpClient.instance.api.getKtvRoomHistory(key)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(request)
                disposables.add(request.disposable)
            }
        }
    }

    private fun loadLobby(refresh: Boolean) {
        val request = object : ApiSubscriber<List<RoomBean>>() {
            override fun onSuccess(model: List<RoomBean>) {
                if (refresh) {
                    rooms.clear()
                }
                rooms.addAll(model)
            }

            override fun onFinish() {
                view.setLocked(!rooms.isNullOrEmpty())

                if (mode) {
                    if (rooms.isEmpty()) {
                        view.joinQueue()
                    } else {
                        // A refresh showed page 1, so the next page is 2. A later request for page
                        // n leaves n+1.
                        page = if (refresh) 2 else page.inc()
                        view.showQueue(rooms)
                    }
                } else {
                    if (state == stateNetError) {
                        view.clearQueue()
                    } else {
                        view.leaveQueue()
                    }
                }
                Logger2.debug(tag, "onFinish")

                state = defaultState
            }

            override fun showError(code: Int, message: String) {
                Logger2.error(tag, "onApiError $code, $message")
                state = stateApiError
            }

            override fun onNetworkError() {
                Logger2.error(tag, "onNetError")
                state = stateNetError
            }
        }

        // A refresh restarts from the first page before the request is built, so the call below
        // uses 1.
        if (refresh) page = 1

        val source = KtvHttpClient.instance.api.getKtvLobby(page, 6)
            .compose(RxCache.passThroughTransformer())

        (if (refresh) {
            // Only the first page goes through the per-user lobby cache, and later pages come from
            // the network alone. Caching happens before map, so the stored value is the
            // List<LobbyBean> form that LobbyListTypeToken describes.
            source.compose(RxCache.cacheThenNetworkTransformer("ktv_online_sing_${UserManager.currentUserId()}", LobbyListTypeToken().type))
        } else {
            source
        })
            .map(LobbyRoomFlattener)
            .subscribe(request)

        disposables.add(request.disposable)
    }

    /**
     * These tokens carry the full generic types that the cache needs to deserialize stored
     * entries, because the type arguments are erased at runtime.
     */
    class RoomListTypeToken : TypeToken<RoomListBean>()
    class LobbyListTypeToken : TypeToken<List<LobbyBean>>()
    class HistoryRoomListTypeToken : TypeToken<RoomListBean>()
}
