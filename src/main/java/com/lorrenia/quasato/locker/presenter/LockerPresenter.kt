/*
 * Drives a lock-screen view: it loads a wallpaper cover, then builds a mixed list of item models
 * from two sources picked by the constructor's type and pushes the growing list to the view after
 * every arrival. The shared list mModels is rebuilt by loadByType and patched by updatePlayer when
 * a PlayPair event arrives on the RxBus. Each source maps its failure to a private
 * PlaceholderItem, so one failing source never ends the merged stream. Call refresh first; it
 * starts the wallpaper load, the event subscriptions and the item load, in that order.
 */
package com.lorrenia.quasato.locker.presenter

import android.graphics.Bitmap
import android.util.Log
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.locker.LockerContract
import com.lorrenia.quasato.locker.LockerTypes
import com.lorrenia.quasato.locker.component.HeadedSongAdapter
import com.lorrenia.quasato.locker.component.KtvSuggestAdapter
import com.lorrenia.quasato.locker.component.PlayControlComponent
import com.lorrenia.quasato.locker.component.SongSuggestAdapter
import com.lorrenia.quasato.locker.component.SuggestItemAdapter
import com.lorrenia.quasato.locker.domain.repository.LockerKtvRepository
import com.lorrenia.quasato.locker.domain.repository.LockerLiveRepository
import com.lorrenia.quasato.locker.domain.repository.LockerMessageRepository
import com.lorrenia.quasato.locker.domain.repository.LockerSuggestRepository
import com.lorrenia.quasato.locker.suggest.LockSuggestRepositoryImpl
import com.lorrenia.quasato.locker.suggest.LockerKtvModel
import com.lorrenia.quasato.locker.suggest.LockerMessageModel
import com.lorrenia.quasato.locker.suggest.LockerSuggestModel
import com.lorrenia.quasato.locker.suggest.WallpaperLoader
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.event.PlayPair
import com.lorrenia.quasato.player.event.PlayerEvent
import com.lorrenia.quasato.player.playlist.PlayDataManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The type must match one of the four LockerTypes constants; any other value only logs an error
 * and leaves the list empty.
 */
