/*
 * Holds the single app-wide playlist. dataList keeps items in the order they were added, and
 * updatePlayQueue rebuilds playQueue from it for the current repeat mode. playIndex points into
 * the queue, while playAt and getCurrentMediaPosition translate to and from list positions. Each
 * list change rebuilds the queue, writes the list to PlayerPreferences and posts a PlayFlag on
 * RxBus (1 after adding or replacing, 2 after removing or clearing). On first use the object
 * reloads the saved list and listens for NamedFlag events to update likes. It also carries
 * play-session bookkeeping: the source, tags, trend logs and a one-shot pending action.
 */
package com.lorrenia.quasato.player.playlist

import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.event.NamedFlag
import com.lorrenia.quasato.player.buildPlayerList
import com.lorrenia.quasato.player.event.PlayFlag
import com.lorrenia.quasato.player.event.PlayRequestEvent
import com.lorrenia.quasato.player.model.PlaySource
import com.lorrenia.quasato.player.PlayerConfig.PlaybackType
import com.lorrenia.quasato.player.PlayerController.PlaybackStopReason
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean
import java.util.Collections
import java.util.Vector

object PlayDataManager : PlayDataSource {

    private var currentSource: String? = null

    private var currentUrl: String? = null

    /**
     * This is the queue index before the last setPlayIndex call; it is recorded even when the new
     * index is rejected.
     */
    private var previousPosition: Int = 0

    private var sessionFlag = false

    private var sessionId = 0

    private var currentSourceTag: String? = null

    private var currentTag: String? = null

    /**
     * Items in insertion order; this list is what gets saved, and list positions refer to it.
     */
    private val dataList = Vector<MediaItem>()

    /**
     * Holds the same item objects as dataList; in SHUFFLE they are reordered with the playing item
     * first. playIndex points into this list.
     */
    private val playQueue = Vector<MediaItem>()

    private var playerMode = PlaybackType.NORMAL

    /**
     * The value is read from the per-user saved mode when the object is first used.
     */
    private var repeatMode = PlayMode.valueOf(PlayerPreferences.playMode)

    /**
     * -1 means nothing is selected; getPlayIndex also reports -1 while the queue is empty.
     */
    private var playIndex = -1

    private var active: Boolean = false

    /**
     * This stays true until the first setTrendLog after startup or after clearTrendLog; while it
     * is true, setTrendLog does not keep the old log as pending.
     */
    private var trendFlag: Boolean = false

    private var currentTrendLog: TweetTrendLogBean? = null

    /**
     * The previous play's log, which takeTrendLog hands out once before it returns
     * currentTrendLog.
     */
    private var pendingTrendLog: TweetTrendLogBean? = null

    private var pageTag: String? = ""

    private var logRecord: LogRecordBean? = null

    private var playItem: PlayItem? = null

    /**
     * 0 means no action is waiting; see setPendingAction.
     */
    private var pendingAction = 0

    /**
     * The play detail page's comment list state: 2 asks it to scroll to the comments once.
     */
    @JvmField
    var commentScrollState = 0

    init {
        // A NamedFlag carries a recording id in its name. Items are updated through playQueue, and
        // the change also shows through dataList because both lists hold the same objects.
        RxBus.getInstance().toObservable(NamedFlag::class.java)
            .subscribe { event ->
                event.name?.let { name ->
                    playQueue.forEach { source ->
                        if (source.recordingId == name) {
                            source.recordings?.updateLike(event.isEnabled)
                        }
                    }
                }
            }

        // The saved list is restored before the queue is built; the queue is empty at this point,
        // so playIndex stays -1 and nothing is selected after a restart.
        val list = PlayerPreferences.loadPlayList()
        list?.let { dataList.addAll(list) }
        updatePlayQueue()
        active = true
        trendFlag = true
        pageTag = ""
    }

    override fun getCurrentSource(): String? {
        return currentSource
    }

    override fun setCurrentSource(source: String?) {
        this.currentSource = source
    }

    override fun getCurrentUrl(): String? {
        return currentUrl
    }

    override fun setCurrentUrl(currentUrl: String?) {
        this.currentUrl = currentUrl
    }

    override fun getPlayerMode(): PlaybackType {
        return playerMode
    }

    override fun setPlayerMode(mode: PlaybackType) {
        this.playerMode = mode
    }

    override fun getMediaCount(): Int {
        return dataList.size
    }

    @Synchronized
    override fun getCurrentMedia(): MediaItem? {
        Logger2.d("PlayDataManager", "get current play item playPos=${getPlayIndex()}")
        // Null when playIndex is -1 or beyond the queue.
        return playQueue.getOrNull(getPlayIndex())
    }

