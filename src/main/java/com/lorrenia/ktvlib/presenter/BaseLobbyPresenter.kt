/*
 * Loads a paged KTV lobby feed for one party type and keeps a fixed five-slot Parcelable list for
 * the view: banner, labels, language item, room list and friends-party list. A subclass calls
 * loadLobby, which tells the view a refresh started and resets paging on refresh. It then fetches
 * the page for the type, through a per-type cache on refresh, maps the beans and merges them into
 * the slots. When the request finishes, onFinish updates page and the view's refreshing flag, then
 * shows the non-empty slots or calls retry(). The error callbacks set noMoreData, which onFinish
 * reads and then clears.
 */
package com.lorrenia.ktvlib.presenter

import android.os.Parcelable
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.contract.PagingContract
import com.lorrenia.ktvlib.parcel.FriendsPartyList
import com.lorrenia.ktvlib.parcel.RoomBeanList
import com.lorrenia.ktvlib.lobby.LobbyBeanMapper
import com.lorrenia.quasato.general.bean.LabelKTVLanguageBean
import com.lorrenia.quasato.general.entity.BannerEntityList
import com.lorrenia.quasato.general.entity.LabelEntityCollection
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.ktv.bean.LobbyBean
import com.lorrenia.quasato.ktv.bean.LobbyPartyType
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import io.reactivex.disposables.CompositeDisposable

abstract class BaseLobbyPresenter(view: PagingContract.Presenter) : PagingContract.View2 {

    private val lobbyView = view

    /**
     * Log tag taken from the runtime class, so each subclass logs under its own name.
     */
    private val tag = javaClass.simpleName

    private val httpClient by lazy { KtvHttpClient.instance }

    private val disposables = CompositeDisposable()

    /**
     * 是否正在刷新（可能是分页刷新）
     */
    protected var refreshing = false

    /**
     * 上次请求是否出错
     */
    protected var noMoreData = false

    /**
     * 下次请求的页码
     */
    protected var page = 1

    /**
     * Cache keys for the refresh path, one per party type; a type missing from this map gives a
     * null key at the cacheThenNetworkTransformer call.
     */
    private val lobbyTags = hashMapOf(
            LobbyPartyType.QUERY_HOT.type to "ktv_hot_lobby",
            LobbyPartyType.QUERY_COLLAB.type to "ktv_collab_lobby",
            LobbyPartyType.QUERY_QUEUE.type to "ktv_queue_lobby",
            LobbyPartyType.QUERY_MULTI_GUEST.type to "ktv_multi_guest_lobby",
            LobbyPartyType.QUERY_FRIENDS.type to "ktv_friends_lobby")

    /**
     * Slot order is fixed and the index access below relies on it: 0 banner, 1 labels, 2 language
     * item, 3 room list, 4 friends-party list.
     */
    protected val entities = mutableListOf<Parcelable>(BannerEntityList(),
            LabelEntityCollection(),
            LabelKTVLanguageBean(),
            RoomBeanList(),
            FriendsPartyList())

    override fun stop() {
        disposables.clear()
    }

    protected fun loadLobby(refresh: Boolean, mLobbyPartyType: LobbyPartyType) {
        loadLobby(refresh, mLobbyPartyType.type)
    }

    /**
     * Starts one lobby request; refresh=true restarts at page 1 and goes through the cache,
     * refresh=false requests whatever page currently holds.
     */
    protected fun loadLobby(refresh: Boolean, lobbyType: Int) {
        // 开始刷新
        lobbyView.refresh()
        if (refresh) {
            page = 1
            // Empties every list-type slot in place so stale rows from earlier pages are not kept
            // on a refresh; slots whose list is null are skipped.
            entities.filterIsInstance<ListEntity<*>>().forEach { it.list?.clear() }
        }
        // Refreshes the language item's title and content-language name on every load, so it
        // reflects the setting at request time.
        if (entities[2] is LabelKTVLanguageBean) {
            val ktvLanguageItem = entities[2] as LabelKTVLanguageBean
            ktvLanguageItem.title = ResourceUtils.getString(R.string.party_language_change)
            ktvLanguageItem.language = AppPreferences.settingContentLanguageShowName
        }
        var source = httpClient.api.getKtvLobby(page, lobbyType)
                .compose(RxCache.passThroughTransformer<List<LobbyBean>>())
        // Only refreshes add the cache-then-network transformer keyed by lobbyTags; paging
        // requests skip it.
        if (refresh) {
            source = source.compose(RxCache.cacheThenNetworkTransformer(lobbyTags[lobbyType],
                    object : TypeToken<List<LobbyBean>>() {}.type))
        }
        source.map(LobbyBeanMapper)
                .subscribe(object : ApiSubscriber<List<ListEntity<*>>>() {

                    private var models: List<ListEntity<*>>? = null
                    override fun onData(model: List<ListEntity<*>>) {
                        models = model
                        // Mapped entities are routed into slots by runtime type, and any other
                        // type is ignored; banner and labels always replace their slot.
                        model.forEach { m ->
                            when (m) {
                                is BannerEntityList -> {
                                    // 横幅
                                    entities[0] = m
                                }
                                is LabelEntityCollection -> {
                                    // 标签
                                    entities[1] = m
                                }
                                // 房间列表
                                is RoomBeanList -> {
                                    val list = entities[3] as RoomBeanList
                                    // On refresh, or when the slot has no list yet, the new room
                                    // list replaces the slot; when paging, its rows are appended
                                    // to the existing list.
                                    if (refresh || list.list == null)
                                        entities[3] = m
                                    else
                                        list.list.addAll(m.list)
                                }
                                // 好友组队房间列表
                                is FriendsPartyList -> {
                                    val list = entities[4] as FriendsPartyList
                                    // Same replace-or-append rule as the room list, applied to
                                    // slot 4.
                                    if (refresh || list.list == null)
                                        entities[4] = m
                                    else
                                        list.list.addAll(m.list)
                                }
                            }
                        }
                    }

                    // Sends all slots to the view except list entities whose list is null or
                    // empty; non-list slots always pass through.
                    private fun submitItems() {
                        // 排除空列表
                        val items = entities.filterNot { it is ListEntity<*> && it.list.isNullOrEmpty() }
                        lobbyView.showItems(items)
                    }

                    // A non-empty result advances paging: a refresh sets page to 2, and a paging
                    // load moves it, for example, from 3 to 4; an empty result leaves page
                    // unchanged, so the same page is requested again.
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
                        // Items are shown only when getMode() is true and neither showError nor
                        // onNetworkError flagged this request; otherwise the view is asked to
                        // retry.
                        if (getMode() && !noMoreData) {
                            submitItems()
                        } else {
                            lobbyView.retry()
                        }
                        // Reset so the next request starts unflagged.
                        this@BaseLobbyPresenter.noMoreData = false
                    }

                    override fun showError(code: Int, msg: String?) {
                        this@BaseLobbyPresenter.noMoreData = true
                        Logger2.e(tag, "onApiError $code, $msg")
                    }

                    override fun onNetworkError() {
                        noMoreData = true
                        Logger2.e(tag, "onNetError")
                    }
                })
    }
}
