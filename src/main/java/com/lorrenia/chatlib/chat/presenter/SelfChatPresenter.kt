/*
 * Runs a chat message-selection screen: it loads pages of stored history, turns each message into
 * a display model, and records which models the user has selected. History is fetched through
 * SMSelfChatHelper as RxJava streams. A mapper object turns each MissiveEntity into a Message,
 * createMessageModel and fillMessageModel turn that into a cell model, and addMessages merges the
 * batch into the shared messages list with time dividers before passing a copy to the view.
 * setIntent has to run first, because it sets conversationType and targetProfile, and both the
 * conversation id and the sender fields depend on them.
 */
package com.lorrenia.chatlib.chat.presenter

import android.content.Intent
import android.text.TextUtils
import com.lorrenia.chatlib.ConversationIdHelper
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.bean.ChatTargetProfileBean
import com.lorrenia.chatlib.bean.message.CustomShareMessage
import com.lorrenia.chatlib.bean.message.InviteCollabMessage
import com.lorrenia.chatlib.bean.message.PostShareMessage
import com.lorrenia.chatlib.bean.message.SharePostMessage
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.chat.adapter.request.RequestMessageModel
import com.lorrenia.chatlib.chat.image.SelectImageCell.SelectImageData
import com.lorrenia.chatlib.chat.adapter.select.SentImageModel
import com.lorrenia.chatlib.chat.adapter.tip.notification.NotificationModel
import com.lorrenia.chatlib.chat.adapter.tip.time.TimeDividerModel
import com.lorrenia.chatlib.chat.adapter.select.ReceivedCustomShareModel
import com.lorrenia.chatlib.chat.adapter.select.ReceivedPostShareModel
import com.lorrenia.chatlib.chat.adapter.select.SentCustomShareModel
import com.lorrenia.chatlib.chat.adapter.select.SentPostShareModel
import com.lorrenia.chatlib.chat.adapter.select.ReceivedSharePostModel
import com.lorrenia.chatlib.chat.adapter.select.SentSharePostModel
import com.lorrenia.chatlib.chat.adapter.cell.SelectImageAdapter.SelectImageModel
import com.lorrenia.chatlib.chat.adapter.cell.SelectTextAdapter.SelectTextModel
import com.lorrenia.chatlib.chat.adapter.select.SelectVoiceItem
import com.lorrenia.chatlib.chat.voicecell.SelectVoiceAdapter.SelectVoiceModel
import com.lorrenia.chatlib.chat.function.ChatSelectContract
import com.lorrenia.chatlib.chat.model.MessageModel
import com.lorrenia.chatlib.chat.model.SelectMessageModel
import com.lorrenia.chatlib.utils.ConversationConverter
import com.lorrenia.framework.utils.DateTimeUtils
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.date.TimeFormatter
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatSelectBean
import com.lorrenia.quasato.user.UserManager
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Group
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

class SelfChatPresenter : ChatSelectContract.Presenter() {

    companion object

    /**
     * Models the user has toggled on, in toggle order; toggleMessage checks contains first, so a
     * model is held at most once, and getSelectedItems converts them in this order.
     */
    private val selectedMessages: MutableList<SelectMessageModel> = mutableListOf()
    /**
     * Display list mixing TimeDividerModel and MessageModel items, oldest first; addMessages grows
     * it at either end and is the only method shown that adds to it.
     */
    private var messages: ArrayList<Any> = arrayListOf()
    /**
     * Stays null until setIntent; handleIntentTarget compares the parsed type against it and skips
     * all work when they are equal.
     */
    private var conversationType: Conversation.ConversationType? = null
    /**
     * Selection count after the previous toggle, kept so toggleMessage can tell when the count
     * crosses 20.
     */
    private var lastSelectedCount = 0
    /**
     * Filled from the intent extras; its targetId feeds the conversation id used by both history
     * loads.
     */
    private var targetProfile = ChatTargetProfileBean()

    /**
     * Reads isSelected, which the caller has already set on the model. The view is dismissed only
     * when the count crosses the 20 boundary: 19→20 and 20→19 both dismiss, while 18→19 does not.
     */
    override fun toggleMessage(cellModel: SelectMessageModel) {
        if (cellModel.isSelected) {
            if (!selectedMessages.contains(cellModel)) {
                selectedMessages.add(cellModel)
            }
        } else {
            selectedMessages.remove(cellModel)
        }
        val currentCount = selectedMessages.size
        when {
            lastSelectedCount < 20 && currentCount == 20 -> view?.dismiss()
            currentCount < 20 && lastSelectedCount == 20 -> view?.dismiss()
        }
        lastSelectedCount = currentCount
    }

