/*
 * Maps a search key to the play-list tracks whose title or artist contains it, tagging each
 * returned track with the key in searchKey.
 */
package com.lorrenia.voicex.presenter

import android.text.TextUtils
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import com.lorrenia.voicex.music.MusicPlayer
import io.reactivex.functions.Function

internal class SearchMusicFunction(private val key: String) : Function<String, List<LocalMusicBean>> {
    /**
     * The mapped argument is not read; the constructor's key decides the result.
     */
    override fun apply(it: String): List<LocalMusicBean> {
        var list: List<LocalMusicBean>
        // An empty key returns the full play list and sets every searchKey to null.
        if (TextUtils.isEmpty(key)) {
            list = MusicPlayer.playList
            list?.run {
                for (localMusicBean in list) {
                    localMusicBean.searchKey = null
                }
            }
        } else {
            // Case-insensitive match on title or artist, and a track with both null never matches;
            // e.g. key "ab" keeps titles "Cabin" and "ABBA".
            list = MusicPlayer.playList.filter { item ->
                if (item.musicTitle?.contains(key, true) == true || item.musicArtist?.contains(key, true) == true)
                    true
                else
                    false
            }
            // Only matches get the key; tracks filtered out keep whatever searchKey they had.
            for (localMusicBean in list) {
                localMusicBean.searchKey = key
            }
        }

        return list
    }
}
