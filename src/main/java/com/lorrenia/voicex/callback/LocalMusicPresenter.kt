package com.lorrenia.voicex.callback

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean

abstract class LocalMusicPresenter : BasePresenter<LocalMusicView>() {

    abstract fun setLocalMusicList(list: List<LocalMusicBean>?)

    abstract fun deleteMusic(music: LocalMusicBean)

    abstract fun searchLocalMusic(keyword: String)

    /**
     * seekTo takes a position and setVolume a volume; playMusic and deleteMusic take the bean
     * itself. switchPlayMode and togglePlay return the icon of the new state.
     */
    abstract fun seekTo(position: Int)

    abstract fun playMusic(music: LocalMusicBean)

    abstract fun setVolume(volume: Int)

    abstract fun loadLocalMusic()

    abstract fun switchPlayMode(): Int

    abstract fun togglePlay(): Int

}
