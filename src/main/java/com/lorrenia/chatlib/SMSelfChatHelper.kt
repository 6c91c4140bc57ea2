/*
 * Bridges the app to IMClient and keeps it connected for whoever is logged in. A single shared
 * helper configures the client once. It turns client callbacks into sticky connection-state
 * events, message events and system notifications on the app's RxBus. Most public methods check
 * that both a session id and a chat scene are present, then pass the call to IMClient; otherwise
 * they return an empty Observable or Maybe, and a few also post bus events when the call ends.
 * Sending hands a missive built by a BaseMessageSender to IMClient, and the client calls back here
 * for uploads, which resolve and compress images before FileUploader gets them.
 */
package com.lorrenia.chatlib

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.chatlib.bean.message.BaseMessage
import com.lorrenia.chatlib.bean.sender.BaseMessageSender
import com.lorrenia.chatlib.bean.sender.CustomShareMessageSender
import com.lorrenia.chatlib.bean.sender.SharePostMessageSender
import com.lorrenia.chatlib.bean.sender.ShareRecordingMessageSender
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.entity.SharePostEntity
import com.lorrenia.chatlib.entity.ShareRecordingEntity
import com.lorrenia.chatlib.event.ConnectStateEvent
import com.lorrenia.chatlib.event.ConversationDeleteEvent
import com.lorrenia.chatlib.event.ConversationInfo2
import com.lorrenia.chatlib.event.RongMessageWrapper
import com.lorrenia.chatlib.push.fromMessage
import com.lorrenia.chatlib.push.PushNotifier
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.chatlib.utils.ChatTracker
import com.lorrenia.chatlib.utils.IMConnectUnknowCostException
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.network.RetrofitFactory
import com.lorrenia.framework.network.interceptor.HeaderInterceptor
import com.lorrenia.framework.network.interceptor.PlaceholderInterceptor
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.imsdk.ConnectState
import com.lorrenia.imsdk.IMClient
import com.lorrenia.imsdk.IMConfig
import com.lorrenia.imsdk.entity.ChatScene
import com.lorrenia.imsdk.entity.ControlEntity
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.imsdk.entity.SessionEntity
import com.lorrenia.imsdk.entity.content.ErrorContentEntity
import com.lorrenia.imsdk.entity.content.FarewellContentEntity
import com.lorrenia.imsdk.listener.IMConnectListener
import com.lorrenia.imsdk.listener.IMMessageListener
import com.lorrenia.imsdk.listener.IMSendCallback
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.chatinterfacelib.event.MessageEvent
import com.lorrenia.quasato.uploader.version2.FileUploader
import com.lorrenia.quasato.uploader.version2.task.UploadCallback
import com.lorrenia.quasato.uploader.version2.model.FileInfo
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import okhttp3.Protocol
import top.zibin.luban.Luban
import java.io.File
import java.io.IOException

/**
 * A process-wide singleton that is both the connection listener and the message listener that init
 * registers with IMClient.
 */
class SMSelfChatHelper private constructor() : IMConnectListener, IMMessageListener {

    /**
     * Wall-clock start of the current connection attempt, set in onConnecting; 0 means no attempt
     * is being timed, which onConnected treats as an unknown cost.
     */
    private var connectStartTime: Long = 0

    /**
     * True from a finished init until the next logout; it guards init against registering twice
     * and gates getConnectState and isAvailable.
     */
    private var initialized: Boolean = false

    /**
     * Holds the login and logout subscriptions; created on first add and set back to null after
     * disposal, so a later init starts with a fresh container.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Set by every init call, even one that returns early; connectImWithCurrentUser does nothing
     * while it is null.
     */
    private var appContext: Context? = null

    companion object {
        /**
         * Made when the class loads, so all callers share one instance.
         */
        @JvmField
        val instance: SMSelfChatHelper = SMSelfChatHelper()

        /** The name most callers use for [instance]. */
        @JvmStatic
        fun getInstance(): SMSelfChatHelper = instance
    }

