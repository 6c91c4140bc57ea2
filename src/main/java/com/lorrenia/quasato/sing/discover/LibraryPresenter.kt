/*
 * Drives a LibraryView through one request at a time: two flags gate loadData, onData fills the
 * view in page order, and onFinish clears the in-flight flag and closes the loading state.
 */
package com.lorrenia.quasato.sing.discover

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.sing.adapter.SingSongComponent
import com.lorrenia.quasato.sing.bean.LibrarySingRes
import com.lorrenia.quasato.sing.contract.LibraryPresenterContract

/**
 * The song library home from the server's `/library/index/v2`: its labels, banner, first song
 * selection, feed tabs and the signed-in user's song count. A load is skipped while one is on its
 * way, and once loaded unless forced.
 */
class LibraryPresenter : LibraryPresenterContract() {
    private var loading = false
    private var loaded = false

    override fun loadData(force: Boolean) {
        // && binds first, so a call returns while loading, or when loaded and not forced; e.g.
        // loaded=true with force=true passes, while loading=true never does.
        if (loading || loaded && !force) return
        loading = true
        // The spinner covers only a first load; forced reloads of a page already shown do not
        // bring it up.
        if (!loaded) view?.setLoadingVisible(true)
        val subscriber = object : ApiSubscriber<LibrarySingRes>() {
            override fun onData(res: LibrarySingRes) {
                // Set only on data, so after an error a plain loadData tries again.
                loaded = true
                view?.showTopLabels(res.labels)
                view?.showBanner(res.banner)
                // Only the first selection reaches the view; with no selections, nothing is shown
                // for them.
                res.selections?.firstOrNull()?.let { selection ->
                    val songs = selection.songs.orEmpty().mapIndexed { index, song ->
                        SingSongComponent.Model(song, selection.pageSize, index, selection.selectionName)
                    }
                    view?.showSongSelection(songs, selection)
                }
                view?.showTrendTabs(res.tabs.orEmpty(), res.sortable)
                view?.showMySongCount(res.mySongCount)
                view?.showContent()
            }

            override fun showError(errorCode: Int, error: String?) {
                view?.showLoadError(errorCode, error ?: "")
            }

            override fun onNetworkError() {
                view?.showNetworkError()
            }

            override fun onFinish() {
                // Cleared here so later calls pass the guard.
                loading = false
                view?.setLoadingVisible(false)
                view?.onLoadComplete()
            }
        }
        QuasaToApplication.getApplicationComponent().httpClient().fetchLibrarySingV2()
            .compose(RxCache.passThroughTransformer<LibrarySingRes>())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun release() {
        disposeAll()
    }
}