    override fun clearSelection() {
        // A positive id means messages holds at least one MessageModel, so the first call inside
        // cannot throw NoSuchElementException.
        val firstMessageId = getFirstMessageId()
        if (firstMessageId > 0) {
            val conversationId = ConversationIdHelper.getConversationId(conversationType, targetProfile.targetId)
            addDisposable(SMSelfChatHelper.instance.getHistoryMessages(conversationId, ConversationIdHelper.toCategory(conversationType),
                    // the history is asked for by time: the messages sent before the first shown
                    (messages.first { it is MessageModel } as MessageModel).messageTime, 20).map(MessageListMapper)
                    .subscribe({ messages ->
                        if (!CollectionUtils.isEmpty(messages)) {
                            // Reverses the fetched batch in place before mapping; here the lambda
                            // parameter messages shadows the field of the same name.
                            Collections.reverse(messages)
                            val models = mutableListOf<MessageModel>()
                            messages.forEach { message ->
                                createMessageModel(message)?.let { cellModel ->
                                    models.add(cellModel)
                                }
                            }
                            // Entries for which createMessageModel returned null have already been
                            // dropped; true prepends the batch, and addMessages then opens it with
                            // a divider.
                            addMessages(models, true)
                        }
                        // Select mode is turned off after both success and failure, so the view
                        // leaves it even if the page load fails.
                        view?.setSelectMode(false)
                    }, {
                        view?.setSelectMode(false)
                        Logger.error("SelfChatPresenter loadMore", it)
                    }))
        } else {
            view?.setSelectMode(false)
        }
    }

    override fun sendSelected() {
        // Loads the newest page of 20, reverses it and appends it through addMessages; failures go
        // to ErrorLogger.
        val conversationId = ConversationIdHelper.getConversationId(conversationType, targetProfile.targetId)
        val category = ConversationIdHelper.toCategory(conversationType)
        // Long.MAX_VALUE is above any stored timestamp, so the time bound asks for the latest
        // messages.
        addDisposable(SMSelfChatHelper.instance.getHistoryMessages(conversationId, category, Long.MAX_VALUE, 20).map(HistoryMessageMapper)
                .subscribe({ data ->
                    val messages = data.toMutableList()
                    if (!CollectionUtils.isEmpty(messages)) {
                        messages.reverse()
                        val models = mutableListOf<MessageModel>()
                        messages.forEach { message ->
                            createMessageModel(message)?.let { model ->
                                models.add(model)
                            }
                        }
                        // false appends; addMessages then compares the first new message against
                        // the newest one already listed.
                        addMessages(models, false)
                    }
                }, ErrorLogger))
    }

    /**
     * toSelectBean returns a bean on every path shown, so each selected model produces exactly one
     * item.
     */
    override fun getSelectedItems(): List<ChatSelectBean> {
        val selectedItems = mutableListOf<ChatSelectBean>()
        selectedMessages.forEach { messageModel ->
            toSelectBean(messageModel)?.let { selectedItems.add(it) }
        }
        return selectedItems
    }

    override fun isSelectMode(): Boolean {
        // Reports true while fewer than 20 messages are selected, the same limit toggleMessage
        // watches.
        return selectedMessages.size < 20
    }