    /**
     * Synchronized so two threads cannot both pass the initialized check and register the
     * listeners twice. Overseas users never get the client configured. Logout clears the flag and
     * disposes the subscriptions, so init has to be called again before later logins reconnect.
     */
    @Synchronized
    fun init(context: Context) {
        this.appContext = context
        if (UserManager.isOversea() || initialized) {
            Logger2.d("SMSelfChatHelper", "init returned")
            return
        }
        // The configuration is committed before the listeners are added and before the first
        // connect; the retrofit builder supplies an HTTP/2 client with the two interceptors.
        IMClient.newConfig()
                .enable(true)
                .storage(true, false)
                .retry(2, 3)
                .host(AppConfig.getIMHost())
                .backupHost(AppPreferences.instance.imBackupHost)
                .uploader(uploadListener)
                .retrofitBuilder {
                    val client = RetrofitFactory.buildOkHttpClient(App.INSTANCE, Protocol.HTTP_2)
                            .addInterceptor(PlaceholderInterceptor())
                            .addInterceptor(HeaderInterceptor())
                            .build()
                    RetrofitFactory.buildRetrofit(App.INSTANCE).client(client)
                }
                .tracker(ChatTracker)
                .commit()
        IMClient.addConnectListener(this)
        IMClient.addMessageListener(this)

        // Both share entity types are registered before the first connect call below.
        IMClient.registerContentType(ShareRecordingEntity::class.java)
        IMClient.registerContentType(SharePostEntity::class.java)

        // Connects at once if a user is already logged in; the login subscription below covers
        // later logins.
        connectImWithCurrentUser()

        addDisposable(UserManager.loginEvents().subscribe {
            connectImWithCurrentUser()
        })

        // Logout tears the helper down fully: listeners are removed, both subscriptions are
        // disposed (this one included) and initialized is cleared.
        addDisposable(UserManager.logoutEvents().subscribe {
            onLogoutComplete()
            unregisterListeners()
        })

        initialized = true
        Logger2.d("SMSelfChatHelper", "init finish")
    }

    private fun unregisterListeners() {
        IMClient.removeConnectListener(this)
        IMClient.removeMessageListener(this)
        disposeAll()
        initialized = false
    }

    private fun addDisposable(d: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(d)
    }

    private fun disposeAll() {
        // The reset to null matters because a disposed CompositeDisposable disposes anything added
        // to it straight away, so addDisposable must build a new one.
        if (disposables != null && !disposables!!.isDisposed) {
            disposables!!.dispose()
            disposables = null
        }
    }

    override fun onConnecting() {
        connectStartTime = System.currentTimeMillis()
        // The state events here and in the callbacks below are posted sticky, so a subscriber that
        // registers later still gets the latest state.
        RxBus.getDefault().postSticky(ConnectStateEvent(152))
    }

    override fun onConnected(serverURI: String) {
        // Cost is logged only when onConnecting timed this attempt. A connect reported without it,
        // or after onError reset the timer, goes to Bugly as an exception instead.
        if (connectStartTime > 0) {
            val bundle = Bundle()
            bundle.putLong("cost", System.currentTimeMillis() - connectStartTime)
            FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("qm_im_connect_succ", bundle)
        } else {
            CrashReport.postCatchedException(IMConnectUnknowCostException())
        }
        // Reset so that a repeated onConnected with no new onConnecting is not measured against a
        // stale start.
        connectStartTime = 0
        RxBus.getDefault().postSticky(ConnectStateEvent(1))
    }

    override fun onError(code: Int) {
        val bundle = Bundle()
        bundle.putString("reason", code.toString())
        FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("qm_im_connect_fail", bundle)
        // Cleared on failure, so a later onConnected without a fresh onConnecting counts as an
        // unknown cost.
        connectStartTime = 0
        RxBus.getDefault().postSticky(ConnectStateEvent(7))
    }

    override fun onLogouted(code: Int) {
        // Logout and suspension post the same state code.
        RxBus.getDefault().postSticky(ConnectStateEvent(151))
    }

    override fun onTokenIncorrect(code: Int) {
        RxBus.getDefault().postSticky(ConnectStateEvent(3))
    }

    override fun onSuspended() {
        RxBus.getDefault().postSticky(ConnectStateEvent(151))
    }

