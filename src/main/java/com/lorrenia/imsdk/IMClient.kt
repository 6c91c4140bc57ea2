package com.lorrenia.imsdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import com.lorrenia.imsdk.callback.MissiveCallback
import com.lorrenia.imsdk.callback.ResultCallback
import com.lorrenia.imsdk.entity.ChatScene
import com.lorrenia.imsdk.entity.ControlEntity
import com.lorrenia.imsdk.entity.MentionEntity
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.MissiveStatus
import com.lorrenia.imsdk.entity.SessionEntity
import com.lorrenia.imsdk.entity.UserEntity
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.ContentType
import com.lorrenia.imsdk.entity.content.ErrorContentEntity
import com.lorrenia.imsdk.entity.content.FarewellContentEntity
import com.lorrenia.imsdk.listener.IMConnectListener
import com.lorrenia.imsdk.listener.IMMessageListener
import com.lorrenia.imsdk.listener.IMSendCallback
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Callback that a client registers with IMService2 to hear about the connection and incoming
 * missives and controls. Its companion is the app's client: it binds IMService, registers itself
 * as such a callback, hands the app's calls on to the service (a session is named by its id and
 * its ChatScene) and tells the app's listeners, on the main thread, what the service reports.
 */
interface IMClient : IInterface {

    fun onConnected(serverURI: String)

    /**
     * reasonCode is the MQTT reason code of the failure, 0 when the cause was not an MQTT error.
     */
    fun onDisconnected(reasonCode: Int)

    /**
     * The server ended this client's session; no automatic reconnect follows.
     */
    fun onFarewell(code: Int)

    fun onControlReceived(control: ControlEntity)

    fun onMissiveReceived(missive: MissiveEntity)

    fun onOfflineSessions(sessions: List<SessionEntity>)

    fun onOfflineMissives(missives: List<MissiveEntity>)

    companion object : IMClient {

        @Volatile
        internal var config: IMConfig? = null

        @Volatile
        private var service: IMService2? = null
        private var connection: ServiceConnection? = null
        private var myselfId = 0L
        private var user: UserEntity? = null
        private val contentTypes = CopyOnWriteArrayList<String>()
        private val connectListeners = CopyOnWriteArrayList<IMConnectListener>()
        private val messageListeners = CopyOnWriteArrayList<IMMessageListener>()
        private val binder = Binder()
        private val main by lazy { Handler(Looper.getMainLooper()) }

        fun newConfig(): IMConfig = IMConfig()

        fun addConnectListener(listener: IMConnectListener) {
            connectListeners.addIfAbsent(listener)
        }

        fun removeConnectListener(listener: IMConnectListener) {
            connectListeners.remove(listener)
        }

        fun addMessageListener(listener: IMMessageListener) {
            messageListeners.addIfAbsent(listener)
        }

        fun removeMessageListener(listener: IMMessageListener) {
            messageListeners.remove(listener)
        }

        /** Lets missives carry content of clazz (which names its type with @ContentType). */
        fun registerContentType(clazz: Class<out ContentEntity>) {
            contentTypes.addIfAbsent(clazz.name)
            service?.registerType(clazz.name)
        }

        /**
         * Signs user uid in to the committed config's servers (its id is its token), binding
         * IMService first; a config that is not committed or not enabled connects nothing.
         */
        fun connect(context: Context, uid: Long) {
            val config = config?.takeIf { it.enabled } ?: return
            myselfId = uid
            val bound = service
            if (bound != null) {
                initialize(bound, config)
            } else if (connection == null) {
                val next = object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                        // a host that hands on no binder (no IM service to bind) leaves the client unconnected;
                        // the next connect binds again
                        val connected = binder as? IMService2 ?: run { connection = null; return }
                        service = connected
                        connected.registerClient(this@Companion)
                        this@Companion.config?.let { initialize(connected, it) }
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {
                        service = null
                    }
                }
                connection = next
                context.applicationContext.bindService(Intent(context, IMService::class.java), next, Context.BIND_AUTO_CREATE)
            }
        }

        private fun initialize(service: IMService2, config: IMConfig) {
            contentTypes.forEach { service.registerType(it) }
            service.setMyselfId(myselfId)
            toConnectListeners { it.onConnecting() }
            service.initialize(config.serverURIs, "android-$myselfId", myselfId.toString(), null, null, object : ResultCallback {
                override fun onSuccess() {
                }

                override fun onFailure(code: Int) {
                    // MQTT's refusals of the user name or the authorization
                    toConnectListeners { if (code == 4 || code == 5) it.onTokenIncorrect(code) else it.onError(code) }
                }
            })
        }

        /** The name and picture that this user's missives carry. */
        fun setUserInfo(name: String?, avatar: String?) {
            user = UserEntity(myselfId, name, avatar)
        }

        fun disconnect() {
            service?.release()
        }

        fun getConnectionState(): ConnectState {
            val code = service?.getConnectStateCode() ?: return ConnectState.CHAOTIC
            return ConnectState.values().firstOrNull { it.value == code } ?: ConnectState.CHAOTIC
        }

