/*
 * Loads the combined KTV lobby, type -1, for a paged list view, keeping three Parcelable slots:
 * banner, language item and tab list. onResume starts one cached refresh guarded by requesting,
 * showContent refreshes without the direct cache read, and showError loads the current page
 * without clearing. A refresh with withCache first sends the stored "ktv_lobby" data straight to
 * the view, and the network request then fills the same slots. The network subscriber records
 * errors in state, and onFinish uses state and whether any list slot has rows to choose among
 * showing items, refresh(), retry() and load().
 */
package com.lorrenia.ktvlib.presenter

import android.os.Parcelable
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.App
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.contract.PagedListContract
import com.lorrenia.ktvlib.parcel.LobbyTabList
import com.lorrenia.ktvlib.lobby.LobbyBeanMapper
import com.lorrenia.quasato.general.bean.LabelKTVLanguageBean
import com.lorrenia.quasato.general.entity.BannerEntityList
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.ktv.bean.LobbyBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import io.reactivex.disposables.CompositeDisposable

class LobbyListPresenterImpl(view: PagedListContract.Presenter) : PagedListContract.View2 {

    private val lobbyView = view

    private val tag = javaClass.simpleName


    /**
     * Sent as the lobby type to getKtvLobby on every request of this presenter.
     */
    private val lobbyType = -1

    private val stateLoaded = 1

    private val stateLoading = 2

    private val stateEmpty = 3

    private val stateFailed = 4

    /**
     * idleState, stateNoData and stateError are the values state takes; the network subscriber
     * sets the last two, and onFinish puts state back to idle.
     */
    private val idleState = 0

    private val stateNoData = 1

    private val stateError = 2


    /**
     * Error outcome of the current network request, read once in onFinish.
     */
    protected var state = idleState

    private val httpClient by lazy { KtvHttpClient.instance }

    private val disposables = CompositeDisposable()

    /**
     * Set by onResume before loading and cleared only by showEmpty, so repeated onResume calls
     * start at most one load until showEmpty runs.
     */
    private var requesting = false

    private var page = 1

    /**
     * Fixed slot order used by index below: 0 banner, 1 language item, 2 tab list.
     */
    private val items = mutableListOf<Parcelable>(BannerEntityList(),
            LabelKTVLanguageBean(),
            LobbyTabList())

    override fun showContent() {
        loadLobbies(true)
    }

    override fun showEmpty() {
        requesting = false
    }

    /**
     * Requests the page currently stored in page, keeping existing slot contents.
     */
    override fun showError() {
        loadLobbies(false)
    }

    override fun onResume() {
        if (!requesting) {
            requesting = true
            loadLobbies(true, true)
        }
    }

    /**
     * Disposes both the cache-read and the network subscriptions; a CompositeDisposable that has
     * been disposed immediately disposes anything added to it later.
     */
    override fun onDestroy() {
        disposables.dispose()
    }

