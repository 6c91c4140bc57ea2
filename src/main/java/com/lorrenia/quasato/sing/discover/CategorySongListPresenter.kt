/*
 * Loads one tag's songs and gives the view either rows or the empty state; each refresh starts a
 * new request whose subscription the presenter keeps, and error text always reaches the view as a
 * non-null string.
 */
package com.lorrenia.quasato.sing.discover

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.sing.adapter.SingCommonSongDelegate
import com.lorrenia.quasato.sing.bean.LibraryBean
import com.lorrenia.quasato.sing.contract.SongListPresenter

/**
 * The songs of a song category (a tag): the server's `/tag/ID/songs`, each as a
 * [SingCommonSongDelegate.Model] row.
 */
class CategorySongListPresenter(private val categoryId: String) : SongListPresenter() {

    override fun refresh() {
        val subscriber = object : ApiSubscriber<LibraryBean>() {
            override fun onData(bean: LibraryBean?) {
                val songs = bean?.songs.orEmpty()
                // Positions restart at 0 on every load, e.g. three songs get pos 0, 1 and 2; page
                // is not touched here.
                songs.forEachIndexed { index, song -> song.pos = index }
                if (songs.isEmpty()) view.showEmpty() else view.showData(songs.map { SingCommonSongDelegate.Model(it) })
            }

            override fun showError(errorCode: Int, error: String?) {
                // A missing message becomes an empty string.
                view.showError(errorCode, error ?: "")
            }

            override fun onNetworkError() {
                view.showNetworkError()
            }

            override fun onFinish() {
            }
        }
        QuasaToApplication.getApplicationComponent().httpClient().fetchSingSubpage("/tag/$categoryId/songs")
            .compose(RxCache.passThroughTransformer<LibraryBean>())
            .subscribe(subscriber)
        // Registers the request with the presenter, so its disposeAll can end it.
        addDisposable(subscriber.disposable)
    }
}
