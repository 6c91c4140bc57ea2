/*
 * Loads pages of a KTV lobby list over HTTP, maps the returned beans to list entities with
 * LobbyBeanMapper, and shows the non-empty entries of lobbyItems through view. requestData is the
 * only entry point. On refresh it resets paging and clears the existing lists, and it keys the
 * network call to a cache entry for the lobby type. It can also read that cache directly, so
 * stored items appear before the network answers. The network observer records errors and advances
 * page, then decides in onFinish whether to show the items or report the error, and stop cancels
 * every subscription held in disposables.
 */
package com.lorrenia.ktvlib.presenter

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.ktvlib.contract.ExtendedPagingContract
import com.lorrenia.ktvlib.parcel.FriendsPartyList
import com.lorrenia.ktvlib.lobby.LobbyBeanMapper
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.ktv.bean.LobbyBean
import com.lorrenia.quasato.ktv.bean.LobbyPartyType
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import io.reactivex.disposables.CompositeDisposable

abstract class BaseLobbyPresenter3(private val view: ExtendedPagingContract.Presenter) : ExtendedPagingContract.View2 {

    private val logTag = javaClass.simpleName

    private val httpClient by lazy { KtvHttpClient.instance }
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * currentState starts at startState (0). The network observer sets it to netErrorState (1) or
     * apiErrorState (2), and onFinish resets it to 0 after reading it.
     */
    protected var loading: Boolean = false
    private var startState = 0
    private val netErrorState = 1
    private val apiErrorState = 2
    protected var currentState = startState
    /**
     * Next page to request. A refresh sets it to 1, and each non-empty result moves it forward.
     */
    protected var page = 1

    private val lobbyTags = hashMapOf(
            LobbyPartyType.QUERY_HOT.type to "ktv_hot_lobby",
            LobbyPartyType.QUERY_COLLAB.type to "ktv_collab_lobby",
            LobbyPartyType.QUERY_QUEUE.type to "ktv_queue_lobby",
            LobbyPartyType.QUERY_MULTI_GUEST.type to "ktv_multi_guest_lobby",
            LobbyPartyType.QUERY_FRIENDS.type to "ktv_friends_lobby")

    /**
     * Slot 0 always holds a FriendsPartyList because both observers cast lobbyItems[0] to it. It
     * starts as an empty entity, so that slot must never be removed or replaced by another type.
     */
    protected val lobbyItems: MutableList<FriendsPartyList?> = mutableListOf(FriendsPartyList())

    /**
     * CompositeDisposable.clear disposes pending requests but keeps the container usable, so a
     * later requestData can still add subscriptions.
     */
    override fun stop() {
        disposables.clear()
    }

