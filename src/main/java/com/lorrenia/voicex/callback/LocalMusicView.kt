package com.lorrenia.voicex.callback

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean

interface LocalMusicView : MvpView {

    fun showLocalMusic(displayList: MutableList<LocalMusicBean>)

    fun onLocalMusicEmpty()

    fun setLocalMusicLoading(isLoading: Boolean)

    fun onLocalMusicSelected(selectedCount: Int)

    /**
     * Unlike onLocalMusicProgress, this also passes the playing item and the total and selected
     * counts.
     */
    fun onLocalMusicPlaying(
        currentPosition: Long,
        duration: Long,
        playingMusic: LocalMusicBean,
        totalCount: Int,
        selectCount: Int
    )

    fun onLocalMusicProgress(currentPosition: Long, duration: Long)

}
