/*
 * Drives a chat screen by keeping `models`, an ordered list of message models, time dividers and
 * an optional unread tip, and pushing a copy of it to the view through refreshView. reload fetches
 * the unread count, then a page of history, and restores the draft. loadMore inserts older pages
 * at the front, anchored on the oldest loaded message id. After attachView, RxBus subscriptions
 * append incoming messages, update send status with toasts and analytics, and reload on block or
 * clear-history events. Subclasses decide which messages belong here and supply analytics params,
 * data clearing and user-info handling.
 */
package com.lorrenia.chatlib.chat.presenter

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.lorrenia.chatlib.ChatAnalytics
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.RongChatManager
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
import com.lorrenia.chatlib.inbox.InboxHeaderCell.InboxHeaderModel
import com.lorrenia.chatlib.chat.ChatNotificationPolicy
import com.lorrenia.chatlib.chat.adapter.RequestMessageCell.RequestMessageModel
import com.lorrenia.chatlib.chat.adapter.UnreadTipCell.UnreadTipModel
import com.lorrenia.chatlib.chat.adapter.cell.SelfMessageAdapter
import com.lorrenia.chatlib.chat.adapter.cell.TextMessageCell
import com.lorrenia.chatlib.chat.image.ImageMessageCell
import com.lorrenia.chatlib.chat.adapter.image.SelfImageCell
import com.lorrenia.chatlib.chat.adapter.share.CustomShareCell
import com.lorrenia.chatlib.chat.adapter.share.PostShareCell
import com.lorrenia.chatlib.chat.adapter.share.SelfCustomShareCell
import com.lorrenia.chatlib.chat.adapter.share.SelfPostShareCell
import com.lorrenia.chatlib.chat.adapter.sharepost.SelfSharePostCell
import com.lorrenia.chatlib.chat.adapter.sharepost.SharePostCell
import com.lorrenia.chatlib.chat.adapter.system.NotificationCell.NotificationModel
import com.lorrenia.chatlib.chat.adapter.system.StatusMessageCell.StatusMessageModel
import com.lorrenia.chatlib.chat.adapter.system.TimeDividerCell.TimeDividerModel
import com.lorrenia.chatlib.chat.adapter.voice.SelfVoiceCell
import com.lorrenia.chatlib.chat.adapter.voice.VoiceCell
import com.lorrenia.chatlib.chat.function.ChatFunctionContract
import com.lorrenia.chatlib.chat.model.MessageModel
import com.lorrenia.chatlib.event.ChatModelChangeEvent
import com.lorrenia.chatlib.event.ChatStatusEvent
import com.lorrenia.chatlib.event.ClearMessageHistoryEvent
import com.lorrenia.chatlib.event.DeclineChatRequestEvent
import com.lorrenia.chatlib.event.RongMessageWrapper
import com.lorrenia.chatlib.network.ApiService
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.chatlib.voice.VoicePlayer
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.VersionUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.framework.utils.date.TimeFormatter
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.event.ChatRefreshEvent
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.general.view.hashtag.model.AtTag
import com.lorrenia.quasato.user.model.BlockEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage
import java.util.concurrent.TimeUnit

/**
 * Subclasses must implement shouldHandle, getExtraParams, clearData and onUserInfoUpdated;
 * loading, ordering, time dividers and sending are handled here.
 */
abstract class BaseChatPresenter : ChatFunctionContract.Presenter() {
    private val tag = javaClass.simpleName

    companion object {
        /**
         * Messages per history page; reload asks for at least this many even when fewer are
         * unread.
         */
        private const val PAGE_SIZE = 20
        /**
         * 120000 ms: messages at 10:00:00 and 10:02:01 get a divider between them, while 10:00:00
         * and 10:01:59 do not.
         */
        private val TIME_GAP_MILLIS = TimeUnit.MINUTES.toMillis(2)
    }

    /**
     * Resolved once on first access and empty when StateManager has none; used as the page name
     * for every analytics call here.
     */
    protected val mCurrentPageName: String by lazy {
        StateManager.getInstance().currentPageName ?: ""
    }
    /**
     * The value "chat_list_request" turns chat mode 2 into the received-request status in
     * updateViewStatus.
     */
    protected val mSourceName: String by lazy {
        StateManager.getInstance().sourceName ?: ""
    }