    protected fun requestData(refresh: Boolean, lobbyType: Int, useCache: Boolean = false) {
        view.refresh()
        if (refresh) {
            page = 1
            // The inner lists are emptied in place rather than removed, so slot 0 keeps its
            // FriendsPartyList type.
            lobbyItems.forEach { item ->
                if (item is ListEntity<*>) {
                    item.list?.clear()
                }
            }
        }

        // For example, after a refresh that returned data, page is 2, so the next non-refresh call
        // fetches page 2.
        var source = httpClient.api.getKtvLobby(page, lobbyType)
                .compose(RxCache.passThroughTransformer())
        if (refresh) {
            // Only refresh calls go through the cache transformer. Because refresh has just set
            // page to 1, only the first page is tied to the "lobby_user_<type>" key.
            source = source.compose(RxCache.cacheThenNetworkTransformer<List<LobbyBean>>("lobby_user_$lobbyType", LobbyListToken().type))
            if (useCache) {
                // readCache can yield null, in which case the safe calls below subscribe nothing.
                val cacheSource = RxCache.readCache<List<LobbyBean>>("lobby_user_$lobbyType", CachedLobbyListToken().type)
                // The cache observer ignores errors and shows items directly from onData. It
                // doesn't wait for onFinish or touch page or currentState.
                val cacheObserver = object : ApiSubscriber<List<ListEntity<*>>>() {
                    private var lastData: List<ListEntity<*>>? = null
                    override fun onNetworkError() {}

                    override fun showError(errorCode: Int, msg: String?) {}

                    override fun onData(model: List<ListEntity<*>>) {
                        lastData = model
                        model.forEach { item ->
                            if (item is FriendsPartyList) {
                                val oldData = lobbyItems[0] as FriendsPartyList
                                // Slot 0 is replaced on refresh or when it has no list yet.
                                // Otherwise the new page is appended to it. Items that are not
                                // FriendsPartyList are ignored.
                                if (refresh || oldData.list == null) {
                                    lobbyItems[0] = item
                                } else {
                                    oldData.list?.addAll(item.list)
                                }
                            }
                        }
                        showFiltered()
                    }

                    override fun onFinish() {
                    }

                    private fun showFiltered() {
                        val filtered = lobbyItems.filter { it !is ListEntity<*> || !it.list.isNullOrEmpty() }
                        view.showItems(filtered)
                    }
                }
                cacheSource
                        ?.compose(RxCache.passThroughTransformer<List<LobbyBean>>())
                        ?.map(LobbyBeanMapper)
                        ?.subscribe(cacheObserver)
                // The observer is registered so that stop also cancels the direct cache read.
                disposables.add(cacheObserver.disposable)
            }
        }
        val observer = object : ApiSubscriber<List<ListEntity<*>>>() {
            private var lastData: List<ListEntity<*>>? = null
            override fun onNetworkError() {
                currentState = netErrorState
                Logger2.log(logTag, "onNetError")
            }

            override fun showError(errorCode: Int, msg: String?) {
                currentState = apiErrorState
                Logger2.log(logTag, "onApiError $errorCode, $msg")
            }

            // Merges results like the cache observer. A refresh replaces slot 0, and later pages
            // are appended to its list.
            override fun onData(model: List<ListEntity<*>>) {
                lastData = model
                model.forEach { item ->
                    if (item is FriendsPartyList) {
                        val oldData = lobbyItems[0] as FriendsPartyList
                        if (refresh || oldData.list == null) {
                            lobbyItems[0] = item
                        } else {
                            oldData.list?.addAll(item.list)
                        }
                    }
                }
            }

            // lastData stays null if onData never ran, for example after an error. That case
            // counts as empty, just like an empty list.
            override fun onFinish() {
                if (lastData.isNullOrEmpty()) {
                    view.setRefreshing(false)
                } else {
                    view.setRefreshing(true)
                    // After refresh the next page is 2, otherwise one more: page 3 becomes 4.
                    page = if (refresh) 2 else page + 1
                }
                // Items are shown only when getMode() is true and either no error occurred or slot
                // 0 still has entries. Otherwise a network error calls loadAll and an API error
                // calls cancelLoad, and an error-free run with getMode() false shows nothing.
                if (getMode() && (currentState == startState
                                || lobbyItems[0] != null && !lobbyItems[0]?.list.isNullOrEmpty())) {
                    showFiltered()
                } else {
                    when (currentState) {
                        netErrorState -> view.loadAll()
                        apiErrorState -> view.cancelLoad()
                    }
                }
                // Reset so the next request's outcome isn't judged by this one's error.
                currentState = startState
            }

            private fun showFiltered() {
                // Entries that are not ListEntity are kept. A ListEntity whose list is null or
                // empty is dropped, including an empty slot 0.
                val filtered = lobbyItems.filter { it !is ListEntity<*> || !it.list.isNullOrEmpty() }
                view.showItems(filtered)
            }

        }
        source.map(LobbyBeanMapper).subscribe(observer)
        disposables.add(observer.disposable)
    }

    /**
     * These TypeToken subclasses let Gson see the erased List<LobbyBean> element type. One is used
     * for the cache-then-network call and the other for the direct cache read.
     */
    class LobbyListToken : TypeToken<List<LobbyBean>>()
    class CachedLobbyListToken : TypeToken<List<LobbyBean>>()
}
