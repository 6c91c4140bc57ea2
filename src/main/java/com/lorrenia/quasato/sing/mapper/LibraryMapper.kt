package com.lorrenia.quasato.sing.mapper

import com.lorrenia.quasato.sing.bean.LibraryBean
import com.lorrenia.quasato.sing.entity.RecordEntity
import com.lorrenia.quasato.sing.entity.SongEntity

/**
 * Turns a library section into the page of songs or recordings that the sing lists show.
 */
object LibraryMapper {

    fun toSongEntity(bean: LibraryBean): SongEntity = SongEntity().apply {
        list = bean.songs
        callback = bean.callback
    }

    fun toRecordEntity(bean: LibraryBean): RecordEntity = RecordEntity().apply {
        list = bean.recordings
        callback = bean.callback
    }
}