    override fun addGlobalNotify(missive: MissiveEntity) {
        // Each incoming missive is converted to a Rong Message, broadcast as a MessageEvent, and
        // then checked for a system notification.
        val chatMessage = ConversationIdHelper.toMessage(missive)
        RxBus.getDefault().post(MessageEvent(chatMessage))
        notifyIfNeeded(chatMessage)
    }

    /**
     * Toasts the server's text unless its code is on a silent list. An ErrorContentEntity with
     * code 1300001 shows nothing, while one with 1400000 shows its text. A farewell with code 1 is
     * silent. Any other content type never toasts, because errMsg stays null. The three silent
     * error codes are the ones sendMessage maps to types 3 and 2.
     */
    override fun sendGlobalError(control: ControlEntity) {
        val content = control.content
        var errMsg: String? = null
        when (content) {
            is ErrorContentEntity -> {
                if (content.code.toInt()
                        !in arrayOf(1500001, 1300000, 1300001)) {
                    errMsg = content.text
                }
            }
            is FarewellContentEntity -> {
                if (content.code !in arrayOf(1L)) {
                    errMsg = content.text
                }
            }

        }
        // Empty text is skipped as well as null.
        if (!errMsg.isNullOrEmpty()) showToast(errMsg)
    }

    /**
     * A BaseMessage whose extra asks for a global notification is shown even while the app is in
     * the foreground. Every other message, including a BaseMessage without that flag, notifies
     * only when the app is in the background.
     */
    private fun notifyIfNeeded(message: Message?) {
        if (message == null) {
            return
        }

        when (message.content) {
            is BaseMessage -> {
                val content = message.content as BaseMessage?
                if (content != null
                        && content.extra != null
                        && content.extra.isShowGlobalNotification) {
                    showPushNotification(message)
                } else if (!ScreenUtils2.isAppForeground()) {
                    showPushNotification(message)
                }
            }

            else -> if (!ScreenUtils2.isAppForeground()) {
                showPushNotification(message)
            }
        }

    }

    /**
     * The session is looked up so the conversation's notification setting is respected: the
     * notification shows only when the converted status is NOTIFY. A lookup error still shows it.
     * A session that is not found completes the Maybe with no value, and nothing shows. Messages
     * with no conversation type or target id are dropped.
     */
    private fun showPushNotification(message: Message) {
        val conversationType = message.conversationType
        val targetId = ChatMessageHelper.getMessageTargetId(message)
        if (conversationType != null && targetId != null) {
            getSession(ConversationIdHelper.toSessionId(conversationType, targetId),
                    ConversationIdHelper.toChatScene(conversationType))
                    .map { ConversationIdHelper.toConversation(it, null) }
                    .subscribe({
                        if (it.notificationStatus == Conversation.ConversationNotificationStatus.NOTIFY) {
                            PushNotifier.show(App.INSTANCE, fromMessage(message))
                        }
                    }, {
                        it.printStackTrace()
                        PushNotifier.show(App.INSTANCE, fromMessage(message))
                    })
        }
    }

    /**
     * 用于主动连接IM
     */
    fun connect() {
        // Does nothing before init has stored a context, or when no numeric user id is logged in.
        connectImWithCurrentUser()
    }

    /**
     * 用于断开Im连接
     */
    fun disconnect() {
        IMClient.disconnect()
    }

    fun getConnectState(): ConnectState? {
        // Returns CHAOTIC before init or after logout, without asking the client.
        if (!initialized) return ConnectState.CHAOTIC
        return IMClient.getConnectionState()
    }

    fun isConnectingOrConnected(): Boolean {
        // Unlike getConnectState, this asks the client directly, whatever the initialized flag
        // says.
        val state = IMClient.getConnectionState()
        return state == ConnectState.CONNECTING
                || state == ConnectState.CONNECTED
    }

    fun isAvailable(): Boolean {
        // Needs both a finished init and the imEnabled preference.
        return initialized && AppPreferences.instance.imEnabled
    }

    fun getTotalUnreadCount(): Observable<Int> {
        return IMClient.getTotalUnreadCount()
    }

