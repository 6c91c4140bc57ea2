/*
 * Decides when the floating player window appears and hands the actual adding to
 * FloatWindowListener. Construction subscribes to several RxBus events on the main thread and,
 * when the floating window is enabled but the playlist is empty, loads a music list from the API
 * that becomes the playlist. Showing is gated by the user preference and the player being playing
 * or idle, while a user stop or a disabled state closes the view through FloatViewManager. Every
 * subscription and the list request share one CompositeDisposable that release() disposes.
 */
package com.lorrenia.quasato.playmanager

import com.lorrenia.common.view.floatview.FloatViewManager
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.bean.MusicPlayListBean
import com.lorrenia.quasato.event.CommentEvent
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.event.PlayPair
import com.lorrenia.quasato.player.event.PlayRequestEvent
import com.lorrenia.quasato.player.event.PlaybackResult
import com.lorrenia.quasato.player.event.RecordingRef
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.playmanager.ui.floating.StateFlag
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class PlayerFloatManager(val floatManagerListener: FloatWindowListener) {
    interface FloatWindowListener {
        fun addPlayerFloatWindow()
    }

    companion object PlayerFloatManagerCompanion {

        fun isFloatEnabled(): Boolean {
            return UserPreferences.instance.isPlayerFloatingWindowDefaultOpen
        }

        /**
         * Removing the old sticky StateFlag before posting leaves only the newest state to replay,
         * so any later StateFlag subscriber, including this class's own, receives the current
         * value.
         */
        fun setFloatEnabled(enable: Boolean) {
            UserPreferences.instance.isPlayerFloatingWindowDefaultOpen = enable
            RxBus.getInstance().removeStickyEvent(StateFlag::class.java)
            RxBus.getInstance().postSticky(StateFlag(enable))
        }
    }

    private val httpClient: QuasatoApiClient
    /**
     * Created on the first addDisposable call and null until then.
     */
    private var disposables: CompositeDisposable? = null

    init {
        httpClient = QuasaToApplication.getApplicationComponent().api
        // Subscribing first means the list request started below joins the same composite.
        subscribeEvents()

        if (isFloatEnabled() && PlayDataManager.isEmpty()) {
            loadMusicList()
        }
    }

    fun release() {
        disposeSubscriptions()
    }

    private fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    private fun disposeSubscriptions() {
        disposables?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun subscribeEvents() {
        // PlayPair and RecordingRef events only re-run the show check.
        addDisposable(RxBus.getInstance().toObservable(PlayPair::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                showFloatWindowIfPlaying()
            })

        addDisposable(RxBus.getInstance().toObservable(RecordingRef::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                showFloatWindowIfPlaying()
            })

        addDisposable(RxBus.getInstance().toObservable(PlaybackResult::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A user stop closes the float view, while any other stop reason re-runs the show
                // check.
                if (it.reason == PlayerController.PlaybackStopReason.USER_STOP) {
                    FloatViewManager.closeViewFlow(false)
                } else {
                    showFloatWindowIfPlaying()
                }
            })

        addDisposable(RxBus.getInstance().toObservable(StateFlag::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.active) {
                    showFloatWindowIfPlaying()
                } else {
                    FloatViewManager.closeViewFlow(false)
                }
            })

        addDisposable(RxBus.getInstance().toObservable(CommentEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // With an empty playlist the window is added after a 300 ms delay while the list
                // loads, and playback toggles only once data arrives; otherwise the window is
                // added and playback toggled at once.
                if (PlayDataManager.isEmpty()) {
                    ThreadUtils.postDelayed(Runnable {
                        floatManagerListener.addPlayerFloatWindow()
                    }, 300)
                    loadMusicList(true)
                } else {
                    floatManagerListener.addPlayerFloatWindow()
                    togglePlayback()
                }
            })
    }

    /**
     * The default of false serves the preload from init, which fills the playlist without starting
     * playback.
     */
    private fun loadMusicList(togglePlaybackOnLoad: Boolean = false) {
        val subscriber = object : ApiSubscriber<MusicPlayListBean>() {
            // Network and API errors are ignored, so no list is set and no window is added from
            // this path.
            override fun onNetworkError() {
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
            }

            override fun onData(model: MusicPlayListBean) {
                // The whole result becomes the playlist under the "music_list" tag starting at
                // index 0, and the window is then added without checking isFloatEnabled.
                PlayDataManager.onPlayerListAdd(
                    PlayRequestEvent("music_list", 0), null, "music_list",
                    model.items)
                floatManagerListener.addPlayerFloatWindow()

                if (togglePlaybackOnLoad) {
                    togglePlayback()
                }
            }

            override fun onFinish() {
            }
        }

        // The subscriber's disposable is tracked so release() also cancels a request still in
        // flight.
        httpClient.api().musicPlayList.compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Nothing happens on an empty playlist; with no current media playback starts from index 0
     * with a "player_list" log config, a playing player is paused, and otherwise switchTrack is
     * called.
     */
    private fun togglePlayback() {
        if (PlayDataManager.getMediaCount() > 0) {
            if (PlayDataManager.getCurrentMedia() == null) {
                val config = PlayerConfig.createFromLogRecord(LogRecordBean("player_list", "", 0))
                PlayerFacade.playPlayerList(PlayDataManager.getMediaList(), 0, config, null)
            } else if (PlayerController.get().isPlaying) {
                PlayerController.get().pause()
            } else {
                PlayerController.get().switchTrack()
            }
        }
    }

    private fun showFloatWindowIfPlaying() {
        if (isFloatEnabled()) {
            // The window is added while playing or idle, and only if the user preference enables
            // the floating window.
            if (PlayerController.get().isPlaying || PlayerController.get().isIdle) {
                floatManagerListener.addPlayerFloatWindow()
            }
        }
    }
}