    override fun getCurrentMediaPosition(): Int {
        // The queue entry is mapped back to its dataList position; the result is -1 when nothing
        // is selected.
        val position = if (dataList.isEmpty()) -1 else dataList.indexOf(getCurrentMedia())
        Logger2.d("PlayDataManager", "get current play data position=$position")
        return position
    }

    override fun playAt(position: Int) {
        // position is a dataList index and is turned into the queue index of the same item, so the
        // two differ in SHUFFLE. -1 finds no item, and the queue index becomes -1.
        if (position >= -1 && position < getMediaCount()) {
            val source = getMediaAt(position)
            setPlayIndex(playQueue.indexOf(source))
            Logger2.d("PlayDataManager", "set current play data position=$position payPos=${getPlayIndex()}")
        }
    }

    /**
     * The list the queue plays from, as the stat tracker and the play results report it.
     */
    fun playWith(source: String?, title: String?, type: PlaybackType) {
        currentSource = source
        playerMode = type
        playItem = PlayItem(source, title, type)
    }

    fun getPlayInfo(): PlayItem? = playItem

    /**
     * A play started from [source]: the queue follows that list, and each of [medias] that has
     * no page log yet is reported as played from it.
     */
    fun logPlay(source: PlaySource, trendLog: TweetTrendLogBean?, pageTag: String, medias: List<MediaItem>) {
        this.pageTag = pageTag
        currentSource = source.source
        // Without a trend log, one is built from the source name and its position.
        setTrendLog(trendLog ?: TweetTrendLogBean(source.source, source.position.toString()))
        // Items that already have a page log keep it.
        medias.forEach { if (it.logRecord == null) it.logRecord = LogRecordBean.obtain(pageTag, source.source) }
    }

    fun createMediaItem(recordings: Recordings?): MediaItem? = recordings.toMediaSource(logRecord)

    /**
     * An action that the play detail page runs once when it comes back (1: gift panel, 2: sync
     * only); reading it consumes it.
     */
    fun setPendingAction(action: Int) {
        pendingAction = action
    }

    fun hasPendingAction(): Boolean = pendingAction != 0

    /**
     * The action is returned and reset to 0, so a second read gets 0.
     */
    fun getPendingAction(): Int = pendingAction.also { pendingAction = 0 }

    fun getRepeatMode(): PlayMode {
        return repeatMode
    }

    fun setRepeatMode(value: PlayMode) {
        // Only a real change is saved and rebuilds the queue; switching to SHUFFLE reshuffles the
        // queue and puts the playing item at index 0.
        if (repeatMode != value) {
            repeatMode = value
            PlayerPreferences.playMode = value.name
            updatePlayQueue()
        }
    }

    fun getPreviousPosition(): Int {
        // The -1 "none" value is clamped to 0.
        return if (previousPosition < 0) 0 else previousPosition
    }

    fun getPlayIndex(): Int {
        return if (playQueue.isEmpty()) -1 else playIndex
    }

    fun setPlayIndex(index: Int) {
        // The bounds are checked against the dataList size, which equals the queue size because
        // both hold the same items.
        previousPosition = playIndex
        if (index >= -1 && index < getMediaCount()) {
            playIndex = index
        }
    }

    override fun isEmpty(): Boolean = dataList.isEmpty()

    @Synchronized
    override fun hasPlayableMedia(): Boolean {
        return dataList.any { playableItem -> playableItem.isPlayable }
    }

    override operator fun iterator(): Iterator<MediaItem> {
        return dataList.iterator()
    }

    /**
     * This is the live list, not a copy.
     */
    fun getMediaList(): List<MediaItem> = dataList

    @Synchronized
    override fun getMediaAt(index: Int): MediaItem? = dataList.getOrNull(index)

    fun getSessionId(): Int {
        return sessionId
    }

    fun setSessionId(sessionId: Int) {
        this.sessionId = sessionId
    }

    fun setSessionFlag(sessionFlag: Boolean) {
        this.sessionFlag = sessionFlag
    }

    fun isSessionFlag() = sessionFlag

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun isActive(): Boolean = active

    fun setCurrentTag(tag: String?) {
        currentTag = tag
    }

    fun getCurrentTag(): String? {
        return currentTag
    }

    fun setCurrentSourceTag(tag: String?) {
        this.currentSourceTag = tag
    }

    fun getCurrentSourceTag(): String? {
        return currentSourceTag
    }

    fun getPageTag(): String? {
        return this.pageTag
    }

    fun getLogRecord(): LogRecordBean? {
        return logRecord
    }

