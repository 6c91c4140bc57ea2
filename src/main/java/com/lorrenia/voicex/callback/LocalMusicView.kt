package com.lorrenia.voicex.callback

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean

interface LocalMusicView : MvpView {

    fun showLocalMusic(displayList: List<LocalMusicBean>)

    fun onLoadTimeout()

    fun showMusicEmpty(isSearchResult: Boolean)

    fun onPlayStateChanged(playState: Int)

    /**
     * Unlike onLocalMusicProgress, this also passes the playing item and the icons of the play
     * mode and the play state.
     */
    fun onLocalMusicPlaying(
        currentPosition: Long,
        duration: Long,
        playingMusic: LocalMusicBean?,
        playMode: Int,
        playState: Int
    )

    fun onLocalMusicProgress(currentPosition: Long, duration: Long)

}
