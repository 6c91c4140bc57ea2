/*
 * Keeps one song queue per room for the current user, restored from and saved to a cache keyed by
 * user id and room type. Songs are downloaded one at a time: ids wait in a FIFO queue,
 * downloadNext takes the next one, and DownloadObserver records progress and the finished
 * response, then starts the next download. A song counts as playable once its progress reaches
 * 100, and playNext picks among playable songs by play mode. A single RoomSongListener hears about
 * song changes and fetches, while any number of SongPositionListeners receive download progress.
 * Call enterRoom before use; release drops the queue, downloads and position listeners.
 */
package com.lorrenia.quasato.online.effects

import android.text.TextUtils
import com.quasato.app.model.GetUserSongResponse
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.quasato.general.bean.ArtistSongs
import com.lorrenia.quasato.general.bean.SearchSong
import com.lorrenia.quasato.general.bean.SongBean
import com.lorrenia.quasato.general.bean.SongList
import com.lorrenia.quasato.online.bean.RoomSongBean
import com.lorrenia.quasato.online.bean.RoomSongListBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.utils.BitRateSettings
import java.util.concurrent.LinkedBlockingQueue

object RoomSongManager {

    /** The same object, under the name that the Java pages reach it by. */
    @JvmField
    val LiveSongListManager: RoomSongManager = this

    private val TAG = RoomSongManager::class.java.simpleName

    /**
     * Part of the cache key; set by enterRoom.
     */
    private var roomType: String = ""
    /**
     * Read by playNext: 0 steps forward and wraps, 1 keeps the current song, 2 picks at random.
     */
    private var playMode: Int = 0
    /**
     * Index into getPlayableSongs(), not into songList; -1 means nothing has been picked yet.
     */
    private var singIndex: Int = -1
    private var playingSong: SongList.Song? = null
    /**
     * The song whose download is running or last finished; DownloadObserver writes its progress
     * and response under this song's id.
     */
    private var downingSong: SongList.Song? = null
    /**
     * Guards downloadNext so that at most one download runs; cleared again by onSuccess and
     * onError.
     */
    private var downloading: Boolean = false

    private var listener: RoomSongListener? = null

    private var downloader: SongDownloader? = null

    private val listeners: ArrayList<SongPositionListener> = ArrayList()

    private val songList: ArrayList<SongList.Song> by lazy { ArrayList<SongList.Song>() }
    /**
     * Download percent per song id; 100 marks a finished song, and a failed download removes its
     * entry.
     */
    private val progressMap: HashMap<String, Int> by lazy { HashMap<String, Int>() }
    private val songResponseMap: HashMap<String, GetUserSongResponse> by lazy { HashMap<String, GetUserSongResponse>() }
    /**
     * Song ids waiting to download, taken in insertion order; one id can be queued more than once
     * through enqueueDownload.
     */
    private val downloadQueue: LinkedBlockingQueue<String> by lazy { LinkedBlockingQueue<String>() }

    /**
     * The cached list is read asynchronously and appended to songList on the main thread, so songs
     * are not there when this returns.
     */
    fun enterRoom(roomType: String) {
        this.roomType = roomType
        this.downloading = false
        loadSongList()
    }

    /**
     * roomType, playMode, singIndex and the room listener are left as they are.
     */
    fun release() {
        downloader?.cancel()
        downloader?.setCallback(null)
        downloader = null

        listeners.clear()
        songList.clear()
        progressMap.clear()
        songResponseMap.clear()
        downloadQueue.clear()
        downingSong = null
        playingSong = null
        downloading = false
    }

    /**
     * For example, user id 42 and room type ktv give song_list_cache_key_42_ktv.
     */
    private fun buildCacheKey(): String {
        return String.format("song_list_cache_key_%s_%s", UserManager.getUserId(), roomType)
    }