    fun setTrendLog(newTrendLog: TweetTrendLogBean?) {
        // From the second call on, the old current log, or an empty one, is kept as pending for
        // takeTrendLog.
        if (!trendFlag) {
            pendingTrendLog = currentTrendLog ?: TweetTrendLogBean()
        }
        trendFlag = false
        currentTrendLog = newTrendLog
    }

    fun takeTrendLog(): TweetTrendLogBean? {
        // The pending log is returned first and only once; after that, each call returns the
        // current log.
        return (if (pendingTrendLog != null) {
            pendingTrendLog.also { pendingTrendLog = null }
        } else {
            currentTrendLog
        })
    }

    fun clearTrendLog() {
        pendingTrendLog = null
        // setTrendLog runs after pending has been cleared, so if trendFlag was false the old
        // current log becomes pending again. The current log becomes null, and because trendFlag
        // is then set, the next set will not stash.
        setTrendLog(null)
        trendFlag = true
    }

    @Synchronized
    override fun hasMedia(): Boolean = !isEmpty()

    @Synchronized
    override fun isAvailable(): Boolean = !isEmpty()
///////////////////////////////////////////////////////////////////////////
// 播放列表管理
///////////////////////////////////////////////////////////////////////////

    @Synchronized
    override fun addMedia(media: MediaItem) {
        dataList.add(media)
        // The queue is rebuilt first: playAt looks the item up in it.
        updatePlayQueue()
        // Only the very first item is selected automatically; later additions keep the existing
        // selection.
        if (getMediaCount() == 1) {
            playAt(0)
        }
        saveMediaList()
        postPlayDataChanged(1)
    }

    @Synchronized
    override fun addMedias(medias: Collection<MediaItem>) {
        dataList.addAll(medias)
        // The queue is rebuilt first: playAt looks the item up in it.
        updatePlayQueue()
        if (getMediaCount() == 1) {
            playAt(0)
        }
        saveMediaList()
        postPlayDataChanged(1)
    }

    @Synchronized
    fun indexOfRecording(recordings: Recordings?): Int {
        if (recordings != null) {
            val count = dataList.size
            for (i in 0 until count) {
                val media = dataList[i]
                if (media.recordings?.recording === recordings.recording) {
                    return i
                }
            }
            return -1
        }
        return -1
    }

    @Synchronized
    override fun removeMedia(media: MediaItem) {
        dataList.remove(media)
        updatePlayQueue()
        saveMediaList()
        postPlayDataChanged(2)
    }

    @Synchronized
    fun replaceMedias(medias: Collection<MediaItem>) {
        dataList.clear()

        // For each mediaId, the first item is kept and later duplicates are dropped; the lookup in
        // a list makes this quadratic in the input size.
        val keys = ArrayList<Any>()
        val result = ArrayList<MediaItem>()
        medias.forEach {
            if (!keys.contains(it.mediaId)) {
                keys.add(it.mediaId)
                result.add(it)
            }
        }
        dataList.addAll(result)
        // The old selection survives only if that same object is among the new items; otherwise
        // playIndex becomes -1.
        updatePlayQueue()
        saveMediaList()
        postPlayDataChanged(1)
    }

    override fun setMedias(medias: Collection<MediaItem>) {
        this.dataList.clear()
        this.dataList.addAll(medias)
        // The queue is rebuilt first: playAt looks the item up in it.
        updatePlayQueue()
        // Unlike replaceMedias, this selects the first list item and does not remove duplicates.
        if (getMediaCount() > 0) {
            playAt(0)
        }
        saveMediaList()
        postPlayDataChanged(1)
    }

    @Synchronized
    override fun clear() {
        dataList.clear()
        // The list is already empty here, so playAt(-1) sets the index to -1, and the rebuild
        // keeps it there.
        playAt(-1)
        updatePlayQueue()
        clearSavedMediaList()
        postPlayDataChanged(2)
    }

    ///////////////////////////////////////////////////////////////////////////
    // 播放器接口
    ///////////////////////////////////////////////////////////////////////////

    @Synchronized
    override fun getPreviousMedia(stop: PlaybackStopReason): MediaItem? {
        return when (repeatMode) {
            PlayMode.SINGLE_REPEAT -> {
                // In SINGLE_REPEAT the same item repeats when it ends; only a SWITCH stop with
                // more than one item moves.
                if (stop == PlaybackStopReason.SWITCH && getMediaCount() > 1) {
                    movePrev()
                } else {
                    getCurrentMedia()
                }
            }
            PlayMode.SEQUENCE,
            PlayMode.SHUFFLE -> {
                movePrev()
            }
        }
    }

