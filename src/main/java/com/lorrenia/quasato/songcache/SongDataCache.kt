/*
 * Stores downloaded song responses as JSON rows keyed by mvId, and manages the instrumental,
 * vocal, lyric and MIDI files those responses point to. saveSongData and getSongData write and
 * read rows, isSongCached checks that key files still exist, and getCacheSize, clearCache and
 * trimCache measure or free space. Files used as the source path of an uncomposed recording are
 * protected. listCacheFiles filters them out of the cache directory listing, and trimCache keeps
 * songs whose instrumental path matches one. Each protection check reloads the uncomposed
 * recordings and parses every recording's params JSON into a RecordEntry.
 */
package com.lorrenia.quasato.songcache

import com.google.gson.JsonSyntaxException
import com.quasato.app.model.GetUserSongResponse
import com.lorrenia.framework.App
import com.lorrenia.framework.database.DaoProvider
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.LogUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.SongDataEntity
import com.lorrenia.quasato.SongDataEntityDao
import com.lorrenia.quasato.audio.parms.RecordEntry
import com.lorrenia.quasato.general.manager.RecordingDbManager
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.quasato.utils.FilePathUtils
import java.io.File
import java.io.FileFilter

object SongDataCache {

    /**
     * Null input returns false without touching the database; otherwise it returns true when the
     * insert reports a positive row id.
     */
    fun saveSongData(mvId: String?, response: GetUserSongResponse?): Boolean {
        if (mvId == null || response == null) return false
        val songDataEntity = SongDataEntity()
        songDataEntity.setMvId(mvId)
        songDataEntity.setTime(System.currentTimeMillis())
        songDataEntity.setData(response.toJsonString())
        val rid: Long = DaoProvider.instance.getSongDataDao().insert(songDataEntity)
        return rid > 0
    }

    fun getSongData(mvId: String?): GetUserSongResponse? {
        if (mvId != null) {
            val dao: SongDataEntityDao = DaoProvider.instance.getSongDataDao()
            val list: MutableList<SongDataEntity>? = dao.queryBuilder().where(SongDataEntityDao.Properties.MvId.eq(mvId)).list()
            if (list != null && list.size > 0) {
                return GetUserSongResponse.fromJsonString(list[0].getData())
            }
        }
        return null
    }

    /**
     * Only the instrumental and lyric files are checked, so missing vocal or MIDI files still
     * count as cached.
     */
    fun isSongCached(mvId: String?): Boolean {
        val response: GetUserSongResponse? = getSongData(mvId)
        if (response != null) {
            if (!FileUtils.isExists(response.getInstrumentalPath(App.INSTANCE))) return false
            if (!FileUtils.isExists(response.getLyricPath(App.INSTANCE))) return false
        } else {
            return false
        }
        return true
    }

    /**
     * Sums only the top-level entries from listCacheFiles, so files used by uncomposed recordings
     * are left out, and a missing directory gives 0.
     */
    fun getCacheSize(): Long {
        var size: Long = 0
        val files: Array<File>? = listCacheFiles()
        if (files != null) {
            for (file in files) {
                size += file.length()
            }
        }
        return size
    }

    fun clearCache() {
        // Every row is deleted, even those whose files are kept below because a recording still
        // uses them.
        DaoProvider.instance.getSongDataDao().deleteAll()
        val files: Array<File>? = listCacheFiles()
        if (files != null) {
            for (file in files) {
                FileUtils.deleteFile(file)
            }
        }
    }

    fun trimCache() {
        var currentSize: Long = getSongDataTotalSize()
        LogUtils.debug("SongDataCache", " currentSize:  $currentSize max 104857600")
        // 缓存超过 100MB 时清理，未合成作品仍在使用的文件不删除
        if (currentSize > 104857600L) {
            // Rows are visited oldest first by their saved time.
            val songDataEntityIter: Iterator<SongDataEntity> = DaoProvider.instance.getSongDataDao().queryBuilder().orderAsc(SongDataEntityDao.Properties.Time).list().iterator()
            val recordings: List<Recording> = RecordingDbManager.getInstance().uncomposedRecordings
            val hasRecordings: Boolean = !CollectionUtils.isEmpty(recordings)
            while (currentSize > 104857600L && songDataEntityIter.hasNext()) {
                val dbItem: SongDataEntity = songDataEntityIter.next()
                val response: GetUserSongResponse? = GetUserSongResponse.fromJsonString(dbItem.getData())
                val size: Long = getSongFilesSize(response)
                if (!(hasRecordings && isUsedByRecordings(response, recordings))) {
                    deleteSongFiles(response)
                    currentSize -= size
                }
                DaoProvider.instance.getSongDataDao().delete(dbItem)
            }
        }
    }