    /**
     * The snapshot is built on the calling thread, and only the write runs on the IO scheduler;
     * each entry keeps its response and a flag saying whether one existed.
     */
    private fun saveSongList() {
        // Persist the current song list on a background scheduler
        val list = ArrayList<RoomSongBean>()
        songList.forEach {
            list.add(RoomSongBean(it, songResponseMap[it.id], songResponseMap.containsKey(it.id)))
        }
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(Runnable {
            RoomSongListBean(list).run {
                CacheStore.getInstance()
                        .saveAsync(buildCacheKey(), this)
                        .subscribeIgnoringErrors()
            }
        })
    }

    private fun loadSongList() {
        RxCache
                .readCacheSafe<RoomSongListBean>(buildCacheKey(), RoomSongListBean::class.java)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(SongListCallback())
    }

    /**
     * Null and already registered listeners are ignored.
     */
    fun addListener(positionListener: SongPositionListener?) {
        positionListener?.run {
            if (!listeners.contains(this)) {
                listeners.add(this)
            }
        }
    }

    fun removeListener(positionListener: SongPositionListener?) {
        positionListener?.run {
            if (listeners.contains(this)) {
                listeners.remove(this)
            }
        }
    }

    fun setListener(listener: RoomSongListener?) {
        this.listener = listener
    }

    /**
     * Clears only when the given listener is the registered one, so a late call from an old page
     * keeps a newer listener in place.
     */
    fun unsetListener(roomListener: RoomSongListener?) {
        if (this.listener == roomListener) {
            this.listener = null
        }
    }

    /**
     * Returns the live internal list, so later changes show through it.
     */
    fun getSongs(): List<SongList.Song> {
        return songList
    }

    fun getSongList(): List<SongList.Song> = getSongs()

    /**
     * Keeps songList order and includes only songs whose progress is at least 100; returns an
     * empty list when either collection is empty.
     */
    fun getPlayableSongs(): List<SongList.Song> {
        val list = ArrayList<SongList.Song>()
        Logger2.debug(TAG, "mProgressMap=${progressMap}")
        if (!songList.isEmpty() && !progressMap.isEmpty()) {
            songList.forEach {
                if (progressMap[it.id] != null) {
                    val progress = progressMap[it.id]
                    if (progress!! >= 100) {
                        list.add(it)
                    }
                }
            }
        }
        return list
    }

    fun resetPlaying() {
        playingSong = null
        singIndex = -1
    }

    /**
     * Queues the id even if it is already queued or downloading, then starts a download if none is
     * running.
     */
    fun enqueueDownload(song: SongList.Song?) {
        song?.run {
            downloadQueue.offer(this.id)
            downloadNext()
        }
    }

    /**
     * Unless force is true, asking again for the song already playing does nothing and sends no
     * callback.
     */
    fun playSong(song: SongList.Song?, force: Boolean) {
        if (song != null) {
            if (!force && playingSong?.id == song.id) {
                return
            }
            playingSong = song
            if (songList.size > 0) {
                var index = 0
                // Position among playable songs, e.g. playable [A, B, C] and song B give 1.
                for (songNew in getPlayableSongs()) {
                    if (TextUtils.equals(songNew.id, song.id)) {
                        break
                    }
                    index++
                }
                // If the song is not among the playable songs, the loop runs to the end and
                // singIndex equals the playable list size.
                singIndex = index
            }
            if (listener != null && playingSong != null) {
                listener?.onSongChanged(playingSong!!)
            }
        }
    }

    /**
     * In mode 0 the index steps forward and wraps, e.g. index 2 with 3 playable songs becomes 0,
     * and -1 becomes 0. Mode 1 leaves the song unchanged but still notifies, and mode 2 may pick
     * the same song again.
     */
    fun playNext() {
        val list = getPlayableSongs()
        if (!list.isEmpty()) {
            when (playMode) {
                0 -> {
                    singIndex++
                    if (singIndex >= list.size) {
                        singIndex = 0
                    }
                    playingSong = list[singIndex]
                }

                1 -> {
                }

                2 -> {
                    singIndex = kotlin.random.Random.nextInt(0, list.size)
                    playingSong = list[singIndex]
                }
            }
        }
        // Runs even when nothing is playable, so the listener hears the current song again if
        // there is one.
        if (listener != null && playingSong != null) {
            listener?.onSongChanged(playingSong!!)
        }

        Logger2.info(TAG, "mSingIndex=${singIndex}; mSongList.size=${JsonUtils.toJson(playingSong)}")
    }

