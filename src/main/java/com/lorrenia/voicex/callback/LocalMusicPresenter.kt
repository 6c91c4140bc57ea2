package com.lorrenia.voicex.callback

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean

abstract class LocalMusicPresenter : BasePresenter<LocalMusicView>() {

    abstract fun setLocalMusicList(list: List<LocalMusicBean>)

    abstract fun addLocalMusic(newLocalMusic: LocalMusicBean)

    abstract fun searchLocalMusic(keyword: String)

    /**
     * Selection takes a position, removeLocalMusic takes an index, and deleteLocalMusic takes the
     * bean itself.
     */
    abstract fun selectLocalMusic(position: Int)

    abstract fun deleteLocalMusic(localMusic: LocalMusicBean)

    abstract fun removeLocalMusic(index: Int)

    abstract fun loadLocalMusic()

    abstract fun getSelectedCount(): Int

    abstract fun getTotalCount(): Int

}