    /**
     * Copies the shared fields, then sets msgType and its payload by model class: 0 for text-like
     * content, 1 for image, 2 for voice, 3 for share-post and 4 for custom or post shares. The
     * media types also set needUpload. A model class not listed keeps the bean's default msgType
     * and msg.
     */
    private fun toSelectBean(cellModel: SelectMessageModel): ChatSelectBean? {
        val bean = ChatSelectBean()
        bean.targetId = cellModel.targetId
        bean.sender = cellModel.senderId
        // Milliseconds become whole seconds, for example 1700000000123 / 1000 = 1700000000, which
        // then fits in an Int.
        bean.msgTime = (cellModel.messageTime / 1000).toInt()
        // The comparison with true makes a null isGroup count as a private chat (0).
        bean.chatType = if (cellModel.isGroup == true) 1 else 0
        // Kotlin's when runs only the first branch whose type check matches.
        when (cellModel) {
            is SelectImageModel -> {
                bean.msgType = 0
                bean.msg = cellModel.text
            }
            is SelectTextModel -> {
                bean.msgType = 0
                bean.msg = cellModel.text
            }
            is SelectImageData -> {
                bean.msgType = 1
                bean.msgUrl = cellModel.mediaUrl
                bean.needUpload = true
            }
            is SelectImageData -> {
                bean.msgType = 1
                bean.msgUrl = cellModel.mediaUrl.toString()
                bean.needUpload = true
            }
            is SentImageModel -> {
                bean.msgType = 1
                bean.msgUrl = cellModel.imageUrl.toString()
                bean.needUpload = true
            }
            is SelectVoiceItem -> {
                bean.msgType = 2
                bean.msgUrl = cellModel.uri.toString()
                bean.needUpload = true
            }
            is SelectVoiceModel -> {
                bean.msgType = 2
                bean.msgUrl = cellModel.uri.toString()
                bean.needUpload = true
            }
            is ReceivedSharePostModel -> {
                bean.msgType = 3
                bean.msg = cellModel.content
            }
            is SentSharePostModel -> {
                bean.msgType = 3
                bean.msg = cellModel.content
            }
            is ReceivedCustomShareModel -> {
                bean.msgType = 4
                bean.msg = cellModel.content
            }
            is SentCustomShareModel -> {
                bean.msgType = 4
                bean.msg = cellModel.content
            }
            is ReceivedPostShareModel -> {
                bean.msgType = 4
                bean.msg = cellModel.content
            }
            is SentPostShareModel -> {
                bean.msgType = 4
                bean.msg = cellModel.content
            }
        }
        return bean
    }

    private fun getFirstMessageId(): Int {
        // Returns 0 when the list is empty or holds only dividers; clearSelection uses that 0 to
        // skip paging.
        return (messages.firstOrNull { it is MessageModel } as? MessageModel)?.messageId ?: 0
    }

    private fun getEarliestMessageTime(): Long {
        // Walks from the end down to index 1 and returns the time of the MessageModel nearest the
        // end, which is the newest one. Index 0 is never read. In lists built by addMessages that
        // index always holds a divider, because every batch opens with one when the list is empty
        // or being prepended to. Returns 0 when no model is found.
        for (index in messages.size - 1 downTo 1) {
            val item = messages[index]
            if (item is MessageModel) {
                return item.messageTime
            }
        }
        return 0L
    }

    override fun setIntent(intent: Intent?) {
        // The target is resolved before the superclass call, so conversationType and targetProfile
        // are already updated by the time that call runs.
        handleIntentTarget(intent)
        super.setIntent(intent)
    }