    fun setPlayMode(mode: Int) {
        playMode = mode
    }

    fun getPlayingSong(): SongList.Song? {
        return playingSong
    }

    fun getPlayingResponse(): GetUserSongResponse? {
        if (playingSong != null) {
            return songResponseMap[playingSong?.id]
        }
        return null
    }

    fun getSongResponse(song: SongList.Song?): GetUserSongResponse? {
        if (song != null) {
            return songResponseMap[song.id]
        }
        return null
    }

    /**
     * Duplicates are found by id and are not queued again; downloadNext and the save still run.
     */
    fun addSong(song: SongList.Song) {
        var contains = false
        for (songNew in songList) {
            if (TextUtils.equals(songNew.id, song.id)) {
                contains = true
                break
            }
        }
        if (!contains) {
            songList.add(song)
            downloadQueue.offer(song.id)
        }
        downloadNext()
        saveSongList()
    }

    fun addSearchSong(searchSong: SearchSong) {
        val song = SongList.readFromSearchSong(searchSong)
        addSong(song)
    }

    fun addArtistSong(artistSong: ArtistSongs.SongListBean) {
        val song = SongList.readFromArtistSong(artistSong)
        addSong(song)
    }

    /**
     * The listener sees the song before it leaves the list; its progress and response entries
     * stay, and an index out of range only saves again.
     */
    fun removeSong(index: Int) {
        if (index in 0 until songList.size) {
            val song = songList[index]
            listener?.onSongRemoved(song)
            songList.removeAt(index)
            downloadQueue.remove(song.id)
        }
        saveSongList()
    }

    /**
     * Leaves the download queue, progress and responses untouched while clearing the play
     * position.
     */
    fun clearSongs() {
        if (!songList.isEmpty()) {
            songList.clear()
        }
        resetPlaying()
        listener?.onSongListChanged()
        saveSongList()
    }

    fun containsSong(song: SongList.Song): Boolean {
        songList.forEach {
            if (it.id == song.id) {
                return true
            }
        }
        return false
    }

    fun containsSearchSong(searchSong: SearchSong): Boolean {
        val song = SongList.readFromSearchSong(searchSong)
        return containsSong(song)
    }

    fun containsSongBean(songBean: SongBean): Boolean {
        val song = SongList.readFromSongBean(songBean)
        return containsSong(song)
    }

    /**
     * Returns 0 for an empty id or a song with no progress yet.
     */
    fun getProgress(songId: String): Int {
        var progress = 0
        if (!TextUtils.isEmpty(songId) && progressMap[songId] != null) {
            progress = progressMap[songId] ?: 0
        }
        return progress
    }

    /**
     * True while the id waits in the queue or belongs to the song now downloading.
     */
    fun isInDownloadQueue(song: SongList.Song): Boolean {
        if (downloadQueue.contains(song.id)) {
            return true
        }
        if (downingSong != null && song.id == downingSong?.id) {
            return true
        }
        return false
    }

