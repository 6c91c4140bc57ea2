/*
 * Loads pages of KTV lobby rooms for one lobby type and pushes the non-empty lists to the view. A
 * subclass calls requestData. It resets paging on a refresh, builds the API call and, on the first
 * refresh only, also reads the cached copy. Both streams are mapped with LobbyBeanMapper, and
 * their RoomBeanList entries go into the shared items slot. The network subscriber's onFinish then
 * moves page forward, reads the error state set by onNetworkError or showError, chooses a view
 * call and clears that state.
 */
package com.lorrenia.ktvlib.presenter

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.contract.ExtendedPagingContract
import com.lorrenia.ktvlib.parcel.RoomBeanList
import com.lorrenia.ktvlib.lobby.LobbyBeanMapper
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.ktv.bean.LobbyBean
import com.lorrenia.quasato.ktv.bean.LobbyPartyType
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import io.reactivex.disposables.CompositeDisposable

abstract class BaseLobbyPresenter2(private val view: ExtendedPagingContract.Presenter) : ExtendedPagingContract.View2 {

    protected var loading = false
    private val firstPage = 0
    private val tag: String = javaClass.simpleName
    private val netErrorState = 1
    private val apiErrorState = 2
    /**
     * Holds what went wrong with the current request: firstPage (0) means no error, netErrorState
     * 1 and apiErrorState 2. onFinish reads it and sets it back to firstPage.
     */
    protected var state = firstPage

    /**
     * The next page to ask for: 1 on a refresh. After a page with data it becomes 2 following a
     * refresh, or goes up by one following a load-more.
     */
    protected var page = 1

    private val lobbyNames: HashMap<Int, String> = hashMapOf(
            LobbyPartyType.QUERY_HOT.type to "ktv_hot_lobby",
            LobbyPartyType.QUERY_COLLAB.type to "ktv_collab_lobby",
            LobbyPartyType.QUERY_QUEUE.type to "ktv_queue_lobby",
            LobbyPartyType.QUERY_MULTI_GUEST.type to "ktv_multi_guest_lobby",
            LobbyPartyType.QUERY_FRIENDS.type to "ktv_friends_lobby"
    )
    /**
     * Has a single RoomBeanList, and every handler reads or replaces index 0. Removing the seed
     * entry would make items[0] throw.
     */
    protected val items: MutableList<RoomBeanList> = mutableListOf(
            RoomBeanList()
    )
    private val disposables = CompositeDisposable()

    override fun stop() {
        disposables.dispose()
    }

    private val httpClient: KtvHttpClient by lazy {
        KtvHttpClient.instance
    }

    /**
     * isRefresh starts again from page 1, and false appends the next page. useCache matters only
     * when isRefresh is true.
     */
    protected fun requestData(isRefresh: Boolean, type: Int, useCache: Boolean = false) {
        view.refresh()
        // Empties the old room lists first, so a refresh that returns nothing leaves nothing for
        // filterItems to show.
        if (isRefresh) {
            page = 1
            items.forEach {
                if (it is ListEntity<*>) {
                    it.list?.clear()
                }
            }
        }
        var request = httpClient
                .api
                .getKtvLobby(page, type)
                .compose(RxCache.passThroughTransformer<List<LobbyBean>>())
        if (isRefresh) {
            // Only a refresh goes through the cache, keyed by lobby type; for example, type 3 uses
            // "lobby_room_3".
            request = request.compose(RxCache.cacheThenNetworkTransformer<List<LobbyBean>>("lobby_room_${type}", object : TypeToken<List<LobbyBean?>?>() {}.type))
            if (useCache) {
                // Reads the stored list for the same key, if readCache returns one, so rooms can
                // appear before the network answers. This subscriber ignores errors and
                // completion.
                RxCache.readCache<List<LobbyBean>>("lobby_room_${type}", object : TypeToken<List<LobbyBean?>?>() {}.type)
                        ?.compose(RxCache.passThroughTransformer<List<LobbyBean>>())
                        ?.map(LobbyBeanMapper)
                        ?.subscribe(object : ApiSubscriber<List<ListEntity<*>>>() {
                            private var lastModel: List<ListEntity<*>>? = null

                            override fun onData(model: List<ListEntity<*>>) {
                                lastModel = model
                                model.forEach {
                                    if (it is RoomBeanList) {
                                        var hotEntity = items[0]
                                        // isRefresh is always true in this branch, so every
                                        // RoomBeanList replaces items[0] rather than being
                                        // appended.
                                        if (!isRefresh && hotEntity.list != null) {
                                            hotEntity.list?.addAll(it.list)
                                        } else {
                                            items[0] = it
                                        }
                                    }
                                }
                                filterItems()
                            }

                            // Passes to the view only the entries whose list is not null or empty.
                            private fun filterItems() {
                                val list = items
                                        .filter {
                                            !(it is ListEntity<*> && it.list.isNullOrEmpty())
                                        }
                                view.showItems(list)
                            }

                            override fun showError(code: Int, msg: String?) {}

                            override fun onFinish() {}

                            override fun onNetworkError() {}
                        })
            }
        }
        request
                .map(LobbyBeanMapper)
                .subscribe(object : ApiSubscriber<List<ListEntity<*>>>() {
                    private var lastModel: List<ListEntity<*>>? = null

                    override fun onData(model: List<ListEntity<*>>) {
                        lastModel = model
                        model.forEach {
                            if (it is RoomBeanList) {
                                var hotEntity = items[0]
                                // A load-more appends the new rooms to the existing hot list. A
                                // refresh, or a slot whose list is null, takes the new entity as
                                // it is.
                                if (!isRefresh && hotEntity.list != null) {
                                    hotEntity.list?.addAll(it.list)
                                } else {
                                    items[0] = it
                                }
                            }
                        }
                    }

                    override fun onFinish() {
                        // An empty or missing result passes false to setRefreshing, and page stays
                        // the same so the same page is asked for again. For example, after a
                        // refresh and one load-more with data, page is 3.
                        if (lastModel.isNullOrEmpty()) {
                            // 没有数据
                            view.setRefreshing(false)
                        } else {
                            view.setRefreshing(true)
                            if (isRefresh) {
                                page = 2
                            } else {
                                page += 1
                            }
                        }
                        val showContentState = getMode()
                        // Content is shown after an error-free request, or whenever the hot list
                        // has rooms, and only while getMode() (data came). Otherwise the recorded error state
                        // picks the view call.
                        if ((state == firstPage || items[0] != null && !items[0].list.isNullOrEmpty()) && showContentState) {
                            filterItems()
                        } else if (state == netErrorState) {
                            view.loadAll()
                        } else if (state == apiErrorState) {
                            view.cancelLoad()
                        }
                        // Cleared here so that the error from one request does not affect the next
                        // one.
                        state = firstPage
                    }

                    override fun onNetworkError() {
                        // Only records the error; onFinish decides what the view shows.
                        state = netErrorState
                        Logger2.error(tag, "onNetError")
                    }

                    override fun showError(code: Int, msg: String?) {
                        // The code and message are only logged. onFinish turns the state into
                        // view.cancelLoad().
                        state = apiErrorState
                        Logger2.error(tag, "onApiError $code, $msg")
                    }

                    private fun filterItems() {
                        val list = items
                                .filter {
                                    !(it is ListEntity<*> && it.list.isNullOrEmpty())
                                }
                        view.showItems(list)
                    }
                })
    }
}
