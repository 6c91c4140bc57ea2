package com.lorrenia.chatlib.chat.presenter

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.core.math.MathUtils
import com.lorrenia.chatlib.ChatAnalytics
import com.lorrenia.chatlib.ConversationIdHelper
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.bean.ChatTargetProfileBean
import com.lorrenia.chatlib.bean.message.CustomShareMessage
import com.lorrenia.chatlib.bean.message.InviteCollabMessage
import com.lorrenia.chatlib.bean.message.PostShareMessage
import com.lorrenia.chatlib.bean.message.SharePostMessage
import com.lorrenia.chatlib.bean.sender.BaseMessageSender
import com.lorrenia.chatlib.bean.sender.CustomShareMessageSender
import com.lorrenia.chatlib.bean.sender.ImageMessageSender
import com.lorrenia.chatlib.bean.sender.SharePostMessageSender
import com.lorrenia.chatlib.bean.sender.ShareRecordingMessageSender
import com.lorrenia.chatlib.bean.sender.TextMessageSender
import com.lorrenia.chatlib.bean.sender.VoiceMessageSender
import com.lorrenia.chatlib.chat.ChatMessageUtils
import com.lorrenia.chatlib.chat.adapter.MessageMarkers
import com.lorrenia.chatlib.chat.adapter.UnsupportedCell
import com.lorrenia.chatlib.chat.adapter.card.custom.CustomShareModel
import com.lorrenia.chatlib.chat.adapter.card.customself.SelfCustomShareModel
import com.lorrenia.chatlib.chat.adapter.card.post.PostShareModel
import com.lorrenia.chatlib.chat.adapter.card.postself.SelfPostShareModel
import com.lorrenia.chatlib.chat.adapter.cell.SelfMessageAdapter
import com.lorrenia.chatlib.chat.adapter.cell.text.TextMessageModel
import com.lorrenia.chatlib.chat.image.ImageMessageCell.ImageMessageData
import com.lorrenia.chatlib.chat.adapter.image.outgoing.SelfImageModel
import com.lorrenia.chatlib.chat.adapter.share.incoming.SharePostModel
import com.lorrenia.chatlib.chat.adapter.share.outgoing.SelfSharePostModel
import com.lorrenia.chatlib.chat.adapter.tip.notification.NotificationModel
import com.lorrenia.chatlib.chat.adapter.tip.status.StatusMessageModel
import com.lorrenia.chatlib.chat.adapter.tip.time.TimeDividerModel
import com.lorrenia.chatlib.chat.voicecell.SentVoiceDelegate.SentVoiceItem
import com.lorrenia.chatlib.chat.voicecell.VoiceAdapter.VoiceModel
import com.lorrenia.chatlib.chat.function.ChatFunctionContract
import com.lorrenia.chatlib.chat.model.MessageModel
import com.lorrenia.chatlib.event.ChatModelChangeEvent
import com.lorrenia.chatlib.event.ConversationDeleteEvent
import com.lorrenia.chatlib.event.ConnectStateEvent
import com.lorrenia.chatlib.event.DeclineChatRequestEvent
import com.lorrenia.chatlib.event.RongMessageWrapper
import com.lorrenia.chatlib.inbox.header.InboxHeaderModel
import com.lorrenia.chatlib.network.ApiService
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.chatlib.voice.VoicePlayer
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.DateTimeUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.framework.utils.date.TimeFormatter
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.chatinterfacelib.event.MessageEvent
import com.lorrenia.quasato.general.view.hashtag.model.AtTag
import com.lorrenia.quasato.user.model.BlockEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage
import java.util.concurrent.TimeUnit

abstract class SelfChatPresenter2 : ChatFunctionContract.Presenter() {
    protected var insertPosition = 0
    private var subscribed = false
    protected var tipModel: StatusMessageModel? = null
    protected var conversationType: Conversation.ConversationType? = null
    private var topBanner: InboxHeaderModel? = null
    private var familyId: String? = null
    private var mNeedRefresh = false
    private val TAG = javaClass.simpleName
    private val mCurrentPageName: String by lazy {
        StateManager.getInstance().currentPageName ?: ""
    }
    private val mSourceName: String by lazy {
        StateManager.getInstance().sourceName ?: ""
    }
    private val mApi: ApiService by lazy {
        ChatApiHolder.API
    }