    /**
     * withCache only takes effect together with refresh; onResume is the only caller that passes
     * it.
     */
    private fun loadLobbies(refresh: Boolean, withCache: Boolean = false) {
        if (refresh) {
            page = 1
            items.filterIsInstance<ListEntity<*>>().forEach { it.list?.clear() }
        }
        // Updates the language item from resources and preferences before each request.
        if (items[1] is LabelKTVLanguageBean) {
            val ktvLanguageItem = items[1] as LabelKTVLanguageBean
            ktvLanguageItem.title = App.getString(R.string.party_language_change)
            ktvLanguageItem.language = AppPreferences.settingContentLanguageShowName
        }
        var source = httpClient.api.getKtvLobby(page, lobbyType)
                .compose(RxCache.passThroughTransformer<List<LobbyBean>>())
        if (refresh) {
            // Refreshes use the same "ktv_lobby" key for the cache-then-network transformer and
            // for the direct cache read below.
            source = source.compose(RxCache.cacheThenNetworkTransformer("ktv_lobby",
                    object : TypeToken<List<LobbyBean>>() {}.type))
            if (withCache) {
                // readCache may return null, in which case the safe-call chain skips the cache
                // pass and only the network request runs.
                RxCache.readCache("ktv_lobby", object : TypeToken<List<LobbyBean>>() {}.type)
                        ?.compose(RxCache.passThroughTransformer<List<LobbyBean>>())
                        ?.map(LobbyBeanMapper)
                        ?.subscribeWith(object : ApiSubscriber<List<ListEntity<*>>>() {

                            private var models: List<ListEntity<*>>? = null
                            override fun onData(model: List<ListEntity<*>>) {
                                models = model
                                model.forEach { m ->
                                    when (m) {
                                        is BannerEntityList -> {
                                            // 横幅
                                            items[0] = m
                                        }
                                        is LobbyTabList -> {
                                            // 标签
                                            items[2] = m
                                        }
                                    }
                                }
                                // Cached data is shown as soon as it is mapped, before the network
                                // result arrives; this subscriber's finish and error callbacks do
                                // nothing.
                                submitItems()
                            }

                            private fun submitItems() {
                                // 排除空列表
                                val viewItems = items.filterNot { it is ListEntity<*> && it.list.isNullOrEmpty() }
                                lobbyView.showItems(viewItems)
                            }

                            override fun onFinish() {
                            }

                            override fun onNetworkError() {
                            }

                            override fun showError(code: Int, msg: String?) {
                            }
                        })?.let { disposables.add(it.disposable) }
            }
        }
        // Network subscription; its disposable is kept so onDestroy can stop it.
        disposables.add(source.map(LobbyBeanMapper)
                .subscribeWith(object : ApiSubscriber<List<ListEntity<*>>>() {

                    private var models: List<ListEntity<*>>? = null
                    override fun onData(model: List<ListEntity<*>>) {
                        models = model
                        // Unlike BaseLobbyPresenter, the tab list in slot 2 is replaced outright
                        // even when paging, and types other than banner and tab list are ignored.
                        model.forEach { m ->
                            when (m) {
                                is BannerEntityList -> {
                                    // 横幅
                                    items[0] = m
                                }
                                is LobbyTabList -> {
                                    // 标签
                                    items[2] = m
                                }
                            }
                        }
                    }

                    private fun submitItems() {
                        // 排除空列表
                        val viewItems = items.filterNot { it is ListEntity<*> && it.list.isNullOrEmpty() }
                        lobbyView.showItems(viewItems)
                    }

                    // Same page rule as the base presenter: data on refresh sets page to 2, data
                    // on a paging load adds one, and no data keeps it.
                    override fun onFinish() {
                        // 有数据 则设置为刷新状态 更新 page
                        if (!models.isNullOrEmpty()) {
                            // 设置为刷新状态
                            lobbyView.setRefreshing(true)
                            if (refresh) {
                                page = 2
                            } else {
                                page++
                            }
                        } else {
                            lobbyView.setRefreshing(false)
                        }
                        // With getMode() true and no recorded error, an empty response calls
                        // refresh() on the view and a non-empty one shows the slots.
                        if (getMode() && state == idleState) {
                            if (models.isNullOrEmpty()) {
                                lobbyView.refresh()
                            } else {
                                submitItems()
                            }
                        } else {
                            // On error, or when getMode() is false, rows already in the slots are
                            // still shown, for example page 1 tabs kept after a failed page 2.
                            // Only when nothing is left to show does a network failure call
                            // retry() and an API error call load().
                            if (items.any { it is ListEntity<*> && !it.list.isNullOrEmpty() }) {
                                submitItems()
                            } else if (state == stateNoData) {
                                lobbyView.retry()
                            } else if (state == stateError) {
                                lobbyView.load()
                            }
                        }
                        // Reset so the next request's errors are judged on their own.
                        state = idleState
                    }

                    override fun showError(code: Int, msg: String?) {
                        Logger2.e(tag, "onApiError $code, $msg")
                        state = stateError
                    }

                    override fun onNetworkError() {
                        Logger2.e(tag, "onNetError")
                        state = stateNoData
                    }
                }).disposable)
    }
}