    private fun movePrev(): MediaItem? {
        // Wraps from index 0 to the last item: with 3 items, 0 goes to 2. On an empty list, -2 is
        // rejected and null comes back.
        if (getPlayIndex() == 0) {
            setPlayIndex(getMediaCount() - 1)
        } else {
            setPlayIndex(getPlayIndex() - 1)
        }
        Logger2.d("PlayDataManager", "doMovePrev playPos=${getPlayIndex()}")
        return playQueue.getOrNull(getPlayIndex())
    }

    @Synchronized
    override fun getNextMedia(stop: PlaybackStopReason): MediaItem? {
        return when (repeatMode) {
            PlayMode.SINGLE_REPEAT -> {
                if (stop == PlaybackStopReason.SWITCH && getMediaCount() > 1) {
                    moveNext()
                } else {
                    getCurrentMedia()
                }
            }
            PlayMode.SEQUENCE,
            PlayMode.SHUFFLE -> {
                moveNext()
            }
        }
    }

    private fun moveNext(): MediaItem? {
        // Wraps to 0 after the last item: with 3 items, 2 goes to 0. On an empty list both sides
        // are -1, setPlayIndex(0) is rejected, and null comes back.
        if (getPlayIndex() == getMediaCount() - 1) {
            setPlayIndex(0)
        } else {
            setPlayIndex(getPlayIndex() + 1)
        }
        Logger2.d("PlayDataManager", "doMoveNext playPos=${getPlayIndex()}")
        return playQueue.getOrNull(getPlayIndex())
    }

    private fun postPlayDataChanged(type: Int) {
        RxBus.getInstance().post(PlayFlag(type))
    }

    private fun updatePlayQueue() {
        // The current item is read from the old queue before it is cleared, so the selection can
        // be found again in the new queue.
        val currentMedia = getCurrentMedia()
        playQueue.clear()
        when (repeatMode) {
            PlayMode.SINGLE_REPEAT -> {
                playQueue.addAll(dataList)
                setPlayIndex(playQueue.indexOf(currentMedia))
            }
            PlayMode.SEQUENCE -> {
                playQueue.addAll(dataList)
                setPlayIndex(playQueue.indexOf(currentMedia))
            }
            PlayMode.SHUFFLE -> {
                playQueue.addAll(dataList)
                if (currentMedia != null) {
                    // In SHUFFLE the playing item is taken out before the shuffle and put back at
                    // the front, so the queue starts with it and the rest follow in random order.
                    playQueue.remove(currentMedia)
                }
                Collections.shuffle(playQueue)
                if (currentMedia != null && dataList.contains(currentMedia)) {
                    playQueue.add(0, currentMedia)
                    setPlayIndex(0)
                } else {
                    setPlayIndex(-1)
                }
            }
        }
    }

    private fun saveMediaList() {
        // This runs after every list change; only items that have recordings are written (see
        // toRecordings).
        PlayerPreferences.savePlayList(dataList)
    }

    private fun clearSavedMediaList() {
        PlayerPreferences.savePlayList(null)
    }

    fun onPlayerListAdd(playerListAddDataEvent: PlayRequestEvent, mediaSourceList: List<Any>?, pageTag: String, sourceData: List<Any>) {
        val eventTag = playerListAddDataEvent.tag
        // Events must carry a tag; a refresh makes that tag the new page tag, and any other event
        // must match the current page tag.
        if (eventTag.isNullOrEmpty()) {
            return
        }
        if (playerListAddDataEvent.isRefresh) {
            this.pageTag = playerListAddDataEvent.tag
        } else {
            if (playerListAddDataEvent.tag != this.pageTag) {
                return
            }
            if (this.pageTag.isNullOrEmpty()) {
                return
            }
        }
        // The caller's page must also match the event tag, and there must be something to build
        // the list from.
        if (pageTag != playerListAddDataEvent.tag) {
            return
        }
        if (mediaSourceList.isNullOrEmpty() && sourceData.isNullOrEmpty()) {
            return
        }
        // The built list replaces the whole playlist through replaceMedias.
        buildPlayerList(playerListAddDataEvent, mediaSourceList, playerListAddDataEvent.tag, sourceData)?.let { sources ->
            replaceMedias(sources)
        }
    }

    /**
     * 循环策略
     */
    enum class PlayMode {

        /**
         * 单曲循环
         */
        SINGLE_REPEAT,

        /**
         * 顺序循环
         */
        SEQUENCE,

        /**
         * 随机循环
         */
        SHUFFLE
    }

}