    fun fillUnreadCount(conversation: Conversation): Observable<Conversation> {
        // The count is written into the given Conversation and that same object is emitted; if
        // either mapped value is null, 0 is written.
        val sessionId = ConversationIdHelper.toSessionId(conversation.conversationType, conversation.targetId)
        val chatScene = ConversationIdHelper.toChatScene(conversation.conversationType)
        return getUnreadCountByTargetId(sessionId, chatScene)
                .map {
                    conversation.unreadMessageCount = it
                    conversation
                }
    }

    /**
     * 批量获取未读数
     */
    fun fillUnreadCounts(conversations: List<Conversation>): Observable<List<Conversation>> {
        // flatMap merges the per-conversation streams, so the emitted list may not keep the input
        // order. An empty input emits an empty list. The whole chain subscribes on the io
        // scheduler.
        return Observable.fromIterable(conversations)
                .flatMap {
                    fillUnreadCount(it)
                }
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.io())
    }

    fun getUnreadCountByTargetId(sessionId: Long?, chatScene: ChatScene?): Observable<Int> {
        val result: Observable<Int>
        // A missing id or scene yields 0, not an error or an empty stream, unlike the other
        // lookups here.
        if (sessionId == null || chatScene == null) {
            result = Observable.just(0)
        } else {
            result = IMClient.getUnreadCount(sessionId, chatScene)
        }
        return result
    }

    fun clearUnreadCount(sessionId: Long?, chatScene: ChatScene?) {
        if (sessionId != null && chatScene != null) {
            // The result is not used and errors are ignored.
            IMClient.cleanUnreadMsgCount(sessionId, chatScene).subscribe({}, {})
        }
    }

    fun removeConversation(sessionId: Long?, chatScene: ChatScene?): Observable<Boolean> {
        // Here and in the methods below, a missing id or scene returns a source that completes
        // without emitting, so subscribers see neither true nor false.
        return if (sessionId != null && chatScene != null)
            IMClient.removeSession(sessionId, chatScene)
        else
            Observable.empty()
    }

    fun deleteMessages(sessionId: Long?, chatScene: ChatScene?): Observable<Int> {
        if (sessionId != null && chatScene != null) {
            // The delete event is posted only after the returned Observable is subscribed and
            // ends: true on completion, false on error. Listeners hear nothing unless a caller
            // subscribes.
            return IMClient.deleteMessagesBySession(sessionId, chatScene)
                    .doOnComplete {
                        RxBus.getDefault().post(ConversationDeleteEvent(ConversationIdHelper.toConversationType(chatScene),
                                ConversationIdHelper.toTargetId(chatScene, sessionId),
                                true))
                    }
                    .doOnError {
                        RxBus.getDefault().post(ConversationDeleteEvent(ConversationIdHelper.toConversationType(chatScene),
                                ConversationIdHelper.toTargetId(chatScene, sessionId),
                                false))
                    }
        } else return Observable.empty()
    }

    fun getSession(sessionId: Long?, chatScene: ChatScene?): Maybe<SessionEntity> {
        if (sessionId != null && chatScene != null) {
            return IMClient.getSession(sessionId, chatScene)
        } else return Maybe.empty()
    }

    fun getConversationList(count: Int, order: Int): Observable<Map<SessionEntity, MissiveEntity>> {
        // count and order are passed to the client unchanged.
        return IMClient.typeConversationList(count, order)
    }

    /**
     * 设置会话的置顶状态
     */
    fun setConversationSticky(sessionId: Long?, chatScene: ChatScene?, isPin: Boolean): Observable<Boolean> {
        return if (sessionId != null && chatScene != null)
            // The sticky-state event fires only on successful completion; a failure posts nothing.
            IMClient.setSessionSticky(sessionId, chatScene, isPin)
                    .doOnComplete {
                        RxBus.getDefault().post(
                                ConversationInfo2(
                                        ConversationIdHelper.toTargetId(chatScene, sessionId),
                                        ConversationIdHelper.toConversationType(chatScene),
                                        isPin))
                    }
        else
            Observable.empty()
    }

    /**
     * 设置会话是否会话消息免打扰
     */
    fun setConversationMute(sessionId: Long?, chatScene: ChatScene?, isChatBlock: Boolean): Observable<Boolean> {
        return if (sessionId != null && chatScene != null)
            // Unlike the sticky setter, this posts no bus event.
            IMClient.setSessionMute(sessionId, chatScene, isChatBlock)
        else
            Observable.empty()
    }

    fun getConversationTag(sessionId: Long?, chatScene: ChatScene?): Maybe<String> {
        return if (sessionId != null && chatScene != null)
            IMClient.getSessionTag(sessionId, chatScene)
        else
            Maybe.empty()
    }

    /**
     * 修改会话标签类型
     */
    fun setConversationTag(sessionId: Long?, conversationType: ChatScene?, tag: String?):
            Observable<Boolean> {
        return if (sessionId != null && conversationType != null)
            IMClient.setSessionTag(sessionId, conversationType, tag)
        else
            Observable.empty()
    }


    /**
     * 获取历史聊天记录
     */
    fun getHistoryMessages(sessionId: Long?, chatScene: ChatScene?,
            lastSentTime: Long, messageNum: Int): Observable<List<MissiveEntity>> {
        return if (sessionId != null && chatScene != null)
            IMClient.getHistoryMessages(sessionId, chatScene, lastSentTime, messageNum)
        else
            Observable.empty()
    }

    /**
     * 批量获取聊天记录
     */
    fun getAllMessages(sessionId: Long?, chatScene: ChatScene?): Observable<List<MissiveEntity>> {
        return if (sessionId != null && chatScene != null)
            IMClient.getMessages(sessionId, chatScene)
        else
            Observable.empty()
    }

    /**
     * The conversation's messages that mention this user.
     */
    fun getAtMessages(sessionId: Long?, chatScene: ChatScene?): Observable<List<MissiveEntity>> {
        // selfId is null when the current user id is not numeric. Messages with no mention data
        // never match.
        val selfId = currentUserId.toLongOrNull()
        return getAllMessages(sessionId, chatScene).map { missives -> missives.filter { it.mention?.ids?.contains(selfId) == true } }
    }

    fun deleteMessage(missive: MissiveEntity) {
        // The status is flagged deleted on the passed object first, so the in-memory copy is
        // marked even when it has no id or the client delete fails; that result is ignored.
        missive.status.setDeleted(true)
        missive.id?.toLong()?.apply {
            IMClient.deleteMessage(this).subscribe({}, {})
        }
    }

    fun shareRecordingToUser(item: ChatRecordingBean?, sessionId: String?) {
        if (item != null && !TextUtils.isEmpty(sessionId)) {
            // Private targets go through ChatIdUtils.normalizeSmUserId; the group variants below
            // pass the id as given. A null item or empty id sends nothing.
            val missive = ChatIdUtils.normalizeSmUserId(sessionId!!)
            sendMessage(ShareRecordingMessageSender(missive, Conversation.ConversationType.PRIVATE, item))
        }
    }

    fun shareToUser(item: ChatShareBean?, sessionId: String?) {
        if (item != null && !TextUtils.isEmpty(sessionId)) {
            val missive = ChatIdUtils.normalizeSmUserId(sessionId!!)
            sendMessage(CustomShareMessageSender(missive, Conversation.ConversationType.PRIVATE, item))
        }
    }

    fun sharePostToUser(item: ChatShareBean?, sessionId: String?) {
        if (item != null && !TextUtils.isEmpty(sessionId)) {
            val missive = ChatIdUtils.normalizeSmUserId(sessionId!!)
            sendMessage(SharePostMessageSender(missive, Conversation.ConversationType.PRIVATE, item))
        }
    }

    fun shareRecordingToGroup(item: ChatRecordingBean?, sessionId: String?) {
        if (item != null && !TextUtils.isEmpty(sessionId)) {
            sendMessage(ShareRecordingMessageSender(sessionId, Conversation.ConversationType.GROUP, item))
        }
    }

    fun shareToGroup(item: ChatShareBean?, sessionId: String?) {
        if (item != null && !TextUtils.isEmpty(sessionId)) {
            sendMessage(CustomShareMessageSender(sessionId, Conversation.ConversationType.GROUP, item))
        }
    }

    fun sharePostToGroup(item: ChatShareBean?, sessionId: String?) {
        if (item != null && !TextUtils.isEmpty(sessionId)) {
            sendMessage(SharePostMessageSender(sessionId, Conversation.ConversationType.GROUP, item))
        }
    }

    fun sendMessage(sender: BaseMessageSender) {
        // startTime is taken before the missive is built, so the logged cost includes creating it.
        val startTime = System.currentTimeMillis()
        val missive = sender.createMissive()
        // A sender that builds no missive, or a missive with no content, sends nothing and
        // triggers no callback, event or analytics.
        if (missive != null) {
            val content = missive.content
            if (content != null) {
                IMClient.sendMessage(missive.sessionId, missive.chatScene, content,
                        missive.extra, missive.options, object : IMSendCallback {
                    // onAttached and onSuccess post the same kind of wrapper, so listeners see the
                    // message both when it is attached and when it is sent.
                    override fun onAttached(missive: MissiveEntity) {
                        val chatMessage = ConversationIdHelper.toMessage(missive)
                        RxBus.getDefault().post(RongMessageWrapper(chatMessage))
                    }

                    override fun onSuccess(missive: MissiveEntity) {
                        val chatMessage = ConversationIdHelper.toMessage(missive)
                        RxBus.getDefault().post(RongMessageWrapper(chatMessage))
                        val bundle = Bundle()
                        bundle.putLong("cost",
                                System.currentTimeMillis() - startTime)
                        FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("qm_im_send_msg_succ", bundle)
                    }

                    override fun onError(missive: MissiveEntity?, errorCode: Int) {
                        // Error codes become a wrapper type. 1300000 or 1300001 gives 3, 1500001
                        // gives 2, and 1500002 passes through as itself. Any other code, such as
                        // 500, gives 1. The failure is logged even when the client supplies no
                        // missive.
                        val type = when (errorCode) {
                            1300000, 1300001 -> 3
                            1500001 -> 2
                            1500002 -> 1500002
                            else -> 1
                        }
                        if (missive != null) {
                            val chatMessage = ConversationIdHelper.toMessage(missive)
                            RxBus.getDefault().post(RongMessageWrapper(chatMessage, type))
                        }
                        val bundle = Bundle()
                        bundle.putString("reason", errorCode.toString())
                        FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("qm_im_send_msg_fail", bundle)
                    }
                })
            }
        }
    }

    fun fetchNameAndAvatar(sessionId: Long) {
        // Uses the same callback shape as sendMessage but logs no analytics, and 1500002 falls
        // into the default type 1 here.
        IMClient.fetchNameAndAvatar(sessionId, object : IMSendCallback {
            override fun onAttached(missive: MissiveEntity) {
                val chatMessage = ConversationIdHelper.toMessage(missive)
                RxBus.getDefault().post(RongMessageWrapper(chatMessage))
            }

            override fun onSuccess(missive: MissiveEntity) {
                val chatMessage = ConversationIdHelper.toMessage(missive)
                RxBus.getDefault().post(RongMessageWrapper(chatMessage))
            }

            override fun onError(missive: MissiveEntity?, errorCode: Int) {
                val type = when (errorCode) {
                    1300000, 1300001 -> 3
                    1500001 -> 2
                    else -> 1
                }
                if (missive != null) {
                    val chatMessage = ConversationIdHelper.toMessage(missive)
                    RxBus.getDefault().post(RongMessageWrapper(chatMessage, type))
                }
            }
        })
    }

    /**
     * Returns early when there is no context yet, no current user id, or an id that is not a Long.
     * isLogin is checked after that, so a stored id alone does not connect.
     */
    private fun connectImWithCurrentUser() {
        val context = appContext ?: return
        val curId = UserManager.getCurrentUserId() ?: return
        val uid = curId.toLongOrNull() ?: return
        if (UserManager.isLogin()) {
            IMClient.connect(context, uid)
            // ChatInfoCache is seeded with the normalized id, and the name and avatar are set
            // after connect is issued.
            ChatInfoCache.getInstance().init(ChatIdUtils.normalizeSmUserId(
                    UserManager.getCurrentUserId() ?: ""))
            IMClient.setUserInfo(UserManager.getUserName(),
                                UserManager.getCurrentUser()?.avatar)
        }
    }

    private fun onLogoutComplete() {

    }

    /**
     * Given to the client in init. The path is parsed as a Uri and resolved to a file path, and
     * image uploads are compressed first. onStart is called on the caller's thread once the io
     * work has been scheduled.
     */
    private val uploadListener: IMConfig.Uploader = object : IMConfig.Uploader() {
        override fun upload(type: String, path: String, callback: IMConfig.UploadCallback) {
            // File work runs on the io scheduler; errors are reported through the callback.
            Observable.just(path)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            {
                                val realPath = ImagePickUtils.getPathFromUri(Uri.parse(it))
                                // Only the type "image" is compressed; other types upload the
                                // resolved path as it is.
                                val finalPath = if (type == "image") zipImage(realPath) else realPath
                                // A null path, from an unresolved Uri or a failed compression,
                                // fails the upload before FileUploader is called.
                                if (finalPath == null) {
                                    callback.onFailure(IOException("path is null"))
                                    return@subscribe
                                }
                                val item = FileInfo(businessType = "im", path = finalPath)
                                FileUploader.uploadFile(item, object : UploadCallback {
                                    override fun onFailure(id: Long, errorCode: Int, errorMsg: String?) {
                                        callback.onFailure(IOException("id=$id, errorCode=$errorCode, errorMsg=$errorMsg"))
                                    }

                                    override fun onProgress(id: Long, current: Long, total: Long) {
                                        // Progress and success are moved to the main thread; the
                                        // client's callback takes total before current.
                                        ThreadUtils.runOnMainThread(Runnable {
                                            callback.onProgress(total, current)
                                        })
                                    }

                                    override fun onSuccess(id: Long) {
                                        ThreadUtils.runOnMainThread(Runnable {
                                            // The URL is looked up by upload id after success; a
                                            // missing URL becomes a failure.
                                            val url = FileUploader.getUploadUrl(id)
                                            if (url != null) {
                                                callback.onSuccess(url)
                                            } else {
                                                callback.onFailure(IOException("getUrlById is null"))
                                            }
                                        })
                                    }
                                })
                            },
                            {
                                // An exception thrown while resolving or compressing ends here,
                                // wrapped in an IOException.
                                callback.onFailure(IOException(it))
                            }
                    )
            callback.onStart()
        }
    }

    // 对图片进行质量压缩，超过大小时循环降低质量重新压缩
    private fun zipImage(path: String?, maxSize: Int = 100): String? {
        // Luban's get() runs synchronously, here on the upload's io thread. It writes into the
        // app's external pictures directory, and the last returned file is used as the result.
        val files = Luban.with(App.INSTANCE)
                .load(path)
                .ignoreBy(maxSize)
                .setFocusAlpha(false)
                .setTargetDir(App.INSTANCE?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path)
                .get()
        var resultPath: String? = files.lastOrNull()?.path
        var quality = 90
        // Next, the file is re-encoded as JPEG while it is over 100 KB, decoding it sampled to 720
        // by 1280. Quality starts at 90 and drops by 5 per pass. After the pass at 25 it reaches
        // 20 and the loop stops, so there are at most 14 passes. Each pass writes a new file from
        // createImageFile.
        while (needCompress(100, resultPath)) {
            val bitmap = BitmapUtils.decodeSampledBitmap(resultPath, 720, 1280)
            val file = ImagePickUtils.createImageFile(App.INSTANCE)
            BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, quality, file)
            resultPath = file.path
            quality -= 5
            if (quality <= 20) {
                break
            }
        }
        return resultPath
    }

    /**
     * Sizes are compared in bytes: leastCompressSize shl 10 multiplies by 1024, so 100 becomes
     * 102400. A 102401-byte file needs compressing, while one of exactly 102400 does not. A
     * missing file never needs it, and a threshold of zero or less always does.
     */
    private fun needCompress(leastCompressSize: Int, path: String?): Boolean {
        if (leastCompressSize > 0) {
            val source = File(path)
            Log.d("imClient", "needCompress file path = $path size = ${source.length()}")
            if (!source.exists()) {
                return false
            }
            return source.length() > leastCompressSize shl 10
        }
        return true
    }

    /**
     * An empty string when nobody is logged in, never null.
     */
    val currentUserId: String
        get() = UserManager.getCurrentUserId() ?: ""
}