class LockerPresenter(private val type: Int) :
    LockerContract.LockerPresenter() {

    override fun getViewClass(): Class<*> = LockerContract.LockerView::class.java

    private val wallpaperProvider: WallpaperLoader = WallpaperLoader()

    /**
     * Holds the current item load so that a new loadByType can cancel the old one before clearing
     * the shared list.
     */
    private var loadDisposable: Disposable? = null

    /**
     * The repositories are built only on first use, through the delegated properties declared near
     * the end of the class.
     */
    private val suggestRepositoryLazy = lazy {
        LockSuggestRepositoryImpl()
    }
    private val messageRepositoryLazy = lazy {
        LockerMessageModel()
    }
    private val liveRepositoryLazy = lazy {
        LockerSuggestModel()
    }
    private val ktvRepositoryLazy = lazy { LockerKtvModel() }

    private val modelsLazy = lazy { arrayListOf<Any>() }

    /**
     * Marks a source that failed or had nothing to show; the subscribers in loadByType drop it but
     * still redraw.
     */
    private class PlaceholderItem()


    override fun refresh() {
        Logger2.d(TAG, "start load")
        loadWallpaper()
        subscribeEvents()
        loadByType()
    }

    /**
     * The cover is delivered on the main thread; a failure is only logged and the view keeps
     * whatever cover it had.
     */
    private fun loadWallpaper() {
        wallpaperProvider.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .apply {
                    addDisposable(subscribe({
                        view?.showCover(it)
                    }, { Logger2.e("load wallpaper error") }))
                }
    }

    private fun loadByType() {
        // Disposing first stops items from a previous load being appended after the clear on the
        // next line.
        loadDisposable?.dispose()
        mModels.clear()
        // 加载这些内容一定是成功的
        when (type) {
            // Merge interleaves both sources, so the order of mModels follows arrival time, not
            // the order the sources are listed in.
            LockerTypes.typePlay -> {
                loadDisposable = Observable.merge(
                        playControlObservable(),
                        messageObservable())
                        .subscribe({
                            if (it !is PlaceholderItem) {
                                mModels.add(it)
                            }
                            // This runs once per emitted element, placeholders included, so the
                            // view is redrawn after every source answers even when it adds
                            // nothing.
                            view?.showItems(mModels)
                        }, { Log.e(TAG, "load play and message error", it) })
                        .apply { addDisposable(this) }
            }
            LockerTypes.typeKtv -> {
                loadDisposable = Observable.merge(
                        ktvObservable(),
                        messageObservable())
                        .subscribe({
                            if (it !is PlaceholderItem) {
                                mModels.add(it)
                            }
                            view?.showItems(mModels)
                        }, { Log.e(TAG, "load ktv and message error", it) })
                        .apply { addDisposable(this) }
            }
            LockerTypes.typeLive -> {
                loadDisposable = Observable.merge(
                        liveObservable(),
                        messageObservable())
                        .subscribe({
                            if (it !is PlaceholderItem) {
                                mModels.add(it)
                            }
                            view?.showItems(mModels)
                        }, { Log.e(TAG, "load live and message error", it) })
                        .apply { addDisposable(this) }
            }
            LockerTypes.typeRecommend -> {
                loadDisposable = Observable.merge(
                        messageObservable(),
                        suggestObservable()
                )
                        .subscribe({
                            if (it !is PlaceholderItem) {
                                mModels.add(it)
                            }
                            view?.showItems(mModels)
                        }, { Log.e(TAG, "load message and suggest error", it) })
                        .apply { addDisposable(this) }
            }
            else -> {
                Log.e(TAG, "error type")
            }
        }
    }

    /**
     * The PlayerEvent subscription does nothing with its events; only PlayPair events lead to an
     * update of the player row.
     */
    private fun subscribeEvents() {
        RxBus
                .getInstance()
                .toObservable(PlayerEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                }
                .apply { addDisposable(this) }

        RxBus.getInstance().toObservable(PlayPair::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updatePlayer()
                }
                .apply { addDisposable(this) }
    }

    /**
     * Nothing changes until the player reports prepared, so PlayPair events that arrive earlier
     * are ignored.
     */
    private fun updatePlayer() {
        val player = PlayerController.get()
        if (!player.isPrepared) {
            return
        }

        val index = findPlayControlIndex()
        // The type check below matters because findPlayControlIndex falls back to 0; if index 0
        // holds, say, a message model, nothing is changed or redrawn.
        mModels.getOrNullAt(index)?.let {
            PlayDataManager.getCurrentMedia()?.let { media ->
                if (it is PlayControlComponent.PlayControlModel) {
                    it.title = media.title
                    it.cover = media.coverUrl
                    it.author = media.author
                    it.playing = PlayerController.get().isPlaying
                    it.isAvailable = PlayDataManager.isAvailable()
                    // The index of the changed model is passed to the view so that it can refresh
                    // just that row.
                    view?.showCount(index)
                }
            }
        }
    }

    /**
     * Returns the first play-control model's position, or 0 when the list holds none (an empty
     * list also gives 0).
     */
    private fun findPlayControlIndex(): Int {
        mModels.forEachIndexed { index, any ->
            if (any is PlayControlComponent.PlayControlModel) return index
        }
        return 0
    }

    /**
     * Builds the model synchronously when subscribed, with no scheduler switch, from the current
     * media and the player's playing state.
     */
    private fun playControlObservable(): Observable<Any> =
            Observable
                    .create<Any> {
                        PlayDataManager.getCurrentMedia()?.let { media ->
                            val item = PlayControlComponent.PlayControlModel()
                            item.title = media.title
                            item.author = media.author
                            item.cover = media.coverUrl
                            item.playing = PlayerController.get().isPlaying
                            item.isAvailable = PlayDataManager.isAvailable()
                            it.onNext(item)
                            it.onComplete()
                        } ?: it.onError(Exception("no media src"))
                    }
                    .onErrorReturn { PlaceholderItem() }

    /**
     * The Single result is widened to Any and moved onto the io scheduler, with delivery on the
     * main thread; toObservable lets it be merged with the message stream.
     */
    private fun ktvObservable(): Observable<Any> =
            mLockerKtvRepository
                    .getLatest()
                    .flatMap { Single.just(it as Any) }
                    .onErrorReturn { PlaceholderItem() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .toObservable()

    /**
     * Same shape as ktvObservable, reading from the live repository instead.
     */
    private fun liveObservable(): Observable<Any> =
            mLockerLiveRepository
                    .getLatest()
                    .flatMap { Single.just(it as Any) }
                    .onErrorReturn { PlaceholderItem() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .toObservable()

    /**
     * The message repository already returns an Observable, so every element it emits becomes its
     * own list item, and an error ends the stream with one placeholder.
     */
    private fun messageObservable(): Observable<Any> =
            mLockerMessageRepository
                    .getLatest()
                    .flatMap { Observable.just(it as Any) }
                    .onErrorReturn { PlaceholderItem() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Converts the suggestion list into adapter models and then emits them one at a time, so the
     * view redraws once per model.
     */
    private fun suggestObservable(): Observable<Any> =
            mLockerSuggestRepository
                    .getSuggestions()
                    .toObservable()
                    .flatMap {
                        arrayListOf<Any>().apply {
                            it.forEachIndexed { index, lockerSuggest ->
                                mLockerSuggestRepository.markDismissed(lockerSuggest)
                                // Only the first song gets a header model; for kinds song, ktv,
                                // song the result is HeadedSongAdapter, KtvSuggestAdapter,
                                // SongSuggestAdapter. Kinds other than the four listed add
                                // nothing.
                                when (lockerSuggest.kind) {
                                    "song" ->
                                        if (none { m -> m is HeadedSongAdapter.Model }) {
                                            add(HeadedSongAdapter.Model(ResourceUtils.getString(R.string.locker_songs_item_head), lockerSuggest))
                                        } else {
                                            add(SongSuggestAdapter.Model(lockerSuggest))
                                        }
                                    "ktv" ->
                                        add(KtvSuggestAdapter.Model(ResourceUtils.getString(R.string.locker_ktv_item_head), lockerSuggest))
                                    "live" ->
                                        add(KtvSuggestAdapter.Model(ResourceUtils.getString(R.string.locker_live_item_head), lockerSuggest))
                                    "recording" ->
                                        add(SuggestItemAdapter.Model(ResourceUtils.getString(R.string.locker_recording_item_head), lockerSuggest))
                                }
                            }
                        }.let { Observable.just(it) }
                    }
                    .flatMap { Observable.fromIterable(it) }
                    .onErrorReturn { PlaceholderItem() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Declared after their first use; this is fine because each delegate creates its object only
     * when first read.
     */
    private val mLockerSuggestRepository: LockerSuggestRepository by suggestRepositoryLazy
    private val mLockerMessageRepository: LockerMessageRepository by messageRepositoryLazy
    private val mLockerLiveRepository: LockerLiveRepository by liveRepositoryLazy
    private val mLockerKtvRepository: LockerKtvRepository by ktvRepositoryLazy

    /**
     * This list is shared by loadByType, which appends and clears it, and updatePlayer, which
     * edits one model in place.
     */
    private val mModels: ArrayList<Any> by modelsLazy

    companion object {
        private val TAG = LockerPresenter::class.java.simpleName
    }

}
