/*
 * Loads a room's album page by page into one list that the view shows, puts a selected photo at
 * the top and uploads it, and deletes photos on request. Paging follows a callback token returned
 * with each page: a refresh fetches by room id and replaces the list, and a follow-up fetch passes
 * the stored token and appends to it. Every request's disposable goes into one CompositeDisposable
 * that stop clears, so replies that arrive after stop are dropped. start loads only the first time
 * it is called on an instance.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.contract.UserAlbumContract
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.online.bean.PhotoSuccessBean
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class RoomAlbumPresenter(view: UserAlbumContract.Presenter,
                         private val roomBean: RoomBean) : UserAlbumContract.View2 {

    private val view: UserAlbumContract.Presenter
    private val tag = javaClass.simpleName
    /**
     * The client is obtained through ApiHolderInit on first use, not at construction.
     */
    private val httpClient by lazy(initializer = ApiHolderInit)
    private val disposables = CompositeDisposable()

    /**
     * The one list that fetches, uploads and deletes all change, and that the view is always
     * handed.
     */
    private val photos = ArrayList<UserAlbum.UserAlbumPhoto?>()
    /**
     * Token for the next page from the last reply; null or empty means there is no further page,
     * and a non-refresh fetch then makes no request.
     */
    private var callback: String? = null
    /**
     * Set on the first start, so starting again after stop does not reload; openAlbum still
     * reloads each time.
     */
    private var loaded = false

    init {
        this.view = view
    }

    override fun start() {
        if (!loaded) {
            loaded = true
            fetchAlbum(true)
        }
    }

    override fun stop() {
        disposables.clear()
    }

    override fun openAlbum() {
        fetchAlbum(true)
    }

    override fun clearSelection() {
        // Appends the next page using the stored token, or only clears the busy state when there
        // is no token.
        fetchAlbum(false)
    }

    override fun selectPhoto(album: UserAlbum.UserAlbumPhoto) {
        // The photo is shown at index 0 right away, before the upload starts, and stays in the
        // list even if the upload fails.
        photos.add(0, album)
        view.showPhotos(photos)
        // Fetch upload urls, upload the file, then report the upload to the server
        disposables.add(httpClient.api.getKtvRoomPhotoUploadUrls(roomBean.id)
                .compose(RxCache.passThroughTransformer())
                .flatMap(PhotoListFlattener)
                .flatMap(PhotoUploader(album))
                .flatMap(Function { p ->
                    httpClient.api.postKtvRoomPhotoSuccess(PhotoSuccessBean(roomBean.id, false, p.id))
                            .compose(RxCache.passThroughTransformer())
                            .flatMap({ Observable.just(p) }, true)
                }, true)
                .subscribe(Consumer { p ->
                    album.uploaded = true
                    // Each reported bean marks the same album photo as uploaded, then the view is
                    // redrawn from the shared list; any failure along the chain is only logged as
                    // a warning.
                    view.showPhotos(photos)
                }, Consumer { t -> Logger2.warn(tag, t.message) }))
    }

    override fun selectPhotos(vararg albums: UserAlbum.UserAlbumPhoto) {
        // All given photos are deleted with one request whose ids are joined with commas, e.g. ids
        // 3 and 7 become "3,7"; the local list changes only after that request succeeds.
        disposables.add(httpClient.api.delKtvRoomAlbum(roomBean.id, albums.map { it.photoId }.joinToString(","))
                .compose(RxCache.passThroughTransformer())
                .subscribe(Consumer {
                    // Removes every entry equal to one of the given photos, then redraws.
                    photos.removeAll(albums.asList())
                    view.showPhotos(photos)
                }, Consumer { t -> Logger2.debug(tag, t.message) }))
    }

    private fun fetchAlbum(refresh: Boolean) {
        // Without a stored token there is no next page, so a non-refresh call only clears the busy
        // state.
        if (!refresh && callback.isNullOrEmpty()) {
            view.setBusy(false)
            return
        }
        val observer = object : ApiSubscriber<UserAlbum>() {
            override fun onSuccess(model: UserAlbum) {
                // The list is cleared only when a reply arrives, so the old photos stay visible
                // while a refresh is pending.
                if (refresh) photos.clear()
                // The new token replaces the old one even when it is null, which ends paging.
                callback = model.callback
                photos.addAll(model.photos)
            }

            override fun onFinish() {
                // The view stays busy only while a token for a further page exists.
                view.setBusy(!callback.isNullOrEmpty())
                if (mode) view.showPhotos(photos)
                else view.showEmptyState()
            }

            override fun showError(errorCode: Int, message: String) {
                Logger2.debug(tag, "onApiError " + errorCode + ", " + message)
            }

            override fun onNetworkError() {
                Logger2.debug(tag, "onNetError")
            }
        }
        (if (refresh) httpClient.api.getKtvRoomAlbum(roomBean.id)
        else httpClient.api.getKtvRoomAlbum(callback))
                .compose(RxCache.passThroughTransformer())
                .subscribe(observer)
        // Registered so that stop can cancel a fetch that is still running.
        disposables.add(observer.disposable)
    }
}
