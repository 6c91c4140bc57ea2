/*
 * Holds the mutable state of one KTV party room: the room bean, its extras, seats, users, song
 * queue, guardian, the current user's relation, and caches of song media, song responses and log
 * records. Role and permission checks read `relation` and `room`, and singing checks read
 * `queue.singer`. Song data moves in steps: callers fill the current cache slot, `cacheCurrent`
 * files it into maps keyed by `cacheTime`, `commitPending` moves it to the pending slot, and
 * `restoreCache` files the pending slot under key 0, which `startMedia`/`startResponse` read.
 * Guardian changes post a `RoomInfoChangedEvent` on `RxBus` and arm an expiry timer held in
 * `mSubs`. Methods that change `room` do nothing until `bindRoom` or `updateRoom` has set it.
 */
package com.lorrenia.ktvlib.data

import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.quasato.app.model.GetUserSongResponse
import com.lorrenia.framework.App
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent
import com.lorrenia.ktvlib.manager.RoomSettingsManager
import com.lorrenia.ktvlib.settings.PartyLogReporter
import com.lorrenia.ktvlib.settings.RoomLogState
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.bean.RoomExtraBean
import com.lorrenia.quasato.ktv.bean.RoomRelationBean
import com.lorrenia.quasato.ktv.bean.SingCutLimit
import com.lorrenia.quasato.ktv.bean.SingCutTime
import com.lorrenia.quasato.ktv.bean.SingRule
import com.lorrenia.quasato.online.bean.KTVMemberRole
import com.lorrenia.quasato.online.bean.RpEnvelopConfigResponse
import com.lorrenia.quasato.online.partyrank.ChorusState
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeItem
import com.lorrenia.quasato.online.smgateway.bean.QueueItem
import com.lorrenia.quasato.online.smgateway.bean.Singer
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatSong
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongInfo
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem
import com.lorrenia.quasato.online.smgateway.bean.response.GetQueueRes
import com.lorrenia.quasato.online.smgateway.bean.turntable.TurntableStatus
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class KtvRoomState {

    /**
     * Three cache areas: maps keyed by song id, where key 0 holds the default entry; the current
     * slot; and the pending slot.
     */
    private class CacheHolder {
        val mapCache = MapCache()
        val currentCache = SongCache()
        val pendingCache = SongCache()

        /**
         * Nothing in this class removes entries from these maps, so an entry stays for the life of
         * this object.
         */
        inner class MapCache {
            val mediaMap = HashMap<Long, SMMediaBean>()
            val responseMap = HashMap<Long, GetUserSongResponse>()
            val logMap = HashMap<Long, LogRecordBean>()
        }

        /**
         * A `time` of -1 marks the slot as empty; `cacheCurrent` skips a slot whose time is
         * negative.
         */
        inner class SongCache {
            var status: Int = 0
            var time = -1L
            var media: SMMediaBean? = null
            var response: GetUserSongResponse? = null
            var log: LogRecordBean? = null
        }
    }

    private val cache = CacheHolder()

    /**
     * Holds at most one guardian expiry timer at a time, because `refreshGuardianTimer` clears it
     * before adding. `clearState` also clears it, which cancels a pending expiry.
     */
    private val mSubs by lazy { CompositeDisposable() }

    /**
     * KTV排麦房间信息对象
     */
    var room: RoomBean? = null
        private set

    var seatSongInfo: SeatSongInfo? = null

    // 房间中的额外信息
    var roomExtra: RoomExtraBean? = null
        private set

    // 麦房合唱状态
    private var chorusState: ChorusState? = null

    /**
     * 麦房的log参数
     */
    var logExtras: RoomLogState? = null
        private set

    /**
     * USER日志上传用到的内容
     */
    var roomUser: PartyLogReporter? = null

    /**
     * 点歌列表信息
     */
    var queue: GetQueueRes? = null
    var currentQueueItem: QueueItem? = null

    // 红包配置
    var rpEnvelopConfig: RpEnvelopConfigResponse? = null

    /**
     * 跟房间关系
     */
    var relation: RoomRelationBean = RoomRelationBean()

    var chorusFlag = false

    /** The room's settings, as the room's page reads them. */
    var settingsManager: RoomSettingsManager? = null

    /** How long the room stays open, in ms; 0: no limit. */
    var aliveTime = 0L

    val guardian: GuardianBean?
        get() = room?.guardian

    /**
     * Only the first angel of the guardian counts as the guardian user.
     */
    val guardianUser: UserModel?
        get() = room?.guardian?.angels?.firstOrNull()

    /**
     * The guardian user's id, or empty when there is no guardian or its id is null; `isOwner` and
     * `isUserInRoom` compare against this value.
     */
    val userId: String
        get() = guardianUser?.let {
            return it.userID ?: ""
        } ?: ""

    val singer: Singer?
        get() = queue?.singer

    /**
     * Both conditions must hold: the current user is among the singers, and the singer is in its
     * singing state.
     */
    fun isMeSinging() = singer?.isMeInSinger() == true && singer?.isSinging() == true

    fun isMeReadyChorus() = singer?.isMeReadyChorus() == true

    val queueItems: List<QueueItem>?
        get() = queue?.queueItems

    /**
     * 0 when there is no singer. That is the same key `restoreCache` writes, so `startMedia` then
     * reads the default entry.
     */
    val singingId: Long
        get() = singer?.singing_id ?: 0

    var host = false

    // 星数，可通过 addStars 累加
    var stars = 0L

    var mode: Int = 0
    /**
     * Only mode 1 counts as multi mode; `clearState` resets mode to 0.
     */
    val isMultiMode get() = mode == 1

    val userCount get() = users?.size ?: 0

    // 挑战信息
    var challenge: GiftChallengeItem? = null

    // 房间用户与座位列表
    var users: List<UserInfo>? = null
    var seats: List<SeatItem>? = null

    var turntable: TurntableStatus? = null

    /** The room chat's lines, newest first: the room page shows this list and keeps it while the room lasts. */
    val messageList = ChorusState()

    /**
     * This accessor and the three after it read and write the current slot, which `cacheCurrent`
     * and `commitPending` drain.
     */
    var mediaCache: SMMediaBean?
        get() = cache.currentCache.media
        set(value) {
            cache.currentCache.media = value
        }
    var responseCache: GetUserSongResponse?
        get() = cache.currentCache.response
        set(value) {
            cache.currentCache.response = value
        }
    var logCache: LogRecordBean?
        get() = cache.currentCache.log
        set(value) {
            cache.currentCache.log = value
        }
    /**
     * The map key under which `cacheCurrent` files the current slot; `clearCache` sets it back to
     * -1.
     */
    var cacheTime: Long
        get() = cache.currentCache.time
        set(value) {
            cache.currentCache.time = value
        }

    /**
     * Status goes only to the pending slot, through `commitPending`; `cacheCurrent` does not file
     * it in the maps.
     */
    fun setCacheStatus(status: Int) {
        cache.currentCache.status = status
    }

    var pendingMedia: SMMediaBean?
        get() = cache.pendingCache.media
        set(value) {
            cache.pendingCache.media = value
        }
    var pendingResponse: GetUserSongResponse?
        get() = cache.pendingCache.response
        set(value) {
            cache.pendingCache.response = value
        }
    var pendingLog: LogRecordBean?
        get() = cache.pendingCache.log
        set(value) {
            cache.pendingCache.log = value
        }
    /**
     * Not reset by `clearPending`, so it keeps the status from the last `commitPending`.
     */
    val pendingStatus get() = cache.pendingCache.status

    // 当前歌曲的音源缓存
    val startMedia: SMMediaBean?
        get() {
            // When the current user started the song, the entry comes from key 0, which
            // `restoreCache` fills. Otherwise it comes from the key equal to the singing id. For
            // example, with cacheTime 42 filed by `cacheCurrent` and singingId 42, this returns
            // that media.
            return if (singer?.isMeStartSinger() == true) {
                cache.mapCache.mediaMap[0L]
            } else {
                cache.mapCache.mediaMap[singingId]
            }
        }
    val defaultMedia: SMMediaBean?
        get() {
            return cache.mapCache.mediaMap[0L]
        }
    // 当前歌曲的歌曲信息缓存
    val startResponse: GetUserSongResponse?
        get() {
            // Same key choice as `startMedia`, applied to song responses.
            return if (singer?.isMeStartSinger() == true) {
                cache.mapCache.responseMap[0L]
            } else {
                cache.mapCache.responseMap[singingId]
            }
        }

    var pending = false

    /**
     * `clearState` resets it to -1.
     */
    var seatIndex = -1

    var requestId: String? = null

    var swapping = false

    var ready = false

    /**
     * Lazily creates the chorus state. Because `clearState` nulls it, the first call after a clear
     * yields a fresh instance.
     */
    fun getChorusState(): ChorusState {
        if (chorusState == null) {
            chorusState = ChorusState()
        }
        return chorusState ?: ChorusState()
    }

    /**
     * 清空状态
     */
    fun clearState() {
        // Resets only the queue, seat, chat and timer state; the room, relation, stars and song
        // caches survive.
        queue = null
        currentQueueItem = null
        chorusState = null
        // `subList(0, 0)` leaves an empty list instead of null, so `userCount` becomes 0 and seat
        // checks return false.
        seats = seats?.subList(0, 0)
        users = users?.subList(0, 0)
        swapping = false
        seatIndex = -1
        mode = 0
        challenge = null
        seatSongInfo = null
        pending = false
        turntable = null
        messageList.clear()
        // Disposes the guardian expiry timer, so no `removeGuardian` fires after the clear.
        mSubs.clear()
    }

    private fun setGuardianInRoom(newGuardian: GuardianBean?) {
        room?.guardian = newGuardian
    }

    /**
     * Posts event code 5 and re-arms the expiry timer from the new guardian's expiry.
     */
    fun addGuardian(newGuardian: GuardianBean?) {
        room?.also { currentRoom ->
            setGuardianInRoom(newGuardian)
            RxBus.getInstance().post(RoomInfoChangedEvent(currentRoom.id, currentRoom, 5))
            refreshGuardianTimer()
        }
    }

    /**
     * Posts code 4. With a null guardian, `refreshGuardianTimer` finds no guardian user and stops,
     * so the expiry path does not loop.
     */
    fun removeGuardian(newGuardian: GuardianBean?) {
        room?.also { currentRoom ->
            setGuardianInRoom(newGuardian)
            RxBus.getInstance().post(RoomInfoChangedEvent(currentRoom.id, currentRoom, 4))
            refreshGuardianTimer()
        }
    }

    /**
     * Posts code 6 and, unlike add and remove, leaves the expiry timer untouched.
     */
    fun clearGuardian(newGuardian: GuardianBean) {
        room?.also { currentRoom ->
            setGuardianInRoom(newGuardian)
            RxBus.getInstance().post(RoomInfoChangedEvent(currentRoom.id, currentRoom, 6))
        }
    }

    /**
     * Stores the room and log parameters, then arms the expiry timer for the room's guardian.
     */
    fun bindRoom(roomBean: RoomBean, logExtras: RoomLogState) {
        room = roomBean
        this.logExtras = logExtras
        refreshGuardianTimer()
    }

    // 已有房间时保存副本，否则直接保存
    fun updateRoom(bean: RoomBean) {
        // Unlike `bindRoom`, this does not re-arm the guardian timer.
        if (room != null) {
            room = bean.clone()
        } else {
            room = bean
        }
    }

    fun updateRoomExtra(bean: RoomExtraBean) {
        roomExtra = bean
    }

    fun addStars(count: Long) {
        stars += count
    }

    /**
     * True only when both ids are non-empty and equal; an empty id on either side gives false.
     */
    fun isOwner(userId: String): Boolean {
        return if (!TextUtils.isEmpty(this.userId) && !TextUtils.isEmpty(userId)) {
            this.userId == userId
        } else false
    }

    fun <T : UserModel> isUserInRoom(userModel: T?): Boolean {
        // Matches the given user against the guardian user's id; a null user or no guardian gives
        // false.
        if (!TextUtils.isEmpty(userId) && userModel != null) {
            return userId == userModel.userID
        }
        return false
    }

    private fun refreshGuardianTimer() {
        (guardianUser as GuardianBean.UserBean?)?.let { user ->
            val time = user.expires - SystemClock.elapsedRealtime()
            // The timer's result is delivered on the main thread, so `removeGuardian` and its
            // event post run there.
            if (user.valid && time > 0) {
                mSubs.clear()
                mSubs.add(Observable.timer(time, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe {
                        removeGuardian(null)
                    })
            } else {
                // An invalid or already expired guardian is removed at once.
                removeGuardian(null)
            }
        }
    }

    fun getBaseLogRecordParams(): Map<String, Any> {
        val params: MutableMap<String, Any> = HashMap()
        try {
            // Counts are taken over all users. A user with several roles counts in each of them,
            // and the founder count stays at most 1.
            var ownerCount = 0
            var adminCount = 0
            var singerCount = 0
            users?.forEach { userInfo ->
                userInfo.roles?.let {
                    if (it.contains(KTVMemberRole.Founder.id)) {
                        ownerCount = 1
                    }
                    if (it.contains(KTVMemberRole.ContractSinger.id)) {
                        ++singerCount
                    }
                    if (it.contains(KTVMemberRole.Admin.id)) {
                        ++adminCount
                    }
                }
            }
            // 点歌列表更新状态
            var status = "queue_null"
            singer?.let { currentSinger ->
                if (currentSinger.status == 1) {
                    status = "singing"
                } else if (currentSinger.status == 0) {
                    status = "queue_change"
                }
            }
            val state = room
            val logState = logExtras
            // Without a room or log parameters the map comes back empty, and the counts above are
            // dropped.
            if (state == null || logState == null) {
                return params
            }
            // Room mode 1 gives "multi_card"; any other value gives "solo_card".
            params["container_type"] = if (state.roomMode == 1) "multi_card" else "solo_card"
            params["source"] = logState.logRecord?.source.orEmpty() // 入口
            params["page"] = logState.logRecord?.page.orEmpty() // 入口下的第几层页面
            params["room_id"] = state.id
            params["room_index"] = state.index
            params["level"] = state.level
            params["people"] = userCount
            params["queue"] = queueItems?.size ?: 0
            params["stars"] = stars
            params["owner"] = ownerCount
            params["admin"] = adminCount
            params["lead_singer"] = singerCount
            params["status"] = status
            params["network"] = NetworkUtils.getNetworkType(App.INSTANCE)
        } catch (e: Exception) {
            // On an exception the entries added so far are returned rather than nothing.
            Log.e("", "getBaseLogRecordParams", e)
        }
        return params
    }

    fun cacheCurrent() {
        // A negative time means nothing was staged in the current slot.
        if (cacheTime < 0) {
            return
        }
        // The puts skip null values and song ids already present, so the first cached entry for a
        // song id wins. The slot is still cleared afterwards.
        putMedia(cacheTime, mediaCache)
        putResponse(cacheTime, responseCache)
        putLog(cacheTime, logCache)
        clearCache()
    }

    fun restoreCache() {
        // Key 0 is exempt from the already-present check, so each non-null pending value replaces
        // the default entry.
        putMedia(0, pendingMedia)
        putResponse(0, pendingResponse)
        putLog(0, pendingLog)
        clearPending()
    }

    /**
     * 把当前缓存转存到待处理缓存，并清空当前缓存
     */
    fun commitPending() {
        // Copies every field, nulls included, over the pending slot. The time is not copied, so
        // pending data is filed only by `restoreCache` under key 0.
        cache.pendingCache.log = cache.currentCache.log
        cache.pendingCache.response = cache.currentCache.response
        cache.pendingCache.status = cache.currentCache.status
        cache.pendingCache.media = cache.currentCache.media
        clearCache()
    }

    private fun clearPending() {
        pendingResponse = null
        pendingMedia = null
        pendingLog = null
    }

    fun clearCache() {
        responseCache = null
        mediaCache = null
        logCache = null
        cacheTime = -1
    }

    private fun putMedia(songId: Long, media: SMMediaBean?) {
        // Stores only non-null values and never overwrites a non-zero key; key 0 is always
        // overwritten.
        if ((songId != 0L && cache.mapCache.mediaMap.containsKey(songId)) || media == null) {
            return
        }
        cache.mapCache.mediaMap[songId] = media
    }

    private fun putResponse(songId: Long, response: GetUserSongResponse?) {
        if ((songId != 0L && cache.mapCache.responseMap.containsKey(songId)) || response == null) {
            return
        }
        cache.mapCache.responseMap[songId] = response
    }

    private fun putLog(songId: Long, log: LogRecordBean?) {
        if ((songId != 0L && cache.mapCache.logMap.containsKey(songId)) || log == null) {
            return
        }
        cache.mapCache.logMap[songId] = log
    }

    fun isChorusActive(): Boolean {
        // `&&` binds tighter than `||`. The result is true in either of two cases: the singer is
        // in its init state and the current user is in the current chorus map, or the singer is
        // singing and the current user is a chorus secondary.
        return Singer.isSingerInit(singer) && singer?.isMeInCurrentChorusMap() == true || Singer.isSingerSinging(singer) && singer?.isMeChorusSecondary() == true
    }

    /**
     * Converts the room's cut-sing setting to milliseconds, e.g. MINS3 gives 180000. NONE, any
     * other value, or no room gives 0.
     */
    fun getCutsingDurationMs(): Long {
        room?.cutsingTime?.let {
            return when (it) {
                SingCutTime.MINS2 -> 2 * 60 * 1000L
                SingCutTime.MINS3 -> 3 * 60 * 1000L
                SingCutTime.MINS4 -> 4 * 60 * 1000L
                else -> 0
            }
        }
        return 0
    }

    fun setCutsingTime(cutsingTime: SingCutTime) {
        room?.cutsingTime = cutsingTime
    }

    fun setCutsingLimit(cutsingLimit: SingCutLimit) {
        room?.cutsingLimit = cutsingLimit
    }

    fun setCutsingTimeSeconds(seconds: Int) {
        // Only exactly 120, 180 or 240 map to a setting. Any other value, e.g. 150, gives NONE,
        // and `getCutsingDurationMs` then returns 0.
        room?.cutsingTime = when (seconds) {
            120 -> SingCutTime.MINS2
            180 -> SingCutTime.MINS3
            240 -> SingCutTime.MINS4
            else -> SingCutTime.NONE
        }
    }

    fun setCutsingLimitType(type: Int) {
        // 0 selects ALL; every other value selects ORDINARY.
        room?.cutsingLimit = if (type == 0) SingCutLimit.ALL else SingCutLimit.ORDINARY
    }

    fun canCutSing(): Boolean {
        val contractSinger = relation.isContractSinger
        // 默认时间不允许切歌
        if (room?.cutsingLimit != null && (room?.cutsingLimit == SingCutLimit.ALL || (!isFounder() && !isCoFounder() && !isAdmin() && !contractSinger)) && getCutsingDurationMs() != 0L) {
            return true
        }
        return false
    }

    /** The room lets only its managers sing (SingRule.ADMINS) and this user is none of them. */
    fun isQueueForbidden(): Boolean = room?.singRule == SingRule.ADMINS && !isManager()

    /** Whether the room's joins show one at a time in the chat's join row (the user's setting). */
    fun isFoldJoinMessage(): Boolean = PartyPrefs.isFoldJoinMessage

    fun isFounder(): Boolean {
        // Also true when the current user id equals the room creator's id as text, even if the
        // relation flag is off.
        return relation.isFounder || TextUtils.equals(UserManager.getCurrentUserId(), room?.creatorId.toString())
    }

    fun isAdmin(): Boolean {
        return relation.isAdmin
    }

    fun isCoFounder(): Boolean {
        return relation.isCoFounder
    }

    fun isAudience(): Boolean {
        // Unlike `isGuest`, this still returns true for a contract singer.
        return !isFounder() && !isAdmin() && !isCoFounder()
    }

    fun isManager(): Boolean {
        return isAdmin() || isFounder() || isCoFounder()
    }

    fun isGuest(): Boolean {
        return !isAdmin() && !isFounder() && !isCoFounder() && !relation.isContractSinger
    }

    /**
     * 更新房间角色变化情况
     */
    fun updateRoomUser(userInfo: UserInfo) {
        // For the admin, broad and co-owner lists, adds or removes the user so that membership
        // matches the user's flags. Lists that are null are skipped. `contains` and `remove`
        // depend on the user bean's equality.
        if (room != null) {
            RoomBean.buildUserBeanByUserInfo(userInfo)?.also { user ->
                room?.admins?.also { admins ->
                    if (admins.contains(user)) {
                        if (!user.isAdmin) {
                            admins.remove(user)
                        }
                    } else {
                        if (user.isAdmin) {
                            admins.add(user)
                        }
                    }
                }

                room?.broads?.also { broads ->
                    if (broads.contains(user)) {
                        if (!user.isBroad) {
                            broads.remove(user)
                        }
                    } else {
                        if (user.isBroad) {
                            broads.add(user)
                        }
                    }
                }

                room?.coOwners?.also { coOwners ->
                    if (coOwners.contains(user)) {
                        if (!user.isCoOwner) {
                            coOwners.remove(user)
                        }
                    } else {
                        if (user.isCoOwner) {
                            coOwners.add(user)
                        }
                    }
                }
            }
        }
    }

    fun setRoomMode(roomMode: Int) {
        room?.roomMode = roomMode
    }

    fun setChatStreamType(chatStreamType: Int) {
        room?.chatStreamType = chatStreamType
    }

    fun hasQueueItem(): Boolean {
        return queue?.queueItems?.any { it.isMeInQueueItem() } == true
    }

    fun getChorusQueueItem(): QueueItem? {
        return queue?.queueItems?.firstOrNull { it.isMeInChorus() }
    }

    fun getChorusApplicants(): List<QueueItem> {
        val result = mutableListOf<QueueItem>()
        val queueRes = queue
        if (queueRes != null) {
            // -1 when there is no current user id, so no map key matches.
            val meUid = UserManager.getCurrentUserId()?.toLong() ?: -1L

            // 如果我在当前歌曲的合唱申请中
            val queueExtra = queueRes.singer.queueExtra
            // When the current user applied to chorus the song now playing, a synthetic queue item
            // is added, carrying only that song's singing id and the singer's uid.
            if (queueExtra != null && queueExtra.chorus_applys_map?.containsKey(meUid) == true) {
                result.add(QueueItem().also {
                    it.singing_id = queueRes.singer.singing_id
                    it.uid = queueRes.singer.uid
                })
            }

            // 如果我是等待队列的合唱
            queueRes.queueItems?.forEach {
                if (it.isMeInChorus()) {
                    result.add(it)
                }
            }
        }
        return result
    }

    /** Whether the user of this id is on a seat. */
    fun containsUser(userId: String): Boolean = seats?.any { it.userId.toString() == userId } == true

    fun isUserOnSeat(): Boolean {
        seats?.let {
            return it.any { item -> UserManager.isMe(item.userId.toString()) }
        }
        return false
    }

    fun isChallengingNow(): Boolean {
        val result = challenge != null
        // The debug toast shows only with development mode on and only on the main thread; the
        // result is the same either way.
        if (AppPreferences.instance.developmentEnable && Looper.getMainLooper() == Looper.myLooper()) {
            showToast("本轮演唱是否正在挑战:$result")
        }
        return result
    }

    fun hasSeatSong(): Boolean {
        seatSongInfo?.seatSongItems?.also { datas ->
            val uid = UserManager.getCurrentUserId()?.toLongOrNull() ?: 0
            return datas.any { it.userId == uid }
        }
        return false
    }

    /**
     * Applies one incremental seat-song change. Ops 1 and 4 replace the last item with the same
     * singId. Ops 2, 5 and 6 remove every item with that singId. Op 3 appends the item unless its
     * singId is present. Any other op changes nothing.
     */
    fun updateSeatSong(information: IncrSyncRoomSeatSong) {
        information.seatSongMsg?.also { msg ->
            msg.seatSongItem?.also { item ->
                if (seatSongInfo == null) {
                    seatSongInfo = SeatSongInfo()
                }
                val items = seatSongInfo?.seatSongItems ?: mutableListOf()
                when (msg.op) {
                    1, 4 -> {
                        val index = items.indexOfLast { it.singId == item.singId }
                        // An item that is not found (index -1) is not added by a replace op.
                        if (index >= 0 && index < items.size) {
                            items[index] = item
                        }
                    }

                    2, 5, 6 -> {
                        items.removeAll {
                            it.singId == item.singId
                        }
                    }

                    3 -> {
                        val result = items.any { it.singId == item.singId }
                        if (!result) {
                            items.add(item)
                        }
                    }
                }
                seatSongInfo?.seatSongItems = items
            }
        }
    }

    companion object
}
