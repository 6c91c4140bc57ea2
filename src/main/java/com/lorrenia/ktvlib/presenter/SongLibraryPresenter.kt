/*
 * Loads a room's jukebox song list page by page and deletes selected songs, pushing results to a
 * SongContract.Presenter. loadSongs(true) fetches the first page, cache then network under a key
 * built from the room id, and replaces songs. loadSongs(false) appends the page named by cursor,
 * which each success overwrites. Every request's disposable goes into disposables, which stop
 * clears.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.contract.SongContract
import com.lorrenia.quasato.general.bean.RoomEditSongBean
import com.lorrenia.quasato.general.bean.SongBean
import com.lorrenia.quasato.general.bean.SongList
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient

class SongLibraryPresenter(
        private val view: SongContract.Presenter,
        private val roomBean: RoomBean
) : SongContract.View2 {
    private val tag: String = SongLibraryPresenter::class.java.simpleName
    private val httpClient: KtvHttpClient by lazy { KtvHttpClient.instance }
    private val disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()
    private val songs: ArrayList<SongBean> = ArrayList<SongBean>()
    /**
     * Paging token taken from the last page's callback field; when it is null or empty, no further
     * page is requested.
     */
    private var cursor: String? = null

    override fun start() {
        loadSongs(true)
    }

    override fun stop() {
        disposables.clear()
    }

    /**
     * Reloads from the first page rather than only emptying songs locally.
     */
    override fun clearSongs() {
        loadSongs(true)
    }

    override fun onSubmit() {
        loadSongs(false)
    }

    override fun showSelected(datas: Set<SongBean>) {
        // An empty selection sends no request.
        if (datas.isEmpty())
            return

        val ids = datas.mapTo(ArrayList<String>(datas.size)) { it.id }
        val editSongBean = RoomEditSongBean(roomBean.id, ids)
        // On success the list is reloaded from page one and the view refreshed, while a failure is
        // only logged.
        disposables.add(httpClient.api.deleteRoomSongs(editSongBean)
                .compose(RxCache.passThroughTransformer())
                .subscribe(io.reactivex.functions.Consumer {
                    loadSongs(true)
                    view.refresh()
                }, io.reactivex.functions.Consumer { th -> Logger2.d(tag, th.message) }))
    }

    private fun loadSongs(update: Boolean) {
        val subscriber = object : ApiSubscriber<SongList>() {
            override fun onSuccess(model: SongList) {
                // A first-page load replaces the list, so if the cache-then-network chain emits
                // more than once, each emission replaces the songs rather than duplicating them;
                // paging appends.
                if (update) songs.clear()
                songs.addAll(model.song_list)
                cursor = model.callback
            }

            override fun onFinish() {
                view.onLoadFinished(false)
                // When mode is set, an empty list leads to showLoading and a non-empty one to
                // showSongs; otherwise the loading view is only hidden.
                if (mode) {
                    if (songs.isEmpty()) {
                        view.showLoading()
                    } else {
                        view.showSongs(songs)
                    }
                } else {
                    view.hideLoading()
                }
                Logger2.log(tag, "onFinish")
            }

            override fun showError(code: Int, msg: String) {
                Logger2.log(tag, "onApiError $code, $msg")
            }

            override fun onNetworkError() {
                Logger2.log(tag, "onNetError")
            }

        }
        // Paging further needs the cursor returned by the previous page
        if (!update && cursor.isNullOrEmpty()) {
            view.onLoadFinished(false)
            return
        }

        if (update) {
            httpClient.api.ktvJukeboxSongLibrary(roomBean.id, 0, 0)
                    .compose(RxCache.passThroughTransformer())
                    .compose(RxCache.cacheThenNetworkTransformer("ktv_jukebox_${roomBean.id}", object : com.google.gson.reflect.TypeToken<SongList>() {}.type))
                    .subscribe(subscriber)
        } else {
            httpClient.api.ktvJukeboxSongLibraryMore(cursor)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber)
        }

        // Read after subscribe so that stop can clear the running request, and a null disposable
        // is skipped.
        subscriber.disposable?.let { disposables.add(it) }
    }
}
