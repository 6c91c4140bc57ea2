package com.lorrenia.voicex.presenter

import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.data.PartyPrefs
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import com.lorrenia.voicex.callback.BaseLocalMusicPresenter
import com.lorrenia.voicex.callback.LocalMusicView
import com.lorrenia.voicex.music.MusicPlayer
import com.lorrenia.voicex.music.MusicPlayer.Listener
import com.lorrenia.voicex.music.MusicPlayer.PlayMode
import com.lorrenia.voicex.music.MusicPlayer.PlayState
import com.lorrenia.voicex.music.MusicRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Presenter for the local music panel. It drives the shared MusicPlayer and maps the player's mode
 * and play state to drawable resources for the view.
 */
class LocalMusicPresenter : BaseLocalMusicPresenter() {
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
    private var musicList: List<LocalMusicBean>? = null
    override fun getViewClass(): Class<*> {
        return LocalMusicView::class.java
    }

    override fun attachView(view: LocalMusicView?) {
        super.attachView(view)
        // Player events are forwarded to the attached view. detachView clears this listener, so no
        // callback reaches the view after it is detached.
        MusicPlayer.setListener(object : Listener {

            override fun onDestroy() {
                view?.apply {
                    onLocalMusicEmpty()
                }
            }

            override fun onStateChanged(state: Short) {
                // Only state 1 shows the toast. Every other state is ignored.
                if (state == 1.toShort()) {
                    ToastUtils.showToast(R.string.voicex_music_not_exit)
                }
            }

            override fun onReset() {
                // Shows the last list passed to updateList again. Nothing happens if no list has
                // been shown yet.
                musicList?.also {
                    this@LocalMusicPresenter.view?.apply {
                        showLocalMusic(it)
                        onLocalMusicSelected(playPauseIcons[MusicPlayer.isPlaying()]!!)
                    }
                }
            }

            override fun onMusicChanged(newMusic: LocalMusicBean) {
                this@LocalMusicPresenter.view?.apply {
                    // Throws if getPlayMode returns a mode that has no entry in playModeIcons.
                    val mode = playModeIcons[MusicPlayer.getPlayMode()]!!
                    val pauseBtn = playPauseIcons[MusicPlayer.isPlaying()]!!
                    onLocalMusicPlaying(0, 0, newMusic, mode, pauseBtn)
                }
            }

            override fun onPlayEnded() {
                this@LocalMusicPresenter.view?.apply {
                    val localMusic = MusicPlayer.getCurrentMusic()
                    val mode = playModeIcons[MusicPlayer.getPlayMode()]!!
                    // Playback has ended, so the play icon is shown whatever isPlaying reports.
                    val pauseBtn = playPauseIcons[false]!!
                    onLocalMusicPlaying(0, 0, localMusic, mode, pauseBtn)
                }
            }
        })
        MusicPlayer.getCurrentMusic()?.let {
            // A stopped player is not shown as playing, even when a current track exists.
            if(MusicPlayer.getPlayState() != PlayState.PLAY_STOP) {
                this@LocalMusicPresenter.view?.apply {
                    val progress = MusicPlayer.getCurrentPosition()
                    val max = MusicPlayer.getDuration()
                    val mode = playModeIcons[MusicPlayer.getPlayMode()]!!
                    val pauseBtn = playPauseIcons[MusicPlayer.isPlaying()]!!
                    onLocalMusicPlaying(progress, max, it, mode, pauseBtn)
                }
            }
        }
        // Refresh the playback progress every 500 ms while playing
        addDisposable(Observable.interval(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val progress = MusicPlayer.getCurrentPosition()
            // Ticks where the position is 0 or playback is paused are skipped, so the view keeps
            // the last progress it showed.
            if (progress > 0 && MusicPlayer.isPlaying()) {
                this@LocalMusicPresenter.view?.apply {
                    onLocalMusicProgress(progress, MusicPlayer.getDuration())
                }
            }
        })
    }

