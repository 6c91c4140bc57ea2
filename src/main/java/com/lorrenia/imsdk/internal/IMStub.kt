/*
 * Serves as the binder-side implementation of IMService2 and as MissiveManager's listener, joining
 * a local session and missive store, an offline store and the network connection. Session and
 * missive calls go to ClientInfo2, and missives read back pass through markFailed, which turns
 * pending ones with no live transmit callback into failures. Sending saves a local copy, uploads
 * media if needed, and publishes through MissiveManager. It completes through the server's
 * acknowledgement or error control entity, matched by client id in transmitCallbacks. Connection
 * attempts go through connectRemote, gated by connectEnabled and connectState, and failures
 * reschedule ReconnectCycle on the im-network handler, which also runs every client broadcast.
 */
package com.lorrenia.imsdk.internal

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.RemoteCallbackList
import android.util.Log
import com.lorrenia.imsdk.ConnectState
import com.lorrenia.imsdk.IMClient
import com.lorrenia.imsdk.IMSdkConfig
import com.lorrenia.imsdk.IMService2
import com.lorrenia.imsdk.callback.MissiveCallback
import com.lorrenia.imsdk.callback.ResultCallback
import com.lorrenia.imsdk.entity.Category2
import com.lorrenia.imsdk.entity.ControlEntity
import com.lorrenia.imsdk.entity.DeviceInfo
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.MissiveStatus
import com.lorrenia.imsdk.entity.SessionEntity
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.AcknowContentEntity
import com.lorrenia.imsdk.entity.content.CommandContentEntity
import com.lorrenia.imsdk.entity.content.ErrorContentEntity
import com.lorrenia.imsdk.entity.content.FarewellContentEntity
import com.lorrenia.imsdk.entity.content.MediaContentEntity
import com.lorrenia.imsdk.rx.BaseObserver
import com.lorrenia.imsdk.util.withErrorCode
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.eclipse.paho.client.mqttv3.MqttException
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.properties.Delegates