    protected val mApi: ApiService by lazy {
        ChatApiHolder.ChatApi.api
    }

    /**
     * Insertion index for older pages in addModels; only reload sets it (to 0), so older pages go
     * to the front.
     */
    protected var position: Int = 0
    /**
     * Guards subscribeEvents so repeated attachView calls do not register duplicate subscriptions.
     */
    private var subscribed = false
    protected var header: StatusMessageModel? = null
    protected var conversationType: Conversation.ConversationType? = null

    /**
     * Header item that refreshView places at index 0 of the list handed to the view; it is never
     * stored in models.
     */
    private var statusModel: InboxHeaderModel? = null
    /**
     * Taken from the intent and preferred over targetProfile.familyId for send analytics when
     * non-empty.
     */
    private var familyId: String? = null
    /**
     * True while an UnreadTipModel sits in models; set by reload and cleared by removeTipModels.
     */
    protected var hasMoreHistory = false
    /**
     * Kept oldest first: new messages are appended at the end and older pages are inserted at
     * position.
     */
    protected val models = arrayListOf<Any>()

    protected var targetProfile: ChatTargetProfileBean = ChatTargetProfileBean()
    /**
     * Starts at 1, so a first status event of 1 creates no header.
     */
    private var currentStatus: Int = 1

    /**
     * Walks from the end toward the front and returns the time of the newest MessageModel, or 0
     * when none is found; 0 forces a time divider in addModel and addModels.
     */
    private val lastMessageTime: Long
        get() {
            for (index in (models.size - 1) downTo 1) {
                val item = models[index]
                if (item is MessageModel) {
                    return item.messageTime
                }
            }
            return 0L
        }

    /**
     * Id of the first MessageModel, which is the oldest loaded message and the anchor for
     * loadMore; 0 stops paging.
     */
    private val lastMessageId: Int get() = models.firstOrNull { it is MessageModel }?.let { (it as MessageModel).messageId } ?: 0
    override fun getViewClass(): Class<*> {
        return ChatFunctionContract.View2::class.java
    }