    /**
     * An intent whose conversation type matches the current one changes nothing, even if it names
     * another target. For PRIVATE, a parcelable profile replaces the stored one; otherwise a
     * non-empty targetId string is written into the existing profile. Cached user info then fills
     * in the name and portrait. For other types, the group info is looked up under the targetId
     * extra, or under the profile's id when that extra is absent.
     */
    private fun handleIntentTarget(intent: Intent?) {
        if (intent == null) {
            return
        }
        val dataType = parseConversationType(intent)
        if (dataType == conversationType) {
            return
        }
        conversationType = dataType
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            // let yields Unit when the extra exists, so the elvis branch runs only when the
            // parcelable is missing.
            intent.getParcelableExtra<ChatTargetProfileBean>("CHAT_TARGET_PROFILE_BEAN")?.let { targetProfile = it }
                    ?: intent.getStringExtra("targetId")?.let {
                        if (!TextUtils.isEmpty(it)) {
                            targetProfile.targetId = it
                        }
                    }
            val userInfo = ChatInfoCache.getInstance().getUserInfo(targetProfile.targetId)
            userInfo?.let { updateUserInfo(it) }
        } else {
            intent.getParcelableExtra<ChatTargetProfileBean>("CHAT_TARGET_PROFILE_BEAN")?.let { targetProfile = it }
            val targetId = intent.getStringExtra("targetId") ?: targetProfile.targetId.orEmpty()
            val info = ChatInfoCache.getInstance().getGroupInfo(targetId)
            applyTargetInfo(targetId, targetProfile, info)
        }
    }

    /**
     * Does nothing unless the info belongs to the current target. Besides setting the title, it
     * rewrites the avatar on each listed message that the target sent.
     */
    private fun updateUserInfo(userInfo: UserInfo?) {
        if (userInfo != null && targetProfile.targetId == userInfo.userId) {
            targetProfile.stageName = userInfo.name
            targetProfile.portrait = userInfo.portraitUri?.toString()
            view?.showText(userInfo.name)
            // Every MessageModel item is visited. Non-model items, such as time dividers, are
            // skipped.
            val userMessages = messages.filter { it is MessageModel }
            userMessages.forEach { message ->
                (message as MessageModel).takeIf {
                    // When takeIf returns null, the safe call skips the assignment, so matching
                    // avatars are left as they are.
                    targetProfile.targetId == it.senderIMId && !targetProfile.portrait.equals(it.userAvatar)
                }?.userAvatar = targetProfile.portrait
            }
        }
    }

    /**
     * A null bean makes this a no-op. Without group info, the raw id serves as both id and title,
     * so targetId "g42" shows "g42"; with group info, the group's id, name and portrait are used.
     */
    private fun applyTargetInfo(targetId: String, bean: ChatTargetProfileBean?, groupInfo: Group?) {
        if (bean == null) {
            return
        }
        if (groupInfo == null) {
            bean.targetId = targetId
            bean.stageName = targetId
        } else {
            bean.targetId = groupInfo.id
            bean.stageName = groupInfo.name
            bean.portrait = groupInfo.portraitUri?.toString()
        }
        view?.showText(bean.stageName.orEmpty())
    }

    private fun addMessages(data: List<MessageModel>, isAddTop: Boolean) {
        if (data.isEmpty()) {
            return
        }
        val models = mutableListOf<Any>()
        // Appending starts from the newest listed time, so a divider appears only after a real
        // gap. Prepending starts at 0, which forces a divider before the batch's first message.
        var lastSendTime: Long = if (!isAddTop) getEarliestMessageTime() else 0
        data.forEach {
            // a time divider goes before the first message and after every gap of more than two minutes
            if (lastSendTime == 0L || it.messageTime - lastSendTime > 120000L) {
                models.add(TimeDividerModel(formatTime(it.messageTime)))
            }
            lastSendTime = it.messageTime
            models.add(it)
        }
        if (isAddTop) {
            // Inserts the whole batch at index 0, keeping its internal order.
            messages.addAll(0, models)
        } else {
            messages.addAll(models)
        }
        notifyMessagesChanged()
        if (!isAddTop) {
            // Only the append path turns sending off; prepending leaves the send control
            // untouched.
            view?.setSendEnabled(false)
        }
    }

    private fun notifyMessagesChanged() {
        // The view receives a new ArrayList holding the same items, so later additions to messages
        // do not change the list the view already has.
        val arrData = ArrayList<Any>()
        arrData.addAll(messages)
        view?.showSelectItems(arrData)
    }

    /**
     * With no intent or no chatType extra, the result is PRIVATE. A non-numeric value such as
     * "abc" maps through code 0, and "3" maps through code 3.
     */
    private fun parseConversationType(intent: Intent?): Conversation.ConversationType {
        intent?.getStringExtra("chatType")?.let {
            val type = try {
                it.toInt()
            } catch (e: NumberFormatException) {
                return ConversationConverter.fromTypeCode(0)
            } catch (t: Throwable) {
                return ConversationConverter.fromTypeCode(0)
            }
            return ConversationConverter.fromTypeCode(type)
        }
        return Conversation.ConversationType.PRIVATE
    }

    private fun isOutgoing(message: Message): Boolean {
        return message.messageDirection == Message.MessageDirection.SEND
    }

    private fun formatTime(timestamp: Long): String {
        // Timestamps here are epoch milliseconds, as the TimeUnit argument states.
        return TimeFormatter.format(timestamp, TimeUnit.MILLISECONDS)
    }

    /**
     * The model class depends on the content type and on whether the message was sent by this
     * user. SharePostMessage and InviteCollabMessage both map to the share-post models.
     * Notifications ignore direction. Unknown content that was sent returns null, which callers
     * drop, while received unknown content becomes a RequestMessageModel.
     */
    private fun createMessageModel(message: Message?): MessageModel? {
        if (message == null) {
            return null
        }
        val isSelf = isOutgoing(message)
        val model: MessageModel? = when (message.content) {
            is TextMessage -> if (isSelf) SelectTextModel() else SelectImageModel()
            is ImageMessage -> if (isSelf) SentImageModel() else SelectImageData()
            is VoiceMessage -> if (isSelf) SelectVoiceModel() else SelectVoiceItem()
            is SharePostMessage -> if (isSelf) SentSharePostModel() else ReceivedSharePostModel()
            is InviteCollabMessage -> if (isSelf) SentSharePostModel() else ReceivedSharePostModel()
            is InformationNotificationMessage -> NotificationModel()
            is CustomShareMessage -> if (isSelf) SentCustomShareModel() else ReceivedCustomShareModel()
            is PostShareMessage -> if (isSelf) SentPostShareModel() else ReceivedPostShareModel()
            else -> {
                if (isSelf) {
                    null
                } else {
                    RequestMessageModel()
                }
            }
        }
        // Runs even when model is null; fillMessageModel tolerates a null model.
        fillMessageModel(model, message)
        // A notification with a non-empty expireTime is dropped when comparing the current time
        // against it gives a positive result.
        if (model is NotificationModel) {
            val expire = model.expireTime
            if (!expire.isNullOrEmpty() && DateTimeUtils.compare(DateTimeUtils.now(), expire) > 0) {
                return null
            }
        }
        return model
    }

    private fun fillMessageModel(model: MessageModel?, message: Message?) {
        // update runs first, so the sender fields assigned below win over anything update set in
        // them.
        model?.update(message)
        if (conversationType == Conversation.ConversationType.GROUP) {
            if (message == null || model == null) {
                return
            }
            model.isGroup = true
            val selfUser = UserManager.getCurrentUser()
            // When there is no current user, or the user has no avatar, own messages get an empty
            // avatar string.
            val selfAvatar = selfUser?.avatar ?: ""
            if (isOutgoing(message)) {
                model.userAvatar = selfAvatar
                model.senderName = selfUser?.stageName
                model.senderId = selfUser?.userID
            } else {
                // On a cache miss, the avatar and name stay as update left them; only senderId is
                // always replaced.
                val userInfo = ChatInfoCache.getInstance().getUserInfo(message.senderUserId)
                if (userInfo != null) {
                    model.userAvatar = userInfo.portraitUri?.toString()
                    model.senderName = userInfo.name
                }
                model.senderId = ChatIdUtils.normalizeEaseUserId(message.senderUserId)
            }
        } else if (message != null && model != null) {
            model.isGroup = false
            val selfUser = UserManager.getCurrentUser()
            val selfAvatar = selfUser?.avatar ?: ""
            if (isOutgoing(message)) {
                model.userAvatar = selfAvatar
                model.senderName = selfUser?.stageName
                model.senderId = selfUser?.userID
            } else {
                model.userAvatar = targetProfile.portrait
                model.senderName = targetProfile.stageName
                model.senderId = ChatIdUtils.normalizeEaseUserId(message.senderUserId)
            }
            // Only the private branch normalizes targetId; a null id is passed on as an empty
            // string.
            val targetId = model.targetId ?: ""
            model.targetId = ChatIdUtils.normalizeEaseUserId(targetId)
        }
    }

    /**
     * Rx map step used by clearSelection; it converts each entity with
     * ConversationIdHelper.toMessage and keeps order and size. HistoryMessageMapper below does the
     * same for sendSelected.
     */
    object MessageListMapper : Function<List<MissiveEntity>, List<Message>> {
        override fun apply(t: List<MissiveEntity>): List<Message> {
            return toMessages(t)
        }

        private fun toMessages(data: List<MissiveEntity>): List<Message> {
            return data.map { ConversationIdHelper.toMessage(it) }
        }
    }

    object HistoryMessageMapper : Function<List<MissiveEntity>, List<Message>> {
        override fun apply(t: List<MissiveEntity>): List<Message> {
            return toMessages(t)
        }

        private fun toMessages(data: List<MissiveEntity>): List<Message> {
            return data.map { ConversationIdHelper.toMessage(it) }
        }
    }

    /**
     * Error handler for sendSelected's subscription; giving RxJava an onError consumer means the
     * failure is logged here rather than reported as an unhandled error.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            logError(t)
        }

        private fun logError(t: Throwable) {
            Logger.error("SelfChatPresenter loadData", t)
        }
    }
}