        /**
         * Keeps the missive and sends it to the session; the callback hears it kept (attached), then
         * acknowledged by the server or failed with the error code.
         */
        fun sendMessage(sessionId: Long, chatScene: ChatScene, content: ContentEntity, extra: String?,
                        mention: MentionEntity?, callback: IMSendCallback?) {
            val service = service
            val type = content.javaClass.getAnnotation(ContentType::class.java)?.value ?: ""
            val missive = MissiveEntity(sessionId, chatScene.category, user, type, content, extra, mention)
            if (service == null) {
                callback?.onError(missive, 10030001)
                return
            }
            service.sendMissive(missive, object : MissiveCallback {
                override fun onStart(missive: MissiveEntity) {
                    main.post { callback?.onAttached(missive) }
                }

                override fun onProgress(missive: MissiveEntity, total: Long, sent: Long) {
                }

                override fun onSuccess(missive: MissiveEntity?) {
                    // the transmit is done first; the server's acknowledgement makes it SUCCEED
                    if (missive?.sendStatus == MissiveStatus.SUCCEED) main.post { callback?.onSuccess(missive) }
                }

                override fun onFailure(missive: MissiveEntity?, code: Int) {
                    main.post { callback?.onError(missive, code) }
                }
            })
        }

        /**
         * Hands on the latest missive of the user sessionId, whose sender carries the user's name
         * and picture; an error (10000003) when there is none.
         */
        fun fetchNameAndAvatar(sessionId: Long, callback: IMSendCallback) {
            call { it.getMissiveCategory(sessionId, ChatScene.SINGLE.category.value) ?: throw IllegalStateException() }
                    .subscribe({ main.post { callback.onSuccess(it) } }, { main.post { callback.onError(null, 10000003) } })
        }

        fun getTotalUnreadCount(): Observable<Int> =
                call { it.listSessions(0, Int.MAX_VALUE).sumOf { session -> session.unreadCount } }

        fun getUnreadCount(sessionId: Long, chatScene: ChatScene): Observable<Int> =
                call { it.getUnreadCountByCategory(sessionId, chatScene.category.value) }

        fun cleanUnreadMsgCount(sessionId: Long, chatScene: ChatScene): Observable<Boolean> =
                call { it.clearUnreadCategory(sessionId, chatScene.category.value) }

        fun removeSession(sessionId: Long, chatScene: ChatScene): Observable<Boolean> =
                call { it.removeSessionCategory(sessionId, chatScene.category.value) }

        fun deleteMessagesBySession(sessionId: Long, chatScene: ChatScene): Observable<Int> =
                call { it.deleteMissivesCategory(sessionId, chatScene.category.value) }

        fun deleteMessage(id: Long): Observable<Boolean> = call { it.deleteMissiveById(id) }

        fun getSession(sessionId: Long, chatScene: ChatScene): Maybe<SessionEntity> =
                Maybe.fromCallable<SessionEntity> { bound().getSessionInCategory(sessionId, chatScene.category.value) }
                        .subscribeOn(Schedulers.io())

        /** The first count sessions, sticked ones first, then the latest, each with its last missive. */
        fun typeConversationList(count: Int, page: Int): Observable<Map<SessionEntity, MissiveEntity>> =
                call { it.listSessionsWithMissives(page, count) }

        fun setSessionSticky(sessionId: Long, chatScene: ChatScene, sticky: Boolean): Observable<Boolean> =
                call { it.setSessionStickedCategory(sessionId, chatScene.category.value, sticky) }

        fun setSessionMute(sessionId: Long, chatScene: ChatScene, mute: Boolean): Observable<Boolean> =
                call { it.setSessionBlockedCategory(sessionId, chatScene.category.value, mute) }

        fun getSessionTag(sessionId: Long, chatScene: ChatScene): Maybe<String> =
                Maybe.fromCallable<String> { bound().getSessionTagCategory(sessionId, chatScene.category.value) }
                        .subscribeOn(Schedulers.io())

        fun setSessionTag(sessionId: Long, chatScene: ChatScene, tag: String?): Observable<Boolean> =
                call { it.updateSessionTagCategory(sessionId, chatScene.category.value, tag) }

        /** The count missives of the session older than time, oldest first. */
        fun getHistoryMessages(sessionId: Long, chatScene: ChatScene, time: Long, count: Int): Observable<List<MissiveEntity>> =
                call { it.listMissivesBeforeCategory(sessionId, chatScene.category.value, time, count) }

        fun getMessages(sessionId: Long, chatScene: ChatScene): Observable<List<MissiveEntity>> =
                call { it.listMissivesBeforeCategory(sessionId, chatScene.category.value, Long.MAX_VALUE, Int.MAX_VALUE) }

        /** The service's answer on the io scheduler; without a bound service, an error. */
        private fun <T : Any> call(block: (IMService2) -> T): Observable<T> =
                Observable.fromCallable { block(bound()) }.subscribeOn(Schedulers.io())

        private fun bound(): IMService2 = service ?: throw IllegalStateException("IMService is not bound")

        private fun toConnectListeners(block: (IMConnectListener) -> Unit) {
            main.post { connectListeners.forEach(block) }
        }

        override fun asBinder(): IBinder = binder

        override fun onConnected(serverURI: String) {
            toConnectListeners { it.onConnected(serverURI) }
        }

        override fun onDisconnected(reasonCode: Int) {
            // a lost connection; a refused one is told by initialize's callback
            if (getConnectionState() == ConnectState.ABNORMAL) toConnectListeners { it.onSuspended() }
        }

        override fun onFarewell(code: Int) {
            toConnectListeners { it.onLogouted(code) }
        }

        override fun onControlReceived(control: ControlEntity) {
            if (control.content is ErrorContentEntity || control.content is FarewellContentEntity) {
                main.post { messageListeners.forEach { it.sendGlobalError(control) } }
            }
        }

        override fun onMissiveReceived(missive: MissiveEntity) {
            main.post { messageListeners.forEach { it.addGlobalNotify(missive) } }
        }

        override fun onOfflineSessions(sessions: List<SessionEntity>) {
        }

        override fun onOfflineMissives(missives: List<MissiveEntity>) {
        }
    }
}
