/*
 * Callbacks the folder presenter drives: load start, the loaded folders, load end, and an empty
 * result.
 */
package com.lorrenia.voicex.callback

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.voicex.music.bean.MusicFolderBean

interface MusicFolderView : MvpView {
    fun onFolderLoadStart()

    fun showMusicFolders(musicFolders: List<MusicFolderBean>)

    fun onFolderLoadEnd()

    fun onFoldersEmpty()

}