    /**
     * Starts only if nothing is downloading, the queue has ids and the list has songs. When the
     * polled id is no longer in songList, for example after removeSong, the flag is reset and this
     * returns without trying the next id. The downloader is created once and reused, and its
     * callback is set again before each download.
     */
    fun downloadNext() {
        if (songList.isNotEmpty() && !downloading && !downloadQueue.isEmpty()) {
            downloading = true
            try {
                val songId = downloadQueue.poll()
                downingSong = songList.firstOrNull { it.id == songId }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (downingSong == null) {
                downloading = false
                return
            }
            if (downloader == null) {
                downloader = SongDownloader()
            }
            downloader?.setCallback(DownloadObserver())
            downloader?.download(downingSong!!)
        }
    }

    /**
     * Reports against downingSong, which onError has already cleared, so a failure reaches
     * listeners with a null id.
     */
    private fun notifySongPosition(position: Int) {
        if (!listeners.isEmpty()) {
            listeners.forEach {
                it.onSongPosition(downingSong?.id, position)
            }
        }
    }

    /**
     * A validity code of 0 is treated as valid: the recommended bit rate is stored and the decoded
     * and resampled paths are copied onto the response, which is changed in place. Any other code,
     * or null, returns false and leaves it as it is.
     */
    fun processSongResponse(response: GetUserSongResponse?): Boolean {
        var result = false
        if (response != null) {
            val dataHelper = SongDataHelper()
            val valid = dataHelper.checkDataValidity(response)
            if (valid == 0) {
                BitRateSettings.setRecommendBitRate(response.getRecommend_bit_rate())
                val checkData = dataHelper.processResponse
                response.decodedInstrumentalPath = checkData.decodedInstrumentalPath
                response.resampledInstrumentalPath = checkData.resampledInstrumentalPath
                response.decodedVocalPath = checkData.decodedGuidePath
                response.resampledVocalPath = checkData.resampledGuidePath
                result = true
            }
        }
        return result
    }

    interface SongPositionListener {

        fun onSongPosition(songId: String?, position: Int)

    }

    interface RoomSongListener {

        fun onSongFetched(response: GetUserSongResponse)

        fun onSongChanged(song: SongList.Song)

        fun onSongListChanged()

        fun onSongRemoved(song: SongList.Song)

    }

    /**
     * 下载回调
     */
    private class DownloadObserver : SongDownloader.DownloadCallback {

        /**
         * Every value is stored, but listeners hear only multiples of 4: 37 is stored without a
         * callback, while 40 is stored and sent.
         */
        override fun onProgress(progress: Int) {
            progressMap[downingSong!!.id] = progress
            if (progress % 4 == 0) {
                notifySongPosition(progress)
            }
        }

        /**
         * Marks the song finished, stores its response and saves the list. onSongFetched fires
         * only if this song is the one playing, and then the next queued download starts.
         */
        override fun onSuccess(userSongResponse: GetUserSongResponse) {
            Logger2.info(TAG, "onSuccess: ${JsonUtils.toJson(userSongResponse)!!}")
            downloading = false
            progressMap[downingSong!!.id] = 100
            songResponseMap[downingSong!!.id] = userSongResponse
            saveSongList()
            if (listener != null && playingSong != null) {
                if (playingSong?.id == downingSong!!.id) {
                    listener?.onSongFetched(userSongResponse)
                }
            }
            notifySongPosition(100)
            downloadNext()
        }

        /**
         * The song loses its progress entry, so it is not playable; it is not queued again and the
         * next id is tried.
         */
        override fun onError(errorCode: Int, msg: String) {
            Logger2.info(TAG, "errorCode: $errorCode; msg=$msg")
            progressMap.remove(downingSong!!.id)
            downingSong = null
            notifySongPosition(0)
            downloading = false
            downloadNext()
        }

    }

    /**
     * Cache read errors and completion are ignored. Validation runs on the IO thread, and the list
     * and maps are then changed on the main thread. Restored songs whose response fails
     * processSongResponse are added without progress, so they are not playable and are not queued
     * for download.
     */
    private class SongListCallback : BaseObserver<RoomSongListBean>() {
        override fun onComplete() {

        }

        override fun onError(e: Throwable) {

        }

        override fun onSuccess(bean: RoomSongListBean) {
            val validMap = HashMap<String, GetUserSongResponse>()
            bean.getSongList()?.forEach {
                if (it.validitySuccess && it.songFileInfo != null) {
                    val songFileInfo = it.getSongFileInfo()
                    if (processSongResponse(songFileInfo!!)) {
                        validMap[it.song.id] = songFileInfo
                    }
                }
            }
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                bean.getSongList()?.forEach {
                    songList.add(it.song)
                    val songFileInfo = validMap[it.song.id]
                    if (songFileInfo != null) {
                        songResponseMap[it.song.id] = songFileInfo
                        progressMap[it.song.id] = 100
                    }
                }
            }
        }
    }
}
