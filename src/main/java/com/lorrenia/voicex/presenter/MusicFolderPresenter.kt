/*
 * Builds the list of local music folders for the picker and tracks the selected songs in each.
 * loadMusicFolders groups the repository's songs by parent path with SongFolderMapper, turns the
 * groups into a list with FolderListMapper, and stores that list in folders. handleFolderIntent
 * puts songs held in MusicSelectCache back into their folder, and getSelectedMusic gathers the
 * selections from every folder. Both of those calls need a completed load first.
 */
package com.lorrenia.voicex.presenter

import android.content.Intent
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import com.lorrenia.voicex.callback.MusicFolderPresenter
import com.lorrenia.voicex.callback.MusicFolderView
import com.lorrenia.voicex.cache.MusicSelectCache
import com.lorrenia.voicex.music.MusicPlayer
import com.lorrenia.voicex.music.MusicRepository
import com.lorrenia.voicex.music.bean.MusicFolderBean
import com.lorrenia.voicex.music.bean.MusicSelectBean
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * folder 文件夹列表
 */
class MusicFolderPresenterImpl: MusicFolderPresenter() {

    /**
     * Stays null until the first load emits; before then handleFolderIntent returns early and
     * getSelectedMusic returns null.
     */
    private var folders: List<MusicFolderBean>? = null
    override fun getViewClass(): Class<*> {
        return MusicFolderView::class.java
    }

    override fun handleFolderIntent(intent: Intent?) {
        // 将已选择歌曲放回所属文件夹
        if (folders == null || MusicSelectCache.recentMusics == null) return
        val selectedFolders = folders
        // The cached list is copied and the cache cleared, so each cached selection is restored at
        // most once.
        val selectSongs = MusicSelectCache.recentMusics?.clone() as ArrayList<MusicSelectBean>? ?: ArrayList()
        MusicSelectCache.recentMusics = null

        if (selectedFolders != null) {
            var selectFolder: MusicFolderBean? = null
            // Only the first song's parent path picks the folder. For example, if the first song
            // is from /a, songs from /a and /b all go to folder /a. With no match, nothing is
            // assigned.
            for (folder in selectedFolders) {
                if (folder.folderPath == selectSongs.firstOrNull()?.musicBean?.musicParentPath) {
                    selectFolder = folder
                    break
                }
            }
            selectFolder?.selectSongs = selectSongs
        }
        folders?.let { view?.showMusicFolders(it) }
    }

    override fun getSelectedMusic(): ArrayList<LocalMusicBean>? {
        // Returns null before loading. Otherwise it returns every folder's selected songs in
        // folder order, skipping entries with no musicBean.
        val folders = folders ?: return null
        val result = ArrayList<LocalMusicBean>()
        for (folder in folders) {
            folder.selectSongs?.forEach {
                it.musicBean?.let { it1 -> result.add(it1) }
            }
        }
        return result

    }

    override fun loadMusicFolders() {
        view?.onFolderLoadStart()
        // Errors report no folders and end the load. onFolderLoadEnd also runs from the
        // completion callback.
        addDisposable(MusicRepository.loadMusicSelectList().map(SongFolderMapper()).map(FolderListMapper()).subscribe({ items ->
            folders = items
            if (folders?.isEmpty() == true) {
                view?.onFoldersEmpty()
            } else {
                folders?.let { view?.showMusicFolders(it) }
            }
        }, Consumer<Throwable> {
            view?.onFoldersEmpty()
            view?.onFolderLoadEnd()
        }) {
            view?.onFolderLoadEnd()
        })
    }


    private class SongFolderMapper : Function<List<MusicSelectBean>, Map<String, MusicFolderBean>> {
        override fun apply(musicFiles: List<MusicSelectBean>): Map<String, MusicFolderBean> {

            // mutableMapOf keeps insertion order, so folders appear in the order their first song
            // arrives.
            val folders = mutableMapOf<String, MusicFolderBean>()
            //对选择文件进行分组
            musicFiles.forEach { song ->
                // 已存在播放列表
                song.isRepeatAdd =
                    MusicPlayer.playList.find { it.musicPath == song.musicBean?.musicPath } != null
                //默认置空选中
                song.isSelect = false
                // All songs without a parent path share one group.
                val key = song.musicBean?.musicParentPath ?: ""
                val existBean = folders[key]
                if (existBean != null) {
                    existBean.childSongs?.add(song)
                } else {
                    val folderBean = MusicFolderBean()
                    folderBean.folderPath = key
                    folderBean.childSongs = arrayListOf(song)
                    folders.put(key, folderBean)
                }
            }
            return folders
        }
    }

    private class FolderListMapper : Function<Map<String, MusicFolderBean>, List<MusicFolderBean>> {
        override fun apply(musicFiles: Map<String, MusicFolderBean>): List<MusicFolderBean> {
            val folders = mutableListOf<MusicFolderBean>()
            musicFiles.entries.forEach { entry ->
                folders.add(entry.value)
            }
            return folders
        }
    }


    companion object
}