    /**
     * The family id and profile are read before reload so that the queries target the right
     * conversation. A missing profile extra keeps the current targetProfile, and reload runs even
     * for a null intent.
     */
    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        if (intent != null) {
            familyId = intent.getStringExtra("familyId")
            intent.getParcelableExtra<ChatTargetProfileBean>("CHAT_TARGET_PROFILE_BEAN")?.apply {
                this@BaseChatPresenter.targetProfile = this
            }
        }
        reload()
    }

    /**
     * Removes the tip by rebuilding the list without UnreadTipModel entries; it does nothing while
     * hasMoreHistory is false.
     */
    override fun removeTipModels() {
        if (hasMoreHistory) {
            val list = models.filter { it !is UnreadTipModel }
            models.clear()
            models.addAll(list)
            hasMoreHistory = false
            refreshView()
        }
    }

    override fun resume() {
        super.resume()
        // Runs on every resume, so messages that arrived while the screen was away are cleared as
        // unread when it returns.
        RongChatManager.getInstance().clearUnreadStatus(conversationType, targetProfile.targetId)
    }

    private fun subscribeEvents() {
        if (subscribed) return
        subscribed = true
        // Sticky, so the last posted status is delivered as soon as the subscription starts.
        addDisposable(RxBus.getInstance().toObservableSticky(ChatStatusEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                setStatusValue(it.status)
            })
        // Incoming messages accepted by shouldHandle are appended, read status is set only while
        // started, and the chat mode returns to normal because a message arrived.
        addDisposable(RxBus.getInstance().toObservable(ChatRefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val message = it.message as Message
                if (shouldHandle(message)) {
                    convertMessage(message)?.also { model ->
                        addModel(model)
                    }
                    if (ChatNotificationPolicy.shouldNotify(message)) {
                        onMessageReceived(message)
                    }
                    // While not started, the message stays unread until resume or markRead clears
                    // it.
                    if (isStarted) {
                        RongChatManager.getInstance().setMessageRead(message, null)
                    }
                    resetChatMode()
                    view?.hideAll()
                }
            })
        // Send results: errorType 1 to 5 picks a toast string and any other value shows none. Then
        // analytics is logged for SENT or FAILED, and the model is updated in place or appended.
        addDisposable(RxBus.getInstance().toObservable(RongMessageWrapper::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (shouldHandle(it.message)) {

                    when (it.errorType) {
                        1 -> {//ERROR_DEFAULT
                            R.string.chatlib_send_message_error_default
                        }
                        2 -> {//ERROR_REJECT_BY_BLACKLIST
                            R.string.chatlib_send_message_error_reject_by_block
                        }
                        3 -> {//ERROR_NOT_IN_GROUP
                            R.string.chatlib_send_message_error_not_in_group
                        }
                        4 -> {//ERROR_SEND_OVER_FREQUENCY
                            R.string.chatlib_send_message_error_send_over_frequency
                        }
                        5 -> {//ERROR_SIZE_OUT_OF_LIMIT
                            R.string.chatlib_send_message_error_size_out_of_limit
                        }
                        else -> null
                    }?.apply {
                        showToastResId(this)
                    }
                    // The intent's family id wins; an empty one falls back to the profile's.
                    val reportFamilyId = if (!familyId.isNullOrEmpty()) familyId else targetProfile.familyId

                    when (it.message.sentStatus) {
                        Message.SentStatus.SENT -> {
                            ChatAnalytics.logSendMessage(mCurrentPageName, getExtraParams(), it.message, true, reportFamilyId, targetProfile.targetId)
                        }
                        Message.SentStatus.FAILED -> {
                            // The error code is added to the map returned by getExtraParams before
                            // logging a failed send.
                            getExtraParams().also { params ->
                                params["errorcode"] = it.errorCode
                            }.apply {
                                ChatAnalytics.logSendMessage(mCurrentPageName, this, it.message, false, reportFamilyId, targetProfile.targetId)
                            }
                        }
                        else -> {
                        }
                    }

                    // Matched by messageId: a known message is refreshed in place, and an unknown
                    // one is converted and appended.
                    updateMessageModel(it.message)
                }
            })

        addDisposable(RxBus.getInstance().toObservable(ChatModelChangeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Re-renders only the model carried by the event, without rebuilding the list.
                view?.showItem(it.model)
            })

        addDisposable(RxBus.getInstance().toObservable(BlockEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isBlocked) {
                    // The event's user id is normalized before comparing it with targetId; a match
                    // deletes the private conversation's messages and reloads.
                    val targetId = ChatIdUtils.normalizeSmUserId(it.userID)
                    if (TextUtils.equals(targetId, targetProfile.targetId)) {
                        RongChatManager.getInstance().deleteMessages2(Conversation.ConversationType.PRIVATE, targetId, null)
                        reload()
                    }
                }
            })

        addDisposable(RxBus.getInstance().toObservable(ClearMessageHistoryEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Reloads only when the cleared history belongs to this target.
                if (targetProfile.targetId == it.targetId) {
                    reload()
                }
            })

        addDisposable(RxBus.getInstance().toObservable(UserInfo::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onUserInfoUpdated(it) })
    }

    /**
     * Resets the list, the position, the header and the subclass data, then chains unread count
     * into history. The unread-count request is issued before markRead clears the unread status.
     */
    override fun reload() {
        models.clear()
        position = 0
        header = null
        clearData()
        updateViewStatus()
        loadChatInfo()
        view?.showFunctionCount(0)
        RongChatManager.getInstance().getUnreadCount2(conversationType, targetProfile.targetId, object : RongChatManager.ChatCallback<Int?>() {
            override fun onError(code: RongIMClient.ErrorCode?) {
                // A failed count is treated as zero unread.
                onSuccess(0)
            }

            override fun onSuccess(count: Int?) {
                // The count is capped at 200, and at least PAGE_SIZE messages are fetched: 5
                // unread fetches 20, and 350 unread fetches 200.
                val unreadCount = Math.min(200, count ?: 0)
                //获取历史消息
                RongChatManager.getInstance().getHistoryMessages2(conversationType, targetProfile.targetId, -1, Math.max(unreadCount, PAGE_SIZE), object : RongChatManager.ChatCallback<List<Message>>() {
                    // On failure the list stays empty and the view is not updated.
                    override fun onError(code: RongIMClient.ErrorCode) {
                    }

                    override fun onSuccess(messages: List<Message>) {
                        val consumes: MutableList<Any> = mutableListOf()
                        consumes.addAll(messages)
                        var tipModel: UnreadTipModel? = null
                        if (!CollectionUtils.isEmpty(consumes)) {
                            // The tip goes right after the first unread messages in returned order
                            // and is updated from the last of them. With 3 unread out of 20, it
                            // lands at index 3; after the reversal it sits just above the 3
                            // newest. With 25 unread and only 20 returned, index 20 puts it at the
                            // top.
                            if (unreadCount > 0 && consumes.isNotEmpty()) {
                                val index = Math.min(unreadCount, consumes.size)
                                hasMoreHistory = true
                                tipModel = UnreadTipModel(index)
                                tipModel.update(consumes[index - 1] as Message)
                                consumes.add(index, tipModel)
                            }
                            val consumers: MutableList<MessageModel> = arrayListOf()
                            consumes.forEach {
                                // The tip entry is passed through by cast; messages that
                                // convertMessage rejects are dropped.
                                val model = if (it is Message) convertMessage(it) else it as MessageModel
                                if (model != null) {
                                    consumers.add(model)
                                }
                            }
                            // Reversed so that the list ends with the newest message, matching the
                            // append order of addModel.
                            consumers.reverse()
                            view?.showCount(0)
                            // models was cleared above, so lastMessageTime is 0 and the first
                            // entry always gets a divider.
                            addModels(consumers, false)
                            if (hasMoreHistory) {
                                view?.scrollToTip(tipModel, true)
                            } else {
                                view?.scrollToBottom(false)
                            }
                        }
                    }
                })
            }
        })

        // An open hook, so subclasses can change how the conversation is marked read.
        markRead()
        RongChatManager.getInstance().getDraft(conversationType, targetProfile.targetId, object : RongChatManager.ChatCallback<String?>() {
            override fun onSuccess(draft: String?) {
                // Restores the saved draft into the input; errors leave the input unchanged.
                view?.setInputText(draft)
            }

            override fun onError(code: RongIMClient.ErrorCode?) {
            }
        })
    }

    protected open fun markRead() {
        RongChatManager.getInstance().clearUnreadStatus(conversationType, targetProfile.targetId)
    }

    /**
     * Fetches the page before the oldest loaded message, reverses it to oldest first and inserts
     * it at position. setLoading(false) is called on success, on error and when there is no
     * anchor.
     */
    override fun loadMore() {
        val messageId = lastMessageId
        if (messageId > 0) {
            RongChatManager.getInstance().getHistoryMessages2(conversationType, targetProfile.targetId, messageId, PAGE_SIZE, object : RongChatManager.ChatCallback<List<Message>>() {
                override fun onError(code: RongIMClient.ErrorCode) {
                    view?.setLoading(false)
                }

                override fun onSuccess(messages: List<Message>) {
                    if (!CollectionUtils.isEmpty(messages)) {
                        // With isMore true, addModels starts from time 0, so the first older
                        // message always gets a divider.
                        messages.reversed().mapNotNull {
                            convertMessage(it)
                        }.also { addModels(it, true) }
                    }
                    view?.setLoading(false)
                }
            })
        } else {
            view?.setLoading(false)
        }
    }

    override fun attachView(view: ChatFunctionContract.View2) {
        super.attachView(view)
        // Logs the page view with the subclass params, then subscribes once.
        ChatAnalytics.logEventWithParams(mCurrentPageName, getExtraParams())
        subscribeEvents()
    }

    override fun sendText(text: String, atTags: ArrayList<AtTag>?, extra: String?) {
        // Empty text is ignored; sendImage likewise ignores a null or empty path, while voice and
        // share sends are passed on unchecked.
        if (TextUtils.isEmpty(text)) return

        send(TextMessageSender(targetProfile.targetId, conversationType, text, atTags, extra))
    }

    override fun sendImage(image: String?) {
        if (image.isNullOrEmpty()) return
        send(ImageMessageSender(targetProfile.targetId, conversationType, image))
    }

    override fun sendVoice(path: String, time: Int) {
        send(VoiceMessageSender(targetProfile.targetId, conversationType, path, time))
    }

    override fun sendRecording(bean: ChatRecordingBean) {
        send(ShareRecordingMessageSender(targetProfile.targetId, conversationType, bean))
    }

    override fun sendSharePost(bean: ChatShareBean) {
        send(SharePostMessageSender(targetProfile.targetId, conversationType, bean))
    }

    override fun sendCustomShare(bean: ChatShareBean) {
        send(CustomShareMessageSender(targetProfile.targetId, conversationType, bean))
    }

    override fun saveDraft(draft: String?) {
        // Stored per conversation type and target, which reload later reads back through getDraft.
        RongChatManager.getInstance().saveDraft(conversationType, targetProfile.targetId, draft)
    }

    /**
     * Repeated values are ignored. For example, 2 creates a header with status 2. A later 1 sets
     * the header to 1 and removes it 2 s later only if the status is still 1; a new status within
     * those 2 s keeps the header.
     */
    private fun setStatusValue(value: Int) {
        if (currentStatus != value) {
            currentStatus = value
            if (statusModel == null) {
                statusModel = InboxHeaderModel()
            }
            statusModel?.status = currentStatus
            if (currentStatus == 1) {
                ThreadUtils.postDelayed(Runnable {
                    if (currentStatus == 1) {
                        statusModel = null
                        refreshView()
                    }
                }, 2000)
            }
            com.quavarex.lego.b.c(statusModel)
            refreshView()
        }
    }

    private fun send(sender: BaseMessageSender) {
        RongChatManager.getInstance().sendMessage2(sender)
    }

    /**
     * Picks a cell model by content type and direction. InviteCollabMessage reuses the share-post
     * models, and notifications use one model for both directions. Unknown types become
     * RequestMessageModel when received and null when sent by me.
     */
    private fun convertMessage(message: Message?): MessageModel? {
        if (message != null) {
            val sentByMe = isSentByMe(message)
            val msg = message.content
            val model = when {
                msg is TextMessage -> if (sentByMe) SelfMessageAdapter.SelfMessageModel() else TextMessageCell.TextMessageModel()
                msg is ImageMessage -> if (sentByMe) SelfImageCell.SelfImageModel() else ImageMessageCell.ImageMessageData()
                msg is VoiceMessage -> if (sentByMe) SelfVoiceCell.SelfVoiceModel() else VoiceCell.VoiceModel()
                msg is SharePostMessage -> if (sentByMe) SelfSharePostCell.SelfSharePostModel() else SharePostCell.SharePostModel()
                msg is InviteCollabMessage -> if (sentByMe) SelfSharePostCell.SelfSharePostModel() else SharePostCell.SharePostModel()
                msg is InformationNotificationMessage -> NotificationModel()
                msg is CustomShareMessage -> if (sentByMe) SelfCustomShareCell.SelfCustomShareModel() else CustomShareCell.CustomShareModel()
                msg is PostShareMessage -> if (sentByMe) SelfPostShareCell.SelfPostShareModel() else PostShareCell.PostShareModel()
                else -> {
                    if (sentByMe) {
                        null
                    } else {
                    RequestMessageModel()
                }
                }
            }
            // updateModel is an open hook; a null model passes through it untouched.
            updateModel(model, message)
            // Notifications that need a newer version than the current one are hidden
            if (model is NotificationModel && !model.minVersion.isNullOrEmpty() && VersionUtils.compare(VersionUtils.getCurrentVersion(), model.minVersion) < 0) {
                return null
            }
            return model
        }
        return null
    }

    /**
     * Inserts dividers across the batch. For example, with a last time of 10:00 and new messages
     * at 10:01 and 10:05, only 10:05 gets a divider.
     */
    private fun addModels(list: List<MessageModel>, isMore: Boolean) {
        if (list.isEmpty()) return
        val result = arrayListOf<Any>()
        var lastTime: Long = if (!isMore) {
            lastMessageTime
        } else 0L
        list.forEach {
            if (lastTime == 0L || it.messageTime - lastTime > TIME_GAP_MILLIS) {
                val tag = TimeDividerModel(formatTime(it.messageTime))
                result.add(tag)
            }
            lastTime = it.messageTime
            result.add(it)
        }
        // Older pages go in at position, and newer ones are appended.
        if (isMore) {
            models.addAll(position, result)
        } else {
            models.addAll(result)
        }
        refreshView()
        Log.d(tag, "addDataToModels: ${models.size}/$isMore")
    }

    /**
     * Single-message version of addModels that compares against the current newest message time; a
     * null model is ignored.
     */
    private fun addModel(model: MessageModel?) {
        if (model == null) return
        val lastTime = lastMessageTime
        if (lastTime == 0L || model.messageTime - lastTime > TIME_GAP_MILLIS) {
            models.add(TimeDividerModel(formatTime(model.messageTime)))
        }
        models.add(model)
        refreshView()
    }

    private fun updateMessageModel(message: Message?) {
        if (message == null) return
        Log.d(tag, "message update: ->${message.uId}${message.sentStatus}")
        // Linear scan of models by messageId.
        val item = models.firstOrNull { it is MessageModel && it.messageId == message.messageId }
        if (item == null) {
            addModel(convertMessage(message))
            // Scrolls only when the message was newly appended.
            view?.scrollToBottom(true)
        } else {
            Log.d(tag, "message update find: ->${message.sentStatus}")
            item as MessageModel
            item.update(message)
            view?.showItem(item)
        }
    }

    /**
     * Switches to mode 1 and notifies the view only when the mode actually changes.
     */
    protected fun resetChatMode() {
        if (targetProfile.chatMode != 1) {
            targetProfile.chatMode = 1
            view?.showStatus(ChatFunctionContract.View2.ChatViewAction.STATUS_NORMAL)
        }
    }

    /**
     * Maps chatMode to a view status, and any unknown mode shows normal; mode 2 depends on
     * mSourceName.
     */
    protected fun updateViewStatus() {
        view?.apply {
            this.showStatus(when (targetProfile.chatMode) {
                1 -> ChatFunctionContract.View2.ChatViewAction.STATUS_NORMAL
                2 -> if ("chat_list_request" == mSourceName) {
                    ChatFunctionContract.View2.ChatViewAction.STATUS_REQUEST_RECEIVED
                } else {
                    ChatFunctionContract.View2.ChatViewAction.STATUS_REQUEST_SENT
                }
                3 -> ChatFunctionContract.View2.ChatViewAction.STATUS_PENDING
                4 -> ChatFunctionContract.View2.ChatViewAction.STATUS_REQUEST_RECEIVED
                5 -> ChatFunctionContract.View2.ChatViewAction.STATUS_REJECTED
                6 -> ChatFunctionContract.View2.ChatViewAction.STATUS_BLOCKED
                else -> ChatFunctionContract.View2.ChatViewAction.STATUS_NORMAL
            })
        }
    }

    override fun onDetached() {
        // Posts the target and conversation type name on the bus, then asks the view to refresh.
        RxBus.getInstance().post(DeclineChatRequestEvent(targetProfile.targetId, ChatMessageHelper.getConversationTypeName(conversationType)))
        view?.refresh()
    }

    override fun onFollowChanged(userId: String, isFollowed: Boolean) {
    }

    protected abstract fun onUserInfoUpdated(userInfo: UserInfo)

    /**
     * Filters bus messages for this conversation in both the incoming and the send-status
     * handlers.
     */
    protected abstract fun shouldHandle(message: Message): Boolean

    /**
     * Hands the view a new list, so later edits to models do not change the one already shown; the
     * header exists only in this copy.
     */
    protected fun refreshView() {
        val list = arrayListOf<Any>()
        list.addAll(models)
        statusModel?.apply {
            list.add(0, this)
        }
        view?.showItems(list)
    }

    /**
     * Must return a mutable map, because the failed-send path adds an errorcode entry to it.
     */
    protected abstract fun getExtraParams(): MutableMap<String, Any>

    protected open fun onMessageReceived(message: Message) {

    }

    /**
     * Called by reload after the list and header are reset, so subclasses can drop their own
     * state.
     */
    protected abstract fun clearData()

    open fun updateModel(model: MessageModel?, message: Message?) {
        model?.update(message)
    }

    protected fun isSentByMe(message: Message): Boolean {
        // Direction SEND marks my own messages and selects the Self* cell models.
        return message.messageDirection == Message.MessageDirection.SEND
    }

    private fun formatTime(time: Long): String {
        return TimeFormatter.format(time, TimeUnit.MILLISECONDS)
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        // Stops any voice playback when the view detaches.
        VoicePlayer.getInstance().stop()
    }
}
