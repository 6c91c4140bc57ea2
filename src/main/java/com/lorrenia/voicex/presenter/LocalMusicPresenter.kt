/*
 * Presents the local music screen by binding a LocalMusicView to the shared MusicPlayer state and
 * turning the player's mode and play/pause state into drawable resources for the view. attachView
 * installs a single MusicPlayer listener, pushes the current track unless playback is stopped, and
 * starts a 500 ms progress poll; detachView removes the listener. Loading, adding, deleting and
 * searching all end in updateList, which caches the shown list in musicList so onReset can redraw
 * it. Adding, deleting and searching run through helper ObservableOnSubscribe and Function classes
 * that mutate or read MusicPlayer.playList.
 */
package com.lorrenia.voicex.presenter

import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.data.PartyPrefs
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import com.lorrenia.voicex.callback.LocalMusicPresenter
import com.lorrenia.voicex.callback.LocalMusicView
import com.lorrenia.voicex.music.MusicPlayer
import com.lorrenia.voicex.music.MusicPlayer.Listener
import com.lorrenia.voicex.music.MusicPlayer.PlayMode
import com.lorrenia.voicex.music.MusicPlayer.PlayState
import com.lorrenia.voicex.music.MusicRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class LocalMusicPresenterImpl : LocalMusicPresenter() {
    // Icon shown for each play mode
    private val playModeIcons = mapOf(
            PlayMode.PLAY_MODE_NORMAL to R.drawable.ic_play_music_mode_list_loop,
            PlayMode.PLAY_MODE_RANDOM to R.drawable.ic_play_music_mode_random,
            PlayMode.PLAY_MODE_REPEAT to R.drawable.ic_play_music_mode_single_loop
    )
    // Play/pause button icon, keyed by whether music is playing
    private val playPauseIcons = mapOf(
            false to R.drawable.ic_play_music_btn,
            true to R.drawable.ic_play_music_pause_btn
    )
    /**
     * Last list handed to the view by updateList; onReset redraws from it and does nothing while
     * it is null.
     */
    private var musicList: List<LocalMusicBean>? = null
    override fun getViewClass(): Class<*> {
        return LocalMusicView::class.java
    }

    override fun attachView(view: LocalMusicView?) {
        super.attachView(view)
        // MusicPlayer holds one listener, so attaching replaces any listener set earlier;
        // detachView sets it back to null.
        MusicPlayer.listener = object : Listener {

            // Uses the view passed to attachView, not the presenter's current view, and reports
            // through onLoadTimeout.
            override fun onDestroy() {
                view?.apply {
                    onLoadTimeout()
                }
            }

            override fun onStateChanged(state: Short) {
                // Only a state of 1 shows the toast; every other value is ignored.
                if (state == 1.toShort()) {
                    ToastUtils.showToast(R.string.voicex_music_not_exit)
                }
            }

            override fun onReset() {
                musicList?.also {
                    this@LocalMusicPresenterImpl.view?.apply {
                        showLocalMusic(it)
                        // The play/pause icon is read from the player's live state, so the redraw
                        // matches current playback.
                        onPlayStateChanged(playPauseIcons[MusicPlayer.isPlaying()]!!)
                    }
                }
            }

            // A new track starts with progress and max at 0; the poll fills them in once the
            // position is positive.
            override fun onMusicChanged(newMusic: LocalMusicBean) {
                this@LocalMusicPresenterImpl.view?.apply {
                    val mode = playModeIcons[MusicPlayer.playMode]!!
                    val pauseBtn = playPauseIcons[MusicPlayer.isPlaying()]!!
                    onLocalMusicPlaying(0, 0, newMusic, mode, pauseBtn)
                }
            }

            override fun onPlayEnded() {
                this@LocalMusicPresenterImpl.view?.apply {
                    val localMusic = MusicPlayer.currentMusic
                    val mode = playModeIcons[MusicPlayer.playMode]!!
                    // Playback has ended, so the paused icon is used without asking the player.
                    val pauseBtn = playPauseIcons[false]!!
                    onLocalMusicPlaying(0, 0, localMusic, mode, pauseBtn)
                }
            }
        }
        // Restores the UI for a track that is already loaded unless the player is stopped, using
        // the live position and duration.
        MusicPlayer.currentMusic?.let {
            if(MusicPlayer.playState != PlayState.PLAY_STOP) {
                this@LocalMusicPresenterImpl.view?.apply {
                    val progress = MusicPlayer.currentPosition
                    val max = MusicPlayer.duration
                    val mode = playModeIcons[MusicPlayer.playMode]!!
                    val pauseBtn = playPauseIcons[MusicPlayer.isPlaying()]!!
                    onLocalMusicPlaying(progress, max, it, mode, pauseBtn)
                }
            }
        }
        // Refresh the playback progress every 500 ms while playing
        addDisposable(Observable.interval(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val progress = MusicPlayer.currentPosition
            // Ticks with position 0 or while paused are skipped, so the progress bar keeps its
            // last value.
            if (progress > 0 && MusicPlayer.isPlaying()) {
                this@LocalMusicPresenterImpl.view?.apply {
                    onLocalMusicProgress(progress, MusicPlayer.duration)
                }
            }
        })
    }

    override fun setLocalMusicList(list: List<LocalMusicBean>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        // Captured before the merge adds the new items, so only a batch added to an empty play
        // list triggers the onLocalMusicPlaying refresh.
        val isEmpty = MusicPlayer.playList.isEmpty()
        addDisposable(Observable.create(MergeMusicOnSubscribe(list)).compose(RxCache.passThroughTransformer()).subscribe {
            if (isEmpty) {
                view?.apply {
                    val localMusic = MusicPlayer.currentMusic
                    val mode = playModeIcons[MusicPlayer.playMode]!!
                    val pauseBtn = playPauseIcons[MusicPlayer.isPlaying()]!!
                    onLocalMusicPlaying(0, 0, localMusic, mode, pauseBtn)
                }
            }
            ToastUtils.showToast(R.string.voicex_music_add_successfully)
            updateList(it)
        })
        // Persisting runs as a separate stream that emits no items and is not registered through
        // addDisposable.
        Observable.create(SaveMusicListOnSubscribe(list)).compose(RxCache.passThroughTransformer()).subscribeIgnoringErrors()
    }


    override fun loadLocalMusic() {
        if (MusicPlayer.playList.isEmpty()) {
            addDisposable(MusicRepository.loadLocalMusic().subscribe {
                // The player gets a mutable copy, which MergeMusicOnSubscribe later appends to and
                // deletions remove from.
                MusicPlayer.playList = it.toMutableList()
                updateList(MusicPlayer.playList)
                view?.apply {
                    val localMusic = MusicPlayer.currentMusic
                    val mode = playModeIcons[MusicPlayer.playMode]!!
                    // Freshly loaded music is shown with the paused icon and zero progress.
                    val pauseBtn = playPauseIcons[false]!!
                    onLocalMusicPlaying(0, 0, localMusic, mode, pauseBtn)
                }
            })
        } else {
            // Resets each item's searchKey to an empty string before the full list is shown again.
            MusicPlayer.playList?.run {
                for (it in this) {
                    it.searchKey = ""
                }
            }
            updateList(MusicPlayer.playList)
            view?.apply {
                val progress = MusicPlayer.currentPosition
                val max = MusicPlayer.duration
                val currentMusic = MusicPlayer.currentMusic
                val mode = playModeIcons[MusicPlayer.playMode]!!
                val pauseBtn = playPauseIcons[MusicPlayer.isPlaying()]!!
                onLocalMusicPlaying(progress, max, currentMusic, mode, pauseBtn)
            }
        }
    }

    override fun deleteMusic(musicData: LocalMusicBean) {
        // The emitted list is the play list after the track has been removed.
        addDisposable(Observable.create(SaveMusicOnSubscribe(musicData)).compose(RxCache.passThroughTransformer()).subscribe {
            updateList(it)
        })
    }

    override fun searchLocalMusic(key: String) {
        // SearchMusicFunction filters with the key given to its constructor; the emitted key
        // itself is not read.
        addDisposable(Observable.just(key).compose(RxCache.passThroughTransformer()).map(SearchMusicFunction(key)).subscribe{
            updateList(it.toMutableList(), true)
        })
    }

    override fun playMusic(musicData: LocalMusicBean) {
        MusicPlayer.playMusic(musicData)
    }

    override fun switchPlayMode(): Int {
        // Returns the icon for the mode the player switched to; the !! throws if that mode has no
        // entry in playModeIcons.
        return playModeIcons[MusicPlayer.switchPlayMode()]!!
    }

    override fun togglePlay(): Int {
        MusicPlayer.togglePlayPause()
        // The icon reflects the state after toggling, e.g. playing then toggled gives
        // ic_play_music_btn.
        return playPauseIcons[MusicPlayer.isPlaying()]!!
    }

    override fun seekTo(count: Int) {
        MusicPlayer.seekTo(count)
    }

    override fun setVolume(count: Int) {
        MusicPlayer.setVolume(count)
        // The volume is also stored in PartyPrefs.roomBackgroundVolume.
        PartyPrefs.roomBackgroundVolume = count
    }

    // Shows the list, or the empty state when the list has no items
    private fun updateList(list: List<LocalMusicBean>?, isSearch: Boolean = false) {
        // Cached for onReset; isSearch is passed through to showMusicEmpty when the list is empty.
        musicList = list
        if (musicList?.isEmpty() == true) {
            view?.apply {
                showMusicEmpty(isSearch)
            }
        } else {
            view?.apply {
                showLocalMusic(musicList!!)
            }
        }
    }

    override fun detachView(retainInstance: Boolean) {
        // The listener is cleared before the base detach, so player callbacks stop reaching this
        // presenter.
        MusicPlayer.listener = null
        super.detachView(retainInstance)
    }
}
