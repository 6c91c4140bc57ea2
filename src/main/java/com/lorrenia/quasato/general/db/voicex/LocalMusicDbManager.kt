/*
 * Saves, deletes and lists local music rows in GeneralDatabase. A LocalMusicBean is copied into a
 * LocalMusicDBModel on save, and rows are matched by path on delete.
 */
package com.lorrenia.quasato.general.db.voicex

import com.raizlabs.android.dbflow.sql.language.SQLite
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import io.reactivex.Observable

object LocalMusicDbManager {

    fun saveLocalMusic(bean: LocalMusicBean?) {
        bean?.run {
            // save() inserts the row, or updates it when the path already exists; a null bean is
            // ignored.
            LocalMusicDBModel(musicPath, musicTitle, musicDuration, musicArtist, size, addTime).save()
        }
    }

    fun deleteLocalMusic(musicBean: LocalMusicBean) {
        SQLite.delete()
            .from(LocalMusicDBModel::class.java)
            .where(LocalMusicDBModel_Table.path.eq(musicBean.musicPath))
            .execute()
    }

    fun queryLocalMusic(): Observable<List<LocalMusicDBModel>> =
        Observable.create { observer ->
            if (!observer.isDisposed) {
                // Reads every row, then emits only those whose file still exists on disk; rows for
                // missing files stay in the table.
                val list = SQLite.select()
                    .from(LocalMusicDBModel::class.java)
                    .queryList()
                // 只保留文件仍然存在的本地音乐
                observer.onNext(list.filter { FileUtils.isFileExists(it.path) })
            }
        }
}