    companion object {
        private var PAGE_SIZE = 20
        private var TIME_GAP_MILLIS = TimeUnit.MINUTES.toMillis(2)
    }

    protected val models = ArrayList<Any>()
    protected var targetProfile: ChatTargetProfileBean = ChatTargetProfileBean()
    private var chatMode = 1

    // 从末尾向前查找，下标 0 不参与
    private val lastMessageTime: Long
        get() {
            for (i in models.size - 1 downTo 1) {
                val model = models[i]
                if (model is MessageModel) {
                    return model.messageTime
                }
            }
            return 0
        }

    private val lastMessageId: Long
        get() = models.find {
            it is MessageModel
        }
            ?.let { it as MessageModel }
            // the history is asked for by time: the messages sent before the oldest shown
            ?.messageTime ?: 0

    protected abstract fun getExtraParams(): MutableMap<String, Any>

    protected fun setNeedRefresh(refresh: Boolean) {
        mNeedRefresh = refresh
    }

    protected fun isNeedRefresh(): Boolean = mNeedRefresh

    override fun getViewClass(): Class<*> {
        return ChatFunctionContract.View2::class.java
    }

    protected fun getCurrentPageName(): String = mCurrentPageName

    protected fun getSourceName(): String = mSourceName

    protected fun getApi(): ApiService = mApi

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        intent?.let {
            familyId = it.getStringExtra("familyId")
            val targetProfile: ChatTargetProfileBean? = it.getParcelableExtra("CHAT_TARGET_PROFILE_BEAN")
            if (targetProfile != null) {
                this.targetProfile = targetProfile
            }
        }
        reload()
    }

    override fun pause() {
        super.pause()
        val id = ConversationIdHelper.toConversationId(conversationType, this.targetProfile.targetId)
        val category = ConversationIdHelper.toCategory(conversationType)
        SMSelfChatHelper.instance.clearUnreadCount(id, category)
    }

    override fun removeTipModels() {
        if (mNeedRefresh) {
            val newList = models.filter {
                //过滤未读标记
                it !is MessageMarkers.UnreadMarker
            }
            models.clear()
            models.addAll(newList)
            mNeedRefresh = false
            //移除后通知刷新
            notifyModelsChanged()
        }
    }

    private fun subscribeEvents() {
        if (subscribed) {
            return
        }
        subscribed = true
        addDisposable(RxBus.getInstance()
                .toObservableSticky(ConnectStateEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> updateChatMode(event.state) })

        addDisposable(RxBus.getInstance()
                .toObservable(MessageEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    val message = t.message as Message
                    if (acceptMessage(message)) {
                        createModel(message)?.let {
                            addModel(it)
                        }
                        if (ChatMessageUtils.shouldNotify(message)) {
                            onMessageArrived(message)
                        }
                        if (isStarted()) {
                            SMSelfChatHelper.instance.clearUnreadCount(ConversationIdHelper.toConversationId(conversationType, targetProfile.targetId), ConversationIdHelper.toCategory(conversationType))
                        }
                        ensureChatMode()
                        getView()?.hideAll()
                    }
                })

        addDisposable(RxBus.getInstance()
                .toObservable(RongMessageWrapper::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    val message = event.message
                    if (acceptMessage(message)) {
                        when (event.position) {
                            1 -> showToastResId(R.string.chatlib_send_message_error_default)
                            2 -> showToastResId(R.string.chatlib_send_message_error_reject_by_block)
                            3 -> showToastResId(R.string.chatlib_send_message_error_not_in_group)
                            4 -> showToastResId(R.string.chatlib_send_message_error_send_over_frequency)
                            5 -> showToastResId(R.string.chatlib_send_message_error_size_out_of_limit)
                        }

                        val id2 =
                            if (familyId.isNullOrEmpty()) this.targetProfile.familyId else familyId
                        val status = message.sentStatus
                        if (status != null) {
                            when (status) {
                                Message.SentStatus.SENT -> {
                                    ChatAnalytics.logSendMessage(
                                        getCurrentPageName(),
                                        getExtraParams(),
                                        message,
                                        true,
                                        id2,
                                        this.targetProfile.targetId
                                    )
                                }
                                Message.SentStatus.FAILED -> {
                                    val map = getExtraParams()
                                    map["errorcode"] = event.duration
                                    ChatAnalytics.logSendMessage(
                                        getCurrentPageName(),
                                        map,
                                        message,
                                        false,
                                        id2,
                                        this.targetProfile.targetId
                                    )
                                }
                                else -> {
                                }
                            }
                        }
                        updateMessage(message)
                        handleSendError(event)
                    }
                })

        addDisposable(RxBus.getInstance()
                .toObservable(ChatModelChangeEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> getView()?.showItem(event.item) })

        addDisposable(RxBus.getInstance()
                .toObservable(BlockEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event.isBlocked) {
                        val userId = ChatIdUtils.normalizeSmUserId(event.userID)
                        if (TextUtils.equals(userId, targetProfile.targetId)) {
                            val id = ConversationIdHelper.toConversationId(Conversation.ConversationType.PRIVATE, userId)
                            val category = ConversationIdHelper.toCategory(Conversation.ConversationType.PRIVATE)

                            SMSelfChatHelper.instance.removeConversation(id, category)
                                    .subscribeIgnoringErrors()
                            reload()
                        }
                    }
                })

        addDisposable(RxBus.getInstance()
                .toObservable(ConversationDeleteEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (targetProfile.targetId == event.targetId) {
                        reload()
                    }
                })

        addDisposable(RxBus.getInstance()
                .toObservable(UserInfo::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { userInfo -> onUserInfoChanged(userInfo) })
    }

    private fun handleSendError(event: RongMessageWrapper) {
        if (event.position == 1500002) {
            models.add(StatusMessageModel(ResourceUtils.getString(R.string.chatlib_stranger_chat_limit, AppPreferences.getInstance().strangerChatLimit)))
            notifyModelsChanged()
        }
    }

    override fun reload() {
        models.clear()
        insertPosition = 0
        tipModel = null
        resetState()
        updateHeaderMode()
        getView()?.showFunctionCount(0)
        var unreadCount = 0
        val id = ConversationIdHelper.toConversationId(conversationType, this.targetProfile.targetId)
        val category = ConversationIdHelper.toCategory(conversationType)
        addDisposable(SMSelfChatHelper.instance.getUnreadCountByTargetId(id, category)
                .flatMap {
                    unreadCount = it
                    val pageSize = MathUtils.clamp(unreadCount, PAGE_SIZE, 200)
                    SMSelfChatHelper.instance.getHistoryMessages(id, category, Long.MAX_VALUE, pageSize)
                }
                .map { messages -> messages.map { message -> ConversationIdHelper.toMessage(message) } }
                .doFinally { SMSelfChatHelper.instance.clearUnreadCount(id, category) }
                .subscribe({ messages: List<Message> ->
                    //添加未读条目
                    val list = messages.map { it as Any }.toMutableList()
                    var unreadMarker: MessageMarkers.UnreadMarker? = null
                    if (unreadCount > 0 && list.isNotEmpty()) {
                        val markerPosition = unreadCount.coerceAtMost(list.size)
                        setNeedRefresh(true)
                        unreadMarker = MessageMarkers.UnreadMarker(markerPosition)
                        unreadMarker.update(list[markerPosition - 1] as Message)
                        list.add(markerPosition, unreadMarker)
                    }
                    //重置未读计数
                    getView()?.showCount(0)

                    val models = list.reversed().mapNotNull {
                        if (it is Message) {
                            createModel(it)
                        } else {
                            it as MessageModel
                        }
                    }

                    addDataToModels(models, false)
                    if (isNeedRefresh()) {
                        getView()?.showItemState(unreadMarker, true)
                    } else {
                        getView()?.scrollToBottom(false)
                    }
                }, {
                    Logger.logError("SelfChatPresenter loadData", it)
                })
        )

        onSubscribeHook()
        addDisposable(SMSelfChatHelper.instance.getConversationTag(id, category)
                .subscribe({ error ->
                    getView()?.showError(error)
                }, {})
        )
    }

    protected open fun onSubscribeHook() {

    }

    override fun loadMore() {
        val messageId = lastMessageId
        if (messageId > 0) {
            val id = ConversationIdHelper.toConversationId(conversationType, this.targetProfile.targetId)
            val category = ConversationIdHelper.toCategory(conversationType)
            addDisposable(SMSelfChatHelper.instance.getHistoryMessages(id, category, messageId, PAGE_SIZE)
                    .map { messages -> messages.map { m -> ConversationIdHelper.toMessage(m) } }
                    .subscribe({ messages ->
                        if (messages.isNotEmpty()) {
                            val models = messages.reversed().mapNotNull {
                                createModel(it)
                            }
                            addDataToModels(models, true)
                        }
                        getView()?.setLoading(false)
                    }, {
                        getView()?.setLoading(false)
                        Logger.logError("SelfChatPresenter loadMore", it)
                    }))
        } else {
            getView()?.setLoading(false)
        }
    }

    override fun attachView(view: ChatFunctionContract.View2) {
        super.attachView(view)
        ChatAnalytics.logEventWithParams(getCurrentPageName(), getExtraParams())
        subscribeEvents()
        updateChatMode(1)
    }

    override fun onFollowChanged(id: String, followed: Boolean) {}

    override fun sendText(content: String, atList: ArrayList<AtTag>?, clientId: String?) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        sendMessage(TextMessageSender(targetProfile.targetId, conversationType, content, atList, clientId))
    }

    override fun sendImage(imagePath: String?) {
        if (imagePath.isNullOrEmpty()) {
            return
        }
        sendMessage(ImageMessageSender(targetProfile.targetId, conversationType, imagePath))
    }

    override fun sendVoice(voicePath: String, duration: Int) {
        sendMessage(VoiceMessageSender(targetProfile.targetId, conversationType, voicePath, duration))
    }

    override fun sendRecording(chatRecordingBean: ChatRecordingBean) {
        sendMessage(ShareRecordingMessageSender(targetProfile.targetId, conversationType, chatRecordingBean))
    }

    override fun sendSharePost(chatShareBean: ChatShareBean) {
        sendMessage(SharePostMessageSender(targetProfile.targetId, conversationType, chatShareBean))
    }

    override fun sendCustomShare(chatShareBean: ChatShareBean) {
        sendMessage(CustomShareMessageSender(targetProfile.targetId, conversationType, chatShareBean))
    }

    override fun saveDraft(text: String?) {
        val id = ConversationIdHelper.toConversationId(conversationType, this.targetProfile.targetId)
        val category = ConversationIdHelper.toCategory(conversationType)
        SMSelfChatHelper.instance.setConversationTag(id, category, text).subscribeIgnoringErrors()
    }

    private fun updateChatMode(chatMode: Int) {
        if (this.chatMode != chatMode) {
            this.chatMode = chatMode
            if (topBanner == null) {
                topBanner = InboxHeaderModel()
            }
            topBanner?.mode = this.chatMode
            if (this.chatMode == 1) {
                ThreadUtils.postDelayed({
                    topBanner = null
                    notifyModelsChanged()
                }, 2000)
            }
            getView()?.showItem(topBanner)
            notifyModelsChanged()
        }
    }

    private fun sendMessage(sender: BaseMessageSender) {
        SMSelfChatHelper.instance.sendMessage(sender)
    }

    private fun createModel(message: Message?): MessageModel? {
        if (message == null) {
            return null
        }
        val isOutgoing = isOutgoing(message)
        val model: MessageModel? = when (message.content) {
            is TextMessage -> {
                if (isOutgoing) {
                    SelfMessageAdapter.SelfMessageModel()
                } else {
                    TextMessageModel()
                }
            }
            is ImageMessage -> {
                if (isOutgoing) {
                    SelfImageModel()
                } else {
                    ImageMessageData()
                }
            }
            is VoiceMessage -> {
                if (isOutgoing) {
                    VoiceModel()
                } else {
                    SentVoiceItem()
                }
            }
            is SharePostMessage -> {
                if (isOutgoing) {
                    SelfSharePostModel()
                } else {
                    SharePostModel()
                }
            }
            is InviteCollabMessage -> {
                if (isOutgoing) {
                    SelfSharePostModel()
                } else {
                    SharePostModel()
                }
            }
            is InformationNotificationMessage -> {
                NotificationModel()
            }

            is CustomShareMessage -> {
                if (isOutgoing) {
                    SelfCustomShareModel()
                } else {
                    CustomShareModel()
                }
            }
            is PostShareMessage -> {
                if (isOutgoing) {
                    SelfPostShareModel()
                } else {
                    PostShareModel()
                }
            }
            else -> {
                if (isOutgoing) {
                    null
                } else {
                    UnsupportedCell.UnsupportedMessageModel()
                }
            }
        }

        updateModel(model, message)
        //按过期时间过滤通知
        if (model is NotificationModel) {
            val expireTime = model.expireTime
            if (!expireTime.isNullOrEmpty() && DateTimeUtils.compare(DateTimeUtils.now(), expireTime) > 0) {
                return null
            }
        }

        return model
    }

    open fun updateModel(models: MessageModel?, message: Message) {
        models?.update(message)
    }

    private fun addDataToModels(models: List<MessageModel>, isLoadMore: Boolean) {
        if (models.isEmpty()) {
            return
        }

        val newModels = mutableListOf<Any>()
        var lastTime: Long = if (isLoadMore) {
            0
        } else {
            lastMessageTime
        }

        models.forEach {
            val add = if (lastTime == 0L) {
                true
            } else {
                val gap = it.messageTime - lastTime
                gap > TIME_GAP_MILLIS
            }

            if (add) {
                newModels.add(TimeDividerModel(formatTime(it.messageTime)))
            }
            lastTime = it.messageTime
            newModels.add(it)
        }

        if (isLoadMore) {
            this.models.addAll(insertPosition, newModels)
        } else {
            this.models.addAll(newModels)
        }

        notifyModelsChanged()
        Log.d(TAG, "addDataToModels: ${this.models.size}/$isLoadMore")
    }

    private fun addModel(model: MessageModel?) {
        model?.let {
            val lastTime = lastMessageTime
            val add = if (lastTime == 0L) {
                true
            } else {
                val gap = it.messageTime - lastTime
                gap > TIME_GAP_MILLIS
            }
            if (add) {
                models.add(TimeDividerModel(formatTime(it.messageTime)))
            }
            models.add(it)
            notifyModelsChanged()
        }
    }

    private fun updateMessage(message: Message?) {
        message ?: return

        Log.d(TAG, "message update: ->" + message.uId + message.sentStatus)
        val models =
            models.find { it is MessageModel && it.messageId == message.messageId }
        if (models == null) {
            addModel(createModel(message))
            getView()?.scrollToBottom(true)
        } else {
            Log.d(TAG, "message update find: ->" + message.sentStatus)
            val model = models as MessageModel
            model.update(message)
            getView()?.showItem(model)
        }
    }

    protected fun ensureChatMode() {
        if (targetProfile.chatMode != 1) {
            targetProfile.chatMode = 1
            getView()?.showStatus(ChatFunctionContract.View2.first)
        }
    }

    protected fun updateHeaderMode() {
        getView()?.let {
            val action = when (targetProfile.chatMode) {
                1 -> ChatFunctionContract.View2.first
                2 -> {
                    if ("chat_list_request" == getSourceName()) {
                        ChatFunctionContract.View2.fourth
                    } else {
                        ChatFunctionContract.View2.second
                    }
                }
                3 -> ChatFunctionContract.View2.third
                4 -> ChatFunctionContract.View2.fourth
                5 -> ChatFunctionContract.View2.fifth
                6 -> ChatFunctionContract.View2.sixth
                else -> ChatFunctionContract.View2.first
            }
            it.showStatus(action)
        }
    }

    override fun onDetached() {
        RxBus.getInstance().post(
            DeclineChatRequestEvent(
                targetProfile.targetId,
                ChatMessageHelper.getConversationTypeName(conversationType)
            )
        )
        getView()?.refresh()
    }

    protected fun notifyModelsChanged() {
        val newList = mutableListOf<Any>()
        newList.addAll(models)
        topBanner?.let {
            newList.add(0, it)
        }
        getView()?.showItems(newList)
    }

    protected abstract fun acceptMessage(message: Message): Boolean

    protected abstract fun resetState()

    protected open fun onMessageArrived(targetId: Message) {

    }

    protected abstract fun onUserInfoChanged(userInfo: UserInfo)

    protected fun isOutgoing(message: Message): Boolean {
        return message.messageDirection == Message.MessageDirection.SEND
    }

    private fun formatTime(time: Long): String? {
        return TimeFormatter.format(time, TimeUnit.MILLISECONDS)
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        //销毁的时候停止语音
        VoicePlayer.getInstance().stop()
    }
}