    override fun setLocalMusicList(list: List<LocalMusicBean>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        // This is read before the merge runs. The current-track display is only refreshed when the
        // play list was empty before this add.
        val isEmpty = MusicPlayer.getPlayList().isEmpty()
        addDisposable(Observable.create(MergeMusicOnSubscribe(list)).compose(RxCache.passThroughTransformer()).subscribe {
            if (isEmpty) {
                view?.apply {
                    val localMusic = MusicPlayer.getCurrentMusic()
                    val mode = playModeIcons[MusicPlayer.getPlayMode()]!!
                    val pauseBtn = playPauseIcons[MusicPlayer.isPlaying()]!!
                    onLocalMusicPlaying(0, 0, localMusic, mode, pauseBtn)
                }
            }
            ToastUtils.showToast(R.string.voicex_music_add_successfully)
            updateList(it)
        })
        // Writes every item to the database. It completes without emitting anything, and any error
        // is dropped.
        Observable.create(SaveMusicListOnSubscribe(list)).compose(RxCache.passThroughTransformer()).subscribeIgnoringErrors()
    }


    override fun loadLocalMusic() {
        // The first load fills the player from the repository and shows the paused icon at
        // position 0.
        if (MusicPlayer.getPlayList().isEmpty()) {
            addDisposable(MusicRepository.getInstance().subscribe {
                MusicPlayer.setPlayList(it.toMutableList())
                updateList(MusicPlayer.getPlayList())
                view?.apply {
                    val localMusic = MusicPlayer.getCurrentMusic()
                    val mode = playModeIcons[MusicPlayer.getPlayMode()]!!
                    val pauseBtn = playPauseIcons[false]!!
                    onLocalMusicPlaying(0, 0, localMusic, mode, pauseBtn)
                }
            })
        } else {
            MusicPlayer.getPlayList()?.run {
                // Clears the marker left by an earlier search, so the full list shows no search
                // state.
                for (it in this) {
                    it.searchKey = ""
                }
            }
            updateList(MusicPlayer.getPlayList())
            view?.apply {
                val progress = MusicPlayer.getCurrentPosition()
                val max = MusicPlayer.getDuration()
                val currentMusic = MusicPlayer.getCurrentMusic()
                val mode = playModeIcons[MusicPlayer.getPlayMode()]!!
                val pauseBtn = playPauseIcons[MusicPlayer.isPlaying()]!!
                onLocalMusicPlaying(progress, max, currentMusic, mode, pauseBtn)
            }
        }
    }

    override fun addLocalMusic(musicData: LocalMusicBean) {
        addDisposable(Observable.create(SaveMusicOnSubscribe(musicData)).compose(RxCache.passThroughTransformer()).subscribe {
            updateList(it)
        })
    }

    override fun searchLocalMusic(key: String) {
        addDisposable(Observable.just(key).compose(RxCache.passThroughTransformer()).map(SearchMusicFunction(key)).subscribe{
            // isSearch is true, so an empty result is reported as a search with no matches.
            updateList(it.toMutableList(), true)
        })
    }

    override fun deleteLocalMusic(musicData: LocalMusicBean) {
        MusicPlayer.playMusic(musicData, removeMusic = true)
    }

    override fun getSelectedCount(): Int {
        // Moves the player to its next play mode and returns the icon for that mode.
        return playModeIcons[MusicPlayer.switchPlayMode()]!!
    }

    override fun getTotalCount(): Int {
        // Toggles playback first, so the returned icon matches the new state.
        MusicPlayer.togglePlayPause()
        return playPauseIcons[MusicPlayer.isPlaying()]!!
    }

    override fun selectLocalMusic(count: Int) {
        MusicPlayer.seekTo(count)
    }

    override fun removeLocalMusic(count: Int) {
        MusicPlayer.setVolume(count)
        // Saves the volume so it is kept as the room background volume.
        PartyPrefs.roomBackgroundVolume = count
    }

    // Shows the list, or the empty state when the list has no items
    private fun updateList(list: List<LocalMusicBean>?, isSearch: Boolean = false) {
        // Kept so that onReset can redisplay the same list.
        musicList = list
        if (musicList?.isEmpty() == true) {
            view?.apply {
                setLocalMusicLoading(isSearch)
            }
        } else {
            view?.apply {
                showLocalMusic(musicList!!)
            }
        }
    }

    override fun detachView(retainInstance: Boolean) {
        MusicPlayer.setListener(null)
        super.detachView(retainInstance)
    }
}
