/*
 * Holds process-wide, nullable music selection lists in a singleton; clearAll nulls the recent and
 * selected lists but leaves localMusics as it was.
 */
package com.lorrenia.voicex.cache

import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import com.lorrenia.voicex.music.bean.MusicSelectBean

object MusicSelectCache {
    var recentMusics: ArrayList<MusicSelectBean>? = null

    var selectedMusics: ArrayList<MusicSelectBean>? = null

    var localMusics: ArrayList<LocalMusicBean>? = null

    fun clearAll(){
        recentMusics = null
        selectedMusics = null
    }
}