class IMStub(context: Context, private val generator: EntityGenerator)
    : IMService2.Stub(), MissiveManager.MissiveListener {
    companion object {
        /**
         * When true, registerType rethrows lookup and registration failures instead of only
         * logging them.
         */
        private var debug = false

        @Suppress("unused")
        fun setDebug(v: Boolean) {
            debug = v
        }
    }

    /**
     * Identity and connection settings kept for reconnects: myselfId comes from setMyselfId and
     * the rest from initialize, and connectRemote reads them again on every attempt.
     */
    private var myselfId: Long? = null
    private var serverURIs: List<String>? = null
    private var clientId: String? = null
    private var username: String? = null
    private var deviceInfo: String? = null
    private var params: Map<*, *>? = null
    /**
     * Subscription of the connection attempt in flight; a new attempt disposes it on subscribe, so
     * starting one cancels the previous one.
     */
    private var connectDisposable: Disposable? = null

    /**
     * Created on first use; its single thread runs both ReconnectCycle and every client broadcast,
     * so those never run concurrently with each other.
     */
    private val imHandler: Handler by lazy {
        Handler(HandlerThread("im-network").apply { start() }.looper)
    }

    /**
     * Holds every Rx subscription made here; initialize clears it, which disposes pending sends
     * and syncs, and shutdown disposes it for good.
     */
    private val disposables = CompositeDisposable()
    private val imClients = RemoteCallbackList<IMClient>()
    /**
     * One Runnable instance is reused, so removing it before each post keeps at most one reconnect
     * pending.
     */
    private val reconnectCycle = ReconnectCycle()

    /**
     * Current backoff delay. cancelReconnect resets it to 1000 and scheduleReconnect caps it at 5
     * * 60 * 1000 = 300000 ms.
     */
    private var reconnectDelay = 1000L //毫秒

    /**
     * Turned off by disconnect and on by connect; while it is off, connectRemote returns an empty
     * Observable for every caller, including initialize.
     */
    private var connectEnabled by Delegates.observable(true) { _, _, _ -> }
    /**
     * Decides in connectRemote whether automatic attempts may start, and its value is what
     * getConnectStateCode reports.
     */
    private var connectState by Delegates.observable(ConnectState.CHAOTIC) { _, _, _ -> }

    private val sessionManager = ClientInfo2(context)
    private val offlineStore = OfflineStore()
    private val missiveManager = MissiveManager(this)
    /**
     * Callbacks of missives being transmitted, keyed by client id. Presence here is what keeps
     * markFailed from failing a pending missive; entries are added in tryTransmitMissive and
     * removed on acknowledgement, server error or transmit failure.
     */
    private val transmitCallbacks: MutableMap<Long, MissiveCallback?> = Collections.synchronizedMap(HashMap<Long, MissiveCallback?>())

    /**
     * Quitting the looper drops any pending reconnect and any broadcast not yet run. After
     * dispose, any subscription later added to disposables is disposed at once.
     */
    fun shutdown() {
        sessionManager.close()
        missiveManager.close()

        disposables.dispose()
        imHandler.looper.quit()
    }

    //#region IMService2
    override fun registerClient(imClient: IMClient) {
        imClients.register(imClient)
    }

    override fun unregisterClient(imClient: IMClient) {
        imClients.unregister(imClient)
    }

    /**
     * The cast is unchecked, so any loadable class reaches ModelCodec.registerType; lookup or
     * registration failures are logged and, only in debug mode, rethrown to the caller.
     */
    override fun registerType(type: String) {
        try {
            @Suppress("UNCHECKED_CAST")
            val clazz = Class.forName(type) as Class<out ContentEntity>
            ModelCodec.registerType(clazz)
        } catch (e: Exception) {
            IMLog.warn("imsdk-IMStub", "registerType", e)
            if (debug) {
                throw e
            }
        }
    }

    /**
     * Switching users clears transmitCallbacks, so missives still pending from the previous user
     * are marked FAILURE the next time they are read through markFailed.
     */
    override fun setMyselfId(id: Long) {
        myselfId = id
        MessageQueue.setMyselfId(id)

        sessionManager.setMyselfId(id)
        offlineStore.setMyselfId(id)
        missiveManager.setMyselfId(id)

        transmitCallbacks.clear()
    }

    override fun initialize(
        serverURIs: MutableList<String>?,
        clientId: String,
        username: String,
        deviceInfo: String?,
        params: MutableMap<Any, Any>?,
        callback: ResultCallback?
    ) {
        // Clearing disposes every earlier subscription, including sends in progress and offline
        // syncs, before the new settings are stored.
        disposables.clear()

        this@IMStub.serverURIs = serverURIs
        this@IMStub.clientId = clientId
        this@IMStub.username = username
        this@IMStub.deviceInfo = deviceInfo
        this@IMStub.params = params

        // receive is false, so this attempt ignores connectState and runs even after release or
        // farewell. It is still skipped when connectEnabled is false; the Observable then
        // completes empty and neither callback method is called.
        val disposable = connectRemote(false).subscribe(Consumer<String> {
            callback?.onSuccess()
        }, Consumer<Throwable> { throwable ->
            // 连接失败，退避
            callback?.let { withErrorCode(throwable) { code -> it.onFailure(code) } }
            // Only retryable failures start the backoff; for example an MQTT refusal with reason
            // code 4 reaches the callback and schedules nothing.
            if (isRetryable(throwable)) {
                postReconnect()
            }
        })
        disposables.add(disposable)
    }

    /**
     * Sets DISCONNECT while leaving connectEnabled on, so connect and ReconnectCycle skip attempts
     * until initialize connects again.
     */
    override fun release() {
        missiveManager.disconnect()
        connectState = ConnectState.DISCONNECT

        broadcastToClients { }

        cancelReconnect()
    }
    //#endregion

    //#region IMService2
    override fun getConnectStateCode(): Int {
        return connectState.value
    }

    override fun getSessionCount(): Int {
        return sessionManager.getSessionCount()
    }

    override fun hasSessions(): Boolean {
        return sessionManager.hasSessions()
    }

    override fun getUnreadCount(targetId: Long): Int {
        return sessionManager.getUnreadCount(targetId)
    }

    override fun getUnreadCountByCategory(targetId: Long, category: Int): Int {
        return sessionManager.getUnreadCountInCategory(targetId, Category2.fromInt(category))
    }

    override fun hasUnread(targetId: Long): Boolean {
        return sessionManager.hasUnread(targetId)
    }

    override fun hasUnreadByCategory(targetId: Long, category: Int): Boolean {
        return sessionManager.hasUnreadInCategory(targetId, Category2.fromInt(category))
    }

    /**
     * Returns how many sessions saveSessions returned, not how many were passed in.
     */
    override fun countSessions(sessions: List<*>): Int {
        @Suppress("UNCHECKED_CAST")
        return sessionManager.saveSessions(sessions as List<SessionEntity>).size
    }

    override fun hasSession(targetId: Long): Boolean {
        return sessionManager.countSession(targetId) > 0
    }

    override fun hasSessionInCategory(targetId: Long, category: Int): Boolean {
        return sessionManager.countSessionInCategory(targetId, Category2.fromInt(category)) > 0
    }

    override fun listSessions(page: Int, count: Int): MutableList<SessionEntity> {
        return sessionManager.listSessions(page, count)
    }

    /**
     * A session's missive may be null; non-null ones pass through markFailed, which may write
     * FAILURE back to the store.
     */
    override fun listSessionsWithMissives(page: Int, count: Int): MutableMap<SessionEntity, MissiveEntity> {
        val sessions = sessionManager.listSessionsWithMissives(page, count)
        sessions.values.forEach {
            it?.let { markFailed(it) }
        }
        return sessions
    }

    override fun listBlockedSessions(page: Int, count: Int): MutableList<SessionEntity> {
        return sessionManager.listBlockedSessions(page, count)
    }

    override fun listStickedSessions(page: Int, count: Int): MutableList<SessionEntity> {
        return sessionManager.listStickedSessions(page, count)
    }

    override fun getSession(targetId: Long): SessionEntity? {
        return sessionManager.getSession(targetId)
    }

    override fun getSessionInCategory(targetId: Long, category: Int): SessionEntity? {
        return sessionManager.getSessionInCategory(targetId, Category2.fromInt(category))
    }

    override fun updateSessionSticked(targetId: Long, time: Long): Boolean {
        return sessionManager.updateSessionSticked(targetId, time) > 0
    }

    override fun updateSessionStickedCategory(targetId: Long, category: Int, time: Long): Boolean {
        return sessionManager.updateSessionStickedInCategory(targetId, Category2.fromInt(category), time) > 0
    }

    override fun updateSessionBlocked(targetId: Long, time: Long): Boolean {
        return sessionManager.updateSessionBlocked(targetId, time) > 0
    }

    override fun updateSessionBlockedCategory(targetId: Long, category: Int, time: Long): Boolean {
        return sessionManager.updateSessionBlockedInCategory(targetId, Category2.fromInt(category), time) > 0
    }

    /**
     * The result is read back after the write, so it is false when no session exists for targetId,
     * whatever was requested.
     */
    override fun setSessionSticked(targetId: Long, sticked: Boolean): Boolean {
        sessionManager.setSessionSticked(targetId, sticked)
        return sessionManager.getSession(targetId)?.sticked == true
    }

    override fun setSessionStickedCategory(targetId: Long, category: Int, sticked: Boolean): Boolean {
        val c = Category2.fromInt(category)
        sessionManager.setSessionStickedInCategory(targetId, c, sticked)
        return sessionManager.getSessionInCategory(targetId, c)?.sticked == true
    }

    override fun setSessionBlocked(targetId: Long, blocked: Boolean): Boolean {
        sessionManager.setSessionBlocked(targetId, blocked)
        return sessionManager.getSession(targetId)?.blocked == true
    }

    override fun setSessionBlockedCategory(targetId: Long, category: Int, blocked: Boolean): Boolean {
        val c = Category2.fromInt(category)
        sessionManager.setSessionBlockedInCategory(targetId, c, blocked)
        return sessionManager.getSessionInCategory(targetId, c)?.blocked == true
    }

    override fun getSessionName(targetId: Long): String {
        return sessionManager.getSessionName(targetId)
    }

    override fun getSessionNameCategory(targetId: Long, category: Int): String {
        return sessionManager.getSessionNameInCategory(targetId, Category2.fromInt(category))
    }

    /**
     * Uses >= 0, so an update touching no row still returns true, unlike the > 0 checks of the
     * other update methods.
     */
    override fun updateSessionName(targetId: Long, name: String?): Boolean {
        return sessionManager.updateSessionName(targetId, name) >= 0
    }

    override fun updateSessionNameCategory(targetId: Long, category: Int, name: String?): Boolean {
        return sessionManager.updateSessionNameInCategory(targetId, Category2.fromInt(category), name) >= 0
    }

    /**
     * Missive reads go through markFailed, so a read can itself write FAILURE for a pending
     * missive that has no live callback.
     */
    override fun getMissive(targetId: Long): MissiveEntity? {
        return sessionManager.getMissive(targetId)?.let { markFailed(it) }
    }

    override fun getMissiveCategory(targetId: Long, category: Int): MissiveEntity? {
        return sessionManager.getMissiveInCategory(targetId, Category2.fromInt(category))?.let { markFailed(it) }
    }

    override fun countMissives(missives: List<*>): Int {
        @Suppress("UNCHECKED_CAST")
        return sessionManager.saveMissives(missives as List<MissiveEntity>).size
    }

    override fun countMissivesOf(targetId: Long): Int {
        return sessionManager.countMissives(targetId)
    }

    override fun countMissivesCategory(targetId: Long, category: Int): Int {
        return sessionManager.countMissivesInCategory(targetId, Category2.fromInt(category))
    }

    override fun hasMissives(targetId: Long): Boolean {
        return sessionManager.countAllMissives(targetId) > 0
    }

    /**
     * markFailedList changes the entities in place and returns the same list.
     */
    override fun listMissivesBefore(targetId: Long, time: Long, count: Int): List<MissiveEntity> {
        return sessionManager.listMissivesBefore(targetId, time, count).markFailedList()
    }

    override fun listMissivesBeforeCategory(targetId: Long, category: Int, time: Long, count: Int): List<MissiveEntity> {
        return sessionManager.listMissivesBeforeInCategory(targetId, Category2.fromInt(category), time, count).markFailedList()
    }

    override fun listMissivesAfter(targetId: Long, time: Long, count: Int): List<MissiveEntity> {
        return sessionManager.listMissivesAfter(targetId, time, count).markFailedList()
    }

    override fun listMissivesAfterCategory(targetId: Long, category: Int, time: Long, count: Int): List<MissiveEntity> {
        return sessionManager.listMissivesAfterInCategory(targetId, Category2.fromInt(category), time, count).markFailedList()
    }

    override fun listMissivesLatest(targetId: Long, time: Long, count: Int): List<MissiveEntity> {
        return sessionManager.listMissivesLatest(targetId, time, count).markFailedList()
    }

    override fun listMissivesLatestCategory(targetId: Long, category: Int, time: Long, count: Int): List<MissiveEntity> {
        return sessionManager.listMissivesLatestInCategory(targetId, Category2.fromInt(category), time, count).markFailedList()
    }

    override fun listUnsent(targetId: Long): List<MissiveEntity> {
        return sessionManager.listUnsent(targetId).markFailedList()
    }

    override fun listUnsentCategory(targetId: Long, category: Int): List<MissiveEntity> {
        return sessionManager.listUnsentInCategory(targetId, Category2.fromInt(category)).markFailedList()
    }

    override fun getMissiveByClient(clientId: Long): MissiveEntity? {
        return sessionManager.getMissiveById(clientId)?.let { markFailed(it) }
    }

    override fun getMissiveByServer(serverId: Long): MissiveEntity? {
        return sessionManager.getMissiveByServerId(serverId)?.let { markFailed(it) }
    }

    override fun getMissiveLast(targetId: Long): MissiveEntity? {
        return sessionManager.getLastMissive(targetId)?.let { markFailed(it) }
    }

    override fun updateMissiveStatus(clientId: Long, serverId: Int, status: Int, sender: Int, stamp: Int): Boolean {
        return sessionManager.updateMissive(clientId, serverId, status, sender, stamp) > 0
    }

    override fun updateMissiveStatusCategory(clientId: Long, serverId: Int, status: Int, sender: Int, stamp: Int): Boolean {
        return sessionManager.updateMissiveByClientId(clientId, serverId, status, sender, stamp) > 0
    }

    override fun deleteMissive(targetId: Long, category: Int, clientId: Int, sender: Int, status: Int): Boolean {
        return sessionManager.deleteMissive(targetId, category, clientId, sender, status) > 0
    }

    override fun clearUnreadCategory(targetId: Long, category: Int): Boolean {
        return sessionManager.clearUnreadInCategory(targetId, Category2.fromInt(category)) > 0
    }

    override fun removeSessionCategory(targetId: Long, category: Int): Boolean {
        return sessionManager.deleteSessionInCategory(targetId, Category2.fromInt(category)) > 0
    }

    override fun deleteMissivesCategory(targetId: Long, category: Int): Int {
        return sessionManager.deleteMissivesInCategory(targetId, Category2.fromInt(category))
    }

    override fun deleteMissiveById(id: Long): Boolean {
        return sessionManager.deleteMissiveById(id) > 0
    }

    override fun getSessionTagCategory(targetId: Long, category: Int): String? {
        return sessionManager.getSessionTagInCategory(targetId, Category2.fromInt(category))
    }

    override fun updateSessionTagCategory(targetId: Long, category: Int, tag: String?): Boolean {
        return sessionManager.updateSessionTagInCategory(targetId, Category2.fromInt(category), tag) > 0
    }

    override fun sendMissive(missive: MissiveEntity, callback: MissiveCallback?) {
        val clientId = generateMissiveId()
        // The local copy gets serverId equal to the negated client id, so it has a distinct
        // negative server id of its own.
        val localMissive = missive.copy(serverId = -clientId, clientId = clientId)

        // Saving runs on the io scheduler. PROCEED is set in memory on the entity saveMissive
        // returns, and a save failure reports the local copy with the IMException reason or 0.
        val disposable = Single.just(localMissive)
                .subscribeOn(Schedulers.io())
                .map(Function<MissiveEntity, MissiveEntity> { sessionManager.saveMissive(it) })
                .map(Function<MissiveEntity, MissiveEntity> { it.apply { sendStatus = MissiveStatus.PROCEED } })
                .subscribe(Consumer<MissiveEntity> {
                    tryTransmitMissive(it, callback)
                }, Consumer<Throwable> {
                    callback?.onFailure(localMissive, (it as? IMException)?.reason ?: 0)
                })

        disposables.add(disposable)
    }

    override fun retransmitMissive(clientId: Long, callback: MissiveCallback?) {
        IMLog.info("imsdk-IMStub", "retransmitMissive")
        // An unknown clientId yields null, which tryTransmitMissive reports as a failure with
        // Int.MIN_VALUE.
        tryTransmitMissive(sessionManager.getMissiveById(clientId), callback)
    }
    //#endregion

    //#region MissiveListener
    override fun onConnected(serverURI: String) {
        // 连接成功，退避算法复位
        connectState = ConnectState.CONNECTED
        // Resets the backoff to 1000 ms and drops any pending ReconnectCycle.
        cancelReconnect()

        syncOfflineSessions()

        broadcastToClients {
            it.onConnected(serverURI)
        }
    }

    override fun onDisconnected(cause: Throwable) {
        // 连接失败，退避申请重连
        connectState = ConnectState.ABNORMAL
        // Posts with the current delay without growing it; growth happens only when a
        // ReconnectCycle attempt fails.
        postReconnect()

        broadcastToClients(ReasonCodeApplier(cause))
    }

    /**
     * The Observable has no scheduler, so the save and the choice of which missive to broadcast
     * run on the thread that called onMissive.
     */
    override fun onMissive(missive: MissiveEntity) {
        // Clients receive the stored missive returned by saveReceivedMissive. When saving fails,
        // the error is reported and clients receive the missive as it arrived.
        Observable.just(missive)
                .map(Function<MissiveEntity, MissiveEntity> { sessionManager.saveReceivedMissive(missive) })
                .subscribe(Consumer<MissiveEntity> { mine ->
                    broadcastToClients(GiftEntityDispatcher(mine))
                }, Consumer<Throwable> { ex ->
                    IMSdkConfig.instance.getErrorHandler()(ex)
                    IMLog.warn("imsdk-IMStub", "onMissive save failed", ex)
                    broadcastToClients(GiftEntityDispatcher(missive))
                })
                .also { disposables.add(it) }
    }

    /**
     * subscribeOn covers the whole chain, so both the handling in doOnNext and the broadcast run
     * on the io scheduler. Every control entity is broadcast once its handling returns,
     * acknowledgements and errors included.
     */
    override fun onControl(control: ControlEntity) {
        Observable.just(control)
                .doOnNext(Consumer<ControlEntity> { entity ->
                    val content = entity.content
                    when {
                        // 消息送达
                        content is AcknowContentEntity -> {
                            // Confirming and reading back under the sessionManager lock pairs with
                            // the lock in tryTransmitMissive, so a publish result arriving after
                            // this acknowledgement sees SUCCEED and does not overwrite it with
                            // PROCEED.
                            val confirmed = synchronized(sessionManager) {
                                sessionManager.confirmMissive(control.clientId, control.serverId, control.serverStamp, MissiveStatus.SUCCEED)
                                sessionManager.getMissiveByClientId(control.clientId)
                            }

                            // The callback is removed after use, so the missive no longer counts
                            // as live for markFailed; with no registered callback only the store
                            // is updated.
                            val callback = transmitCallbacks[control.clientId]
                            callback?.onSuccess(confirmed)

                            transmitCallbacks.remove(control.clientId)
                        }
                        // 消息送达失败
                        content is ErrorContentEntity -> {
                            // Unlike the acknowledgement branch, this runs without the
                            // sessionManager lock; the code from the error content is passed on as
                            // the failure reason.
                            sessionManager.confirmMissive(control.clientId, control.serverId, control.serverStamp, MissiveStatus.FAILURE)

                            val callback = transmitCallbacks[control.clientId]
                            callback?.onFailure(sessionManager.getMissiveByClientId(control.clientId), content.code.toInt())

                            transmitCallbacks.remove(control.clientId)
                        }
                        // SDK退出
                        content is FarewellContentEntity -> {
                            // FAREWELL makes connectRemote(true) skip, so neither connect nor
                            // ReconnectCycle reconnects afterwards; only initialize tries again.
                            missiveManager.disconnect()
                            connectState = ConnectState.FAREWELL

                            broadcastToClients(FarewellCodeApplier(entity))
                        }
                        content is CommandContentEntity -> {
                            when (content.code) {
                                // Command code 1 zips and uploads the log files; other codes are
                                // only broadcast.
                                1L -> {
                                    uploadLogs()
                                }
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<ControlEntity> { entity ->
                    broadcastToClients(EntityDispatcher(entity))
                }, ControlErrorLogger, ControlCompletionLogger)
                .also { disposables.add(it) }
    }
    //#endregion

    //#region Connection
    fun disconnect() {
        // Unlike release, this turns connectEnabled off, so no attempt starts, not even from
        // initialize, until connect is called.
        connectEnabled = false
        missiveManager.disconnect()
        connectState = ConnectState.CHAOTIC

        broadcastToClients { }

        cancelReconnect()
    }

    fun connect() {
        connectEnabled = true

        // The same checks are repeated inside connectRemote; failing them here returns before
        // anything is subscribed, so no backoff starts.
        val id = myselfId
        val idl = clientId
        val token = username

        if (id == null || id == 0L || idl.isNullOrEmpty() || token.isNullOrEmpty()) {
            return
        }

        val disposable = connectRemote(true)
                .subscribe(Consumer<String> {
                    // do nothing
                }, Consumer<Throwable> { throwable ->
                    // 连接失败，退避
                    if (isRetryable(throwable)) {
                        postReconnect()
                    }
                })

        disposables.add(disposable)
    }

    /**
     * receive is true for connect and ReconnectCycle and false for initialize, and only receive
     * callers are turned away by the current state. An empty Observable completes without emitting
     * or failing, so the subscribers' success and error consumers are not called.
     */
    private fun connectRemote(receive: Boolean): Observable<String> {
        if (!connectEnabled) {
            return Observable.empty()
        }

        if (receive) {
            if (connectState == ConnectState.CONNECTING) {
                return Observable.empty()
            }
            if (connectState == ConnectState.CONNECTED) {
                return Observable.empty()
            }
            if (connectState == ConnectState.DISCONNECT) {
                return Observable.empty()
            }
            if (connectState == ConnectState.FAREWELL) {
                return Observable.empty()
            }
        }

        return Single.create<Triple<String, String, String>> { emitter ->
            IMLog.info("imsdk-IMStub", "tryConnectRemote, myselfId: $myselfId, serverURIs: $serverURIs, clientId: $clientId")

            val id = myselfId
            val idl = clientId
            val token = username
            // When initialize got no deviceInfo, it is generated and encoded again on every
            // attempt, because the result is not stored back into the field.
            val info = deviceInfo ?: ModelCodec.encode(generator.generate()).also { IMLog.info("imsdk-IMStub", "tryConnectRemote, deviceInfo: $it") }

            // Missing or empty values fail the Single with IMException; isRetryable treats it as
            // retryable unless its cause is an MqttException, so initialize and connect then post
            // a reconnect.
            if (id != null && id != 0L && !idl.isNullOrEmpty() && !token.isNullOrEmpty() && !info.isNullOrEmpty()) {
                emitter.onSuccess(Triple(idl, token, info))
            } else {
                emitter.onError(IMException(10000001))
            }
        }.subscribeOn(Schedulers.io())
                .doOnSuccess(Consumer<Triple<String, String, String>> {
                    // CONNECTING is set only after the checks pass and before the network connect
                    // starts, which is what makes a concurrent connectRemote(true) return empty.
                    connectState = ConnectState.CONNECTING

                    broadcastToClients { }
                })
                .doOnSubscribe(Consumer<Disposable> {
                    // Cancels the previous attempt if it is still running and keeps this one's
                    // Disposable.
                    if (connectDisposable?.isDisposed == false) {
                        connectDisposable?.dispose()
                    }

                    connectDisposable = it
                })
                .flatMap(Function { (id, token, info): Triple<String, String, String> ->
                    missiveManager.connect(serverURIs, id, token, info, params)
                })
                .retry(1L)
                .flatMapObservable(Function { uri: String -> Observable.just(uri) })
                .doOnError(Consumer<Throwable> { ex ->
                    connectState = ConnectState.MISCARRY
                    // This handler sits after retry(1), so a failing attempt is run once more from
                    // the credential check before the state becomes MISCARRY and clients are told.
                    IMSdkConfig.instance.getErrorHandler()(ex)
                    IMLog.warn("imsdk-IMStub", "tryConnectRemote failed: $ex")
                    IMLog.info("imsdk-IMStub", "tryConnectRemote", ex)

                    broadcastToClients(ReasonCodeApplier(ex))
                })
    }

    /**
     * An IMException is judged by its cause, and anything that is not an MqttException, a null
     * cause included, is retryable. Example: reason code 3 falls to else and is retried, while 4
     * is not.
     */
    private fun isRetryable(throwable: Throwable?): Boolean {
        val e = if (throwable is IMException) throwable.cause else throwable
        if (e !is MqttException) return true

        return when (e.reasonCode.toShort()) {
            // MQTT connect refusals: protocol version, client id, credentials, authorization
            1.toShort(), 2.toShort(), 4.toShort(), 5.toShort() -> false

            else -> true
        }
    }

    /**
     * Posts at the current delay without changing it; removing first keeps a single pending cycle.
     */
    private fun postReconnect() {
        imHandler.removeCallbacks(reconnectCycle)
        imHandler.postDelayed(reconnectCycle, reconnectDelay)
    }

    private fun cancelReconnect() {
        imHandler.removeCallbacks(reconnectCycle)
        reconnectDelay = 1000L
    }

    /**
     * Worked cap: a computed delay of 400000 becomes 300000, and the stored value is the base for
     * the next failure.
     */
    private fun scheduleReconnect(delay: Long) {
        reconnectDelay = Math.min(delay, 5 * 60 * 1000L)

        imHandler.removeCallbacks(reconnectCycle)
        imHandler.postDelayed(reconnectCycle, reconnectDelay)
    }
    //#endregion

    //#region PrivateMethods
    private fun tryTransmitMissive(missive: MissiveEntity?, callback: MissiveCallback?) {
        // A null missive, as from retransmitMissive with an unknown id, is reported with a null
        // entity and Int.MIN_VALUE. The chain sets no scheduler, so it starts on the caller's
        // thread: the io thread of sendMissive or the thread that called retransmitMissive.
        val clientId = missive?.clientId
        if (clientId == null) {
            IMLog.warn("imsdk-IMStub", "tryTransmitMissive, missive IS NOT EXIST")
            callback?.onFailure(null, Int.MIN_VALUE)
            return
        }

        IMLog.info("imsdk-IMStub", "tryTransmitMissive, clientId: $clientId, targetId: ${missive.targetId}, category: ${missive.category}, type: ${missive.type}")
        IMLog.verbose("imsdk-IMStub", "  content: ${missive.content}")
        IMLog.verbose("imsdk-IMStub", "  mention: ${missive.mention}")

        Single.just(missive)
                .doOnSuccess(Consumer<MissiveEntity> {
                    // Registering before onStart makes the missive count as live for markFailed
                    // and lets the acknowledgement in onControl find its callback; without a
                    // callback nothing is registered.
                    callback?.let { receiver ->
                        transmitCallbacks[clientId] = receiver
                        receiver.onStart(it)
                    }
                })
                .flatMap(Function<MissiveEntity, Single<MissiveEntity>> { entity ->
                    if (entity.content is MediaContentEntity) {
                        // Media content is uploaded first through the configured uploader;
                        // localUrl is required, and a null value fails the send with a
                        // NullPointerException.
                        Single.create<MissiveEntity> { emitter ->
                            IMSdkConfig.instance.getUploader()(entity.type, (entity.content as MediaContentEntity).localUrl!!, object : IMSdkConfig.UploadCallback {
                                override fun onStart() {
                                    IMLog.info("imsdk-IMStub", "upload clientId: $clientId, beginning……")
                                }

                                override fun onProgress(total: Long, sent: Long) {
                                    IMLog.verbose("imsdk-IMStub", "upload clientId: $clientId, progress: $total / $sent")
                                    callback?.onProgress(entity, total, sent)
                                }

                                override fun onSuccess(url: String) {
                                    IMLog.info("imsdk-IMStub", "upload clientId: $clientId, success: $url")

                                    (entity.content as MediaContentEntity).mediaUrl = url
                                    // Written back before publishing, so the stored missive
                                    // carries the uploaded URL even if the publish then fails.
                                    entity.sendStatus = MissiveStatus.UPLOADED
                                    sessionManager.replaceMissive(clientId, entity)
                                    emitter.onSuccess(entity)
                                }

                                override fun onError(reason: Exception) {
                                    IMLog.warn("imsdk-IMStub", "upload clientId: $clientId, failure", reason)
                                    // Upload errors become IMException with the upload exception
                                    // as cause, and the subscriber below reports its reason to the
                                    // callback.
                                    emitter.onError(IMException(10030005, cause = reason))
                                }
                            })
                        }
                    } else {
                        Single.just(entity)
                    }
                })
                .flatMap(Function<MissiveEntity, Single<MissiveEntity>> { entity ->
                    missiveManager.transmit(entity, "", "")
                        .doOnSuccess(Consumer<MissiveEntity> {
                            // The transmit result is recorded against entity.id, with 0 used when
                            // the id is null; the server's answer, which may come before the
                            // publish returns, is kept.
                            synchronized(sessionManager) {
                                val answered = sessionManager.getMissiveByClientId(clientId)?.sendStatus
                                if (answered != MissiveStatus.SUCCEED && answered != MissiveStatus.FAILURE) {
                                    sessionManager.updateMissive(entity.id ?: 0L, -1, MissiveStatus.PROCEED.value)
                                }
                            }
                        })
                        .doOnError(Consumer<Throwable> {
                            // A publish error marks the row FAILURE whatever answer was already
                            // recorded, unlike the success path above.
                            sessionManager.updateMissive(entity.id ?: 0L, -1, MissiveStatus.FAILURE.value)
                        })
                })
                .map(Function<MissiveEntity, MissiveEntity> { it })
                .subscribe(Consumer<MissiveEntity> {
                    // The callback gets the stored missive, not the emitted one, so it reflects
                    // any status the acknowledgement wrote. The entry stays in transmitCallbacks
                    // here; the acknowledgement or error branch of onControl removes it.
                    callback?.onSuccess(sessionManager.getMissiveByClientId(clientId))

                    IMLog.info("imsdk-IMStub", "tryTransmitMissive completed")
                }, Consumer<Throwable> {
                    IMSdkConfig.instance.getErrorHandler()(it)
                    IMLog.warn("imsdk-IMStub", "tryTransmitMissive failed: $it")
                    IMLog.debug("imsdk-IMStub", "tryTransmitMissive", it)

                    val e = it as? IMException
                    // Errors other than IMException are reported with reason 0.
                    val code: Int = e?.reason ?: 0

                    callback?.onFailure(sessionManager.getMissiveByClientId(clientId), code)
                    transmitCallbacks.remove(clientId)
                })
                .also { disposables.add(it) }
    }

    /**
     * Each emission is a list of (session, missive, callback) triples. The pairs are saved as one
     * map, where equal session keys keep the last missive, and clients receive the saved sessions.
     * Then each triple starts its own chain of missive pages from its callback string, or from an
     * empty string when it is null. Errors of the session load are swallowed, and a page error
     * quietly ends that session's chain.
     */
    private fun syncOfflineSessions() {
        offlineStore.loadOfflineSessions()
            .doOnNext(Consumer<List<Triple<SessionEntity, MissiveEntity, String?>>> { triples ->
                val sessions = sessionManager.saveSessionMissives(triples.map { it.first to it.second }.toMap())
                broadcastToClients {
                    it.onOfflineSessions(sessions)
                }
            })
            .flatMapIterable(Function<List<Triple<SessionEntity, MissiveEntity, String?>>, Iterable<Triple<SessionEntity, MissiveEntity, String?>>> { it })
            .subscribe(Consumer<Triple<SessionEntity, MissiveEntity, String?>> { (session, _, callback) ->
                offlineStore.loadOfflineMissives(callback ?: "", session.category)
                    .onErrorResumeNext(Observable.empty())
                    .subscribeWith(OfflineMissivesObserver(session.targetId, session.category))
            }, Consumer<Throwable> { }, Action { })
            .also { disposables.add(it) }
    }

    /**
     * Shifts epoch milliseconds left by 16 bits and fills the low 16 bits from nanoTime. Example:
     * at 1000 ms with nanoTime ending in 0x0005 the id is 1000 * 65536 + 5 = 65536005. Two ids in
     * the same millisecond differ only if those low nanoTime bits differ.
     */
    private fun generateMissiveId(): Long {
        return (System.currentTimeMillis() shl 16) or (System.nanoTime() and 0xffff)
    }

    /**
     * Runs on the imHandler thread. beginBroadcast and finishBroadcast must pair, and the finally
     * keeps them paired even when a client callback throws.
     */
    private fun broadcastToClients(block: (IMClient) -> Unit) {
        imHandler.post {
            val count = imClients.beginBroadcast()
            try {
                for (index in 0 until count) {
                    block(imClients.getBroadcastItem(index))
                }
            } finally {
                imClients.finishBroadcast()
            }
        }
    }

    /**
     * Zips every file in IMLog.fileDir into a temporary file, one entry per file named after it,
     * then hands the path to the uploader. The temporary file is deleted when the upload succeeds
     * or fails, and any exception while zipping or starting the upload is logged with android Log
     * rather than IMLog.
     */
    private fun uploadLogs() {
        try {
            val file = File.createTempFile("imlogs", ".zip")
            ZipOutputStream(FileOutputStream(file)).use {
                for (log in IMLog.fileDir.listFiles()) {
                    it.putNextEntry(ZipEntry(log.name))

                    log.forEachBlock { buffer, bytesRead -> it.write(buffer, 0, bytesRead) }

                    it.closeEntry()
                }
            }

            IMSdkConfig.instance.getUploader()("im-logs", file.absolutePath, object : IMSdkConfig.UploadCallback {
                override fun onStart() {
                }

                override fun onProgress(total: Long, sent: Long) {
                }

                override fun onSuccess(url: String) {
                    file.delete()
                }

                override fun onError(reason: Exception) {
                    file.delete()
                }
            })
        } catch (e: Throwable) {
            Log.e("imsdk-IMStub", "uploadLogs", e)
        }
    }

    /**
     * Marks in place and returns the receiver list itself.
     */
    private fun List<MissiveEntity>.markFailedList(): List<MissiveEntity> {
        forEach {
            markFailed(it)
        }
        return this
    }

    // a pending missive without a live transmit callback can no longer complete
    private fun markFailed(missive: MissiveEntity): MissiveEntity {
        // Example: after process start transmitCallbacks is empty, so any missive read back while
        // MissiveStatus.isPending holds is written as FAILURE, both in the store and on the
        // returned entity.
        if (!transmitCallbacks.keys.contains(missive.clientId) && MissiveStatus.isPending(missive.sendStatus)) {
            sessionManager.updateMissiveByClientId(missive.clientId, -1, MissiveStatus.FAILURE.value)
            missive.sendStatus = MissiveStatus.FAILURE
        }
        return missive
    }
    //#endregion

    //#region Delegates
    inner class ReconnectCycle : Runnable {
        /**
         * Runs on the im-network thread as a receive attempt, so it does nothing while connecting,
         * connected, released or after farewell.
         */
        override fun run() {
            val disposable = connectRemote(true)
                    .subscribe(Consumer<String> { token ->
                        // do nothing
                    }, Consumer<Throwable> {
                        // Each failure multiplies the delay by a random factor from 1.2 up to 2.0.
                        // Example: 1000 ms becomes 1200 to 2000 ms, and scheduleReconnect caps the
                        // result at 300000. A skipped attempt completes empty and schedules
                        // nothing, which ends the cycle.
                        val delay = reconnectDelay * (1.2 + Math.random() * 0.8)

                        IMLog.debug("imsdk-IMStub", "ReconnectCycle after $reconnectDelay milliseconds")
                        scheduleReconnect(delay.toLong())
                    })

            disposables.add(disposable)
        }
    }

    /**
     * Follows one session's offline missives page by page. Each page is saved and broadcast, and a
     * non-null continuation string in the pair starts the next load with a new observer for the
     * same target and category. The chain ends when a page carries no continuation.
     */
    inner class OfflineMissivesObserver(
            private val targetId: Long,
            private val category: Category2
    ) : BaseObserver<Pair<List<MissiveEntity>?, String?>>() {
        override fun onNext(value: Pair<List<MissiveEntity>?, String?>) {
            val messages = value.first
            val callback = value.second

            IMLog.info("imsdk-IMStub", "OfflineMissivesObserver, targetId: $targetId, category: $category, size: ${messages?.size}, callback: $callback")

            messages?.let {
                val saved = sessionManager.saveMissives(it)
                broadcastToClients { client ->
                    client.onOfflineMissives(saved)
                }
            }

            callback?.let {
                val observer = offlineStore.loadOfflineMissives(it, category)
                    .subscribeWith(OfflineMissivesObserver(targetId, category))
                disposables.add(observer.disposable())
            }
        }

        /**
         * Errors go to the configured error handler and the log before BaseObserver's own
         * handling.
         */
        override fun onError(ex: Throwable) {
            IMSdkConfig.instance.getErrorHandler()(ex)
            IMLog.warn("imsdk-IMStub", "OfflineMissivesObserver, targetId: $targetId, category: $category")
            IMLog.debug("imsdk-IMStub", "OfflineMissivesObserver", ex)

            super.onError(ex)
        }
    }
    //#endregion

    interface EntityGenerator {
        /**
         * Called by connectRemote only when initialize was given no deviceInfo.
         */
        fun generate(): DeviceInfo
    }
}