    // 没有未合成作品时返回缓存目录下的全部文件
    private fun listCacheFiles(): Array<File>? {
        val recordings: List<Recording> = RecordingDbManager.getInstance().uncomposedRecordings
        return if (CollectionUtils.isEmpty(recordings)) {
            // With no uncomposed recordings, every entry in the directory is returned without
            // parsing any params.
            File(FilePathUtils.getSongCacheDir(App.INSTANCE)).listFiles()
        } else File(FilePathUtils.getSongCacheDir(App.INSTANCE)).listFiles(FileFilter { file -> isNotUsedByRecordings(recordings, file.absolutePath) })
    }

    /**
     * Returns true when there are no recordings or the path is null or empty; recordings with null
     * or unparseable params never count as using a path.
     */
    private fun isNotUsedByRecordings(recordings: List<Recording>, path: String?): Boolean {
        return CollectionUtils.isEmpty(recordings) || path.isNullOrEmpty() || !recordings.any { entity: Recording ->
            entity.recordParams?.let { parseRecordEntry(it) }?.sourceParam?.path == path
        }
    }

    /**
     * Malformed JSON yields null; exceptions other than JsonSyntaxException still propagate.
     */
    private fun parseRecordEntry(param: String): RecordEntry? {
        var value: RecordEntry? = null
        try {
            value = GsonUtils.getInstance().fromJson(param, RecordEntry::class.java)
        } catch (e: JsonSyntaxException) {
        }
        return value
    }

    /**
     * Only the instrumental path is compared, so a recording using a vocal or lyric file does not
     * protect the song.
     */
    private fun isUsedByRecordings(response: GetUserSongResponse?, recordings: List<Recording>): Boolean {
        if (response != null) {
            val path: String? = response.getInstrumentalPath(App.INSTANCE)
            if (path.isNullOrEmpty()) {
                return false
            } else {
                for (r in recordings) {
                    val param: String? = r.recordParams
                    val entry: RecordEntry? = if (param != null) parseRecordEntry(param) else null
                    val entryPath: String? = entry?.sourceParam?.path
                    if (entryPath == path) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Any failure, such as bad JSON in a row, makes the total 0, which stops trimCache from
     * trimming.
     */
    private fun getSongDataTotalSize(): Long {
        var totalSize: Long = 0
        try {
            val songEntityIter = DaoProvider.instance.getSongDataDao().queryBuilder().listIterator()
            while (songEntityIter.hasNext()) {
                val dbItem = songEntityIter.next()
                val response = GetUserSongResponse.fromJsonString(dbItem.getData())
                totalSize += getSongFilesSize(response)
            }
        } catch (e: Exception) {
            Logger.error("getSongDataTotalSize error", e)
            return 0
        }
        return totalSize
    }

    private fun getSongFilesSize(response: GetUserSongResponse?): Long {
        var size: Long = 0
        if (response != null) {
            // Sums all eight derived paths, the same set that deleteSongFiles removes, so the
            // amount subtracted in trimCache matches what is deleted.
            size += FileUtils.getFileSize(response.getInstrumentalPath(App.INSTANCE)) + FileUtils.getFileSize(response.getInstrumentalDecodePath(App.INSTANCE)) + FileUtils.getFileSize(response.getInstrumentalResamplePath(App.INSTANCE)) + FileUtils.getFileSize(response.getVocalPath(App.INSTANCE)) + FileUtils.getFileSize(response.getVocalResamplePath(App.INSTANCE)) + FileUtils.getFileSize(response.getVocalDecodePath(App.INSTANCE)) + FileUtils.getFileSize(response.getLyricPath(App.INSTANCE)) + FileUtils.getFileSize(response.getMidiPath(App.INSTANCE))
        }
        return size
    }

    private fun deleteSongFiles(response: GetUserSongResponse?) {
        if (response != null) {
            // Each path getter is called twice, once for the null check and once for the delete.
            if (response.getInstrumentalPath(App.INSTANCE) != null) FileUtils.deletePath(response.getInstrumentalPath(App.INSTANCE))
            if (response.getInstrumentalDecodePath(App.INSTANCE) != null) FileUtils.deletePath(response.getInstrumentalDecodePath(App.INSTANCE))
            if (response.getInstrumentalResamplePath(App.INSTANCE) != null) FileUtils.deletePath(response.getInstrumentalResamplePath(App.INSTANCE))
            if (response.getVocalPath(App.INSTANCE) != null) FileUtils.deletePath(response.getVocalPath(App.INSTANCE))
            if (response.getVocalDecodePath(App.INSTANCE) != null) FileUtils.deletePath(response.getVocalDecodePath(App.INSTANCE))
            if (response.getVocalResamplePath(App.INSTANCE) != null) FileUtils.deletePath(response.getVocalResamplePath(App.INSTANCE))
            if (response.getLyricPath(App.INSTANCE) != null) FileUtils.deletePath(response.getLyricPath(App.INSTANCE))
            if (response.getMidiPath(App.INSTANCE) != null) FileUtils.deletePath(response.getMidiPath(App.INSTANCE))
        }
    }
}
