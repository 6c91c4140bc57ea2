/*
 * Shows a chat conversation's history as selectable list items and turns the chosen items into
 * ChatSelectBean records. setIntent calls handleIntent, which fixes the conversation type and
 * target profile. sendSelected then appends the 20 history messages fetched with id -1, and
 * clearSelection prepends 20 fetched from the first loaded message id. Both paths convert Rong
 * Message objects through toMessageModel and fillModelInfo, then pass them to insertMessages,
 * which adds time dividers to the shared models list and pushes it to the view. toggleMessage
 * keeps selectedMessages in step with item selection, and getSelectedItems maps that list to
 * beans.
 */
package com.lorrenia.chatlib.chat.presenter

import android.content.Intent
import android.text.TextUtils
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.bean.ChatTargetProfileBean
import com.lorrenia.chatlib.bean.message.CustomShareMessage
import com.lorrenia.chatlib.bean.message.InviteCollabMessage
import com.lorrenia.chatlib.bean.message.PostShareMessage
import com.lorrenia.chatlib.bean.message.SharePostMessage
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.chat.adapter.RequestMessageCell.RequestMessageModel
import com.lorrenia.chatlib.chat.adapter.cell.SelectImageAdapter
import com.lorrenia.chatlib.chat.adapter.cell.SelectTextAdapter
import com.lorrenia.chatlib.chat.function.ChatSelectContract
import com.lorrenia.chatlib.chat.image.SelectImageCell
import com.lorrenia.chatlib.chat.adapter.image.SentImageCell.SentImageModel
import com.lorrenia.chatlib.chat.adapter.sharepost.ReceivedSharePostCell.ReceivedSharePostModel
import com.lorrenia.chatlib.chat.adapter.sharepost.SentSharePostCell.SentSharePostModel
import com.lorrenia.chatlib.chat.adapter.share.ReceivedPostShareCell.ReceivedPostShareModel
import com.lorrenia.chatlib.chat.adapter.share.ReceivedCustomShareCell.ReceivedCustomShareModel
import com.lorrenia.chatlib.chat.adapter.share.SentPostShareCell.SentPostShareModel
import com.lorrenia.chatlib.chat.adapter.share.SentCustomShareCell.SentCustomShareModel
import com.lorrenia.chatlib.chat.adapter.info.NotificationCell.NotificationModel
import com.lorrenia.chatlib.chat.adapter.info.TimeDividerCell.TimeDividerModel
import com.lorrenia.chatlib.chat.model.MessageModel
import com.lorrenia.chatlib.chat.model.SelectMessageModel
import com.lorrenia.chatlib.chat.voicecell.SelectVoiceAdapter
import com.lorrenia.chatlib.chat.voicecell.SelectVoiceDelegate
import com.lorrenia.chatlib.utils.ConversationConverter
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.date.TimeFormatter
import com.lorrenia.quasato.chatinterfacelib.normalizeEaseUserId
import com.lorrenia.quasato.chatinterfacelib.bean.ChatSelectBean
import com.lorrenia.quasato.user.UserManager
import io.rong.imlib.RongIMClient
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

/**
 * Holds the loaded items, the selection and the conversation target; the inherited view is
 * null-checked on every use.
 */
class ConversationPresenter : ChatSelectContract.Presenter() {
    companion object Companion {
    }

    /**
     * Selection size as of the previous toggleMessage call, so the next call can tell when the
     * count crosses the 20-item boundary.
     */
    private var selectedCount = 0

    // 当前会话类型
    private var conversationType: Conversation.ConversationType? = null

    // 聊天对象、信息
    private var models: ArrayList<Any> = arrayListOf()
    /**
     * Selected items in the order they were first selected, with no duplicates; only toggleMessage
     * adds or removes entries.
     */
    private val selectedMessages: MutableList<SelectMessageModel> = arrayListOf()
    /**
     * Chat partner or group whose targetId drives both history requests; in private chats its name
     * and portrait are copied onto incoming messages.
     */
    private var targetProfile = ChatTargetProfileBean()

    /**
     * Skips time dividers and other non-message items; returns 0 when no MessageModel is loaded,
     * which clearSelection reads as nothing loaded yet.
     */
    private fun findFirstMessageId(): Int {
        val mm = models.firstOrNull { it is MessageModel }
        return when (mm) {
            is MessageModel -> {
                mm.messageId
            }
            else -> 0
        }
    }

    /**
     * Walks models from the end and returns the messageTime of the newest MessageModel found; 0
     * makes insertMessages open with a divider.
     */
    private fun findLatestMessageTime(): Long {
        for (i in models.size - 1 downTo 1) {
            val mm = models[i]
            if (mm is MessageModel) {
                return mm.messageTime
            }
        }
        return 0
    }

    /**
     * 根据选中状态把信息加入或移出已选列表
     */
    override fun toggleMessage(message: SelectMessageModel) {
        // The selection state is read from the item itself; the contains check keeps a second
        // toggle of an already selected item from adding it twice.
        if (message.isSelected) {
            if (!selectedMessages.contains(message)) {
                selectedMessages.add(message)
            }
        } else {
            // Removing an item that was never added leaves the list unchanged.
            selectedMessages.remove(message)
        }
        val newCount = selectedMessages.size
        // The view is dismissed only when the count crosses 20 in either direction, e.g. 19 to 20
        // or 20 to 19; a change such as 5 to 6 does nothing here.
        when {
            selectedCount < 20 && newCount == 20 -> view?.dismiss()
            newCount < 20 && selectedCount == 20 -> view?.dismiss()
            else -> {}
        }
        // Saved so the next call can compare against this size.
        selectedCount = newCount
    }

    /**
     * 获取当前已选中的items
     */
    override fun getSelectedItems(): List<ChatSelectBean> {
        // toSelectBean always returns a bean, so there is one entry per selected item, in
        // selection order.
        return selectedMessages.mapNotNull { toSelectBean(it) }
    }

    /**
     * 是否能多选
     */
    override fun isSelectMode(): Boolean {
        // True while fewer than 20 items are selected; toggleMessage dismisses the view when this
        // flips.
        return selectedMessages.size < 20
    }

    /**
     * Copies the shared fields, then sets msgType from the concrete model class: 0 text, 1 image,
     * 2 voice, 3 share post, 4 custom or post share. Image and voice set msgUrl and isNeedUpload;
     * the other types set msg. A model of any other class keeps the bean's defaults for type and
     * content.
     */
    private fun toSelectBean(model: SelectMessageModel): ChatSelectBean? {
        return ChatSelectBean().apply {
            targetId = model.targetId
            sender = model.senderId
            // Milliseconds to whole seconds, truncating, e.g. 90500 becomes 90.
            msgTime = (model.messageTime / 1000).toInt()
            // A null isGroup counts as a private chat (0).
            chatType = if (model.isGroup ?: false) 1 else 0
            when {
                // toMessageModel creates this class for incoming text messages, which is why it
                // maps to text type 0.
                model is SelectImageAdapter.SelectImageModel -> {
                    msgType = 0
                    msg = model.text
                }
                model is SelectTextAdapter.SelectTextModel -> {
                    msgType = 0
                    msg = model.text
                }
                model is SelectImageCell.SelectImageData -> {
                    msgType = 1
                    msgUrl = model.mediaUrl
                    isNeedUpload = true
                }
                model is SelectImageCell.SelectImageData -> {
                    msgType = 1
                    msgUrl = "${model.mediaUrl}"
                    isNeedUpload = true
                }
                model is SentImageModel -> {
                    msgType = 1
                    msgUrl = "${model.mediaUrl}"
                    isNeedUpload = true
                }
                model is SelectVoiceDelegate.SelectVoiceItem -> {
                    msgType = 2
                    msgUrl = "${model.uri}"
                    isNeedUpload = true
                }
                model is SelectVoiceAdapter.SelectVoiceModel -> {
                    msgType = 2
                    msgUrl = "${model.uri}"
                    isNeedUpload = true
                }
                model is ReceivedSharePostModel -> {
                    msgType = 3
                    msg = model.content
                }
                model is SentSharePostModel -> {
                    msgType = 3
                    msg = model.content
                }
                model is ReceivedCustomShareModel -> {
                    msgType = 4
                    msg = model.content
                }
                model is SentCustomShareModel -> {
                    msgType = 4
                    msg = model.content
                }
                model is ReceivedPostShareModel -> {
                    msgType = 4
                    msg = model.content
                }
                model is SentPostShareModel -> {
                    msgType = 4
                    msg = model.content
                }
                else -> {}
            }
        }
    }

    /**
     * handleIntent runs before the superclass stores the intent, so type and profile reflect the
     * new intent first.
     */
    override fun setIntent(intent: Intent?) {
        handleIntent(intent)
        super.setIntent(intent)
    }

    /**
     * A null intent leaves all state unchanged. An intent with the same conversation type as the
     * current one also changes nothing, even if its target differs.
     */
    private fun handleIntent(intent: Intent?) {
        intent ?: return
        parseConversationType(intent).let {
            if (it != conversationType) {
                conversationType = it
                when (it) {
                    Conversation.ConversationType.PRIVATE -> {
                        // A profile extra replaces targetProfile entirely; without it, only
                        // targetId is taken from a non-empty "targetId" extra and the other
                        // profile fields stay.
                        val profile = intent.getParcelableExtra<ChatTargetProfileBean>("CHAT_TARGET_PROFILE_BEAN")
                        if (profile != null) {
                            targetProfile = profile
                        } else {
                            intent.getStringExtra("targetId")?.takeIf { !TextUtils.isEmpty(it) }
                                    ?.let { targetProfile.targetId = it }
                        }
                        // With no cached user for the target, the profile keeps whatever the
                        // intent supplied.
                        val user = ChatInfoCache.getInstance().getUserInfo(targetProfile.targetId)
                        if (user != null) {
                            updateTargetUser(user)
                        }
                    }
                    else -> {
                        // Group path: a missing "targetId" becomes an empty id, and the profile
                        // extra replaces targetProfile only when present.
                        val groupId = intent.getStringExtra("targetId") ?: ""
                        targetProfile = intent.getParcelableExtra("CHAT_TARGET_PROFILE_BEAN") ?: targetProfile
                        updateGroupTarget(groupId, targetProfile, ChatInfoCache.getInstance().getGroupInfo(groupId))
                    }
                }
            }
        }
    }

    /**
     * Ignores info for anyone but the current target. It updates the profile, the title and the
     * avatars of loaded messages the target sent, but does not push the list to the view again.
     */
    private fun updateTargetUser(user: UserInfo?) {
        if (user == null || targetProfile.targetId != user.userId) {
            return
        }
        targetProfile.stageName = user.name
        targetProfile.portrait = user.portraitUri?.toString()
        view?.showText(user.name)
        models.filter { it is MessageModel }.forEach {
            // Every MessageModel entry is visited; dividers and other items are skipped.
            if (it is MessageModel && targetProfile.targetId == it.senderIMId && !targetProfile.portrait.equals(it.userAvatar)) {
                it.userAvatar = targetProfile.portrait
            }
        }
    }

    /**
     * Without cached group info, the group id serves as both id and title and the portrait is left
     * as it was, e.g. id "g42" is shown as "g42".
     */
    private fun updateGroupTarget(groupId: String, profileBean: ChatTargetProfileBean?, groupInfo: Group?) {
        if (profileBean == null) {
            return
        }
        if (groupInfo == null) {
            profileBean.targetId = groupId
            profileBean.stageName = groupId
        } else {
            profileBean.targetId = groupInfo.id
            profileBean.stageName = groupInfo.name
            profileBean.portrait = groupInfo.portraitUri?.toString()
        }
        view?.showText(profileBean.stageName)
    }

    /**
     * Expects the list oldest first. A divider goes before the first item when there is no
     * reference time, and before any item more than 120000 ms after the previous one. Example:
     * latest loaded 100000, new items 150000 and 300000; the gap of 50000 adds none, the gap of
     * 150000 adds one before 300000.
     */
    private fun insertMessages(list: List<MessageModel>, isRefresh: Boolean) {
        if (list.isEmpty()) {
            return
        }
        // 是否增加时间分割线
        val items: MutableList<Any> = ArrayList()
        // On a refresh, lastTime starts at 0, so the first prepended item always gets a divider;
        // appends compare against the newest item already loaded.
        var lastTime: Long = if (isRefresh) {
            0
        } else {
            findLatestMessageTime()
        }
        for (item: MessageModel in list) {
            // The comparison is strict: a gap of exactly 120000 ms adds no divider.
            if (lastTime == 0L || item.messageTime - lastTime > 120000) {
                items.add(TimeDividerModel(formatMessageTime(item.messageTime)))
            }
            lastTime = item.messageTime
            items.add(item)
        }
        // A refresh puts the block, dividers included, in front of existing items; otherwise the
        // block goes at the end.
        if (isRefresh) {
            models.addAll(0, items)
        } else {
            models.addAll(items)
        }
        notifyMessagesChanged()
        if (!isRefresh) {
            // Only appended loads disable sending; prepended older history leaves it unchanged.
            view?.setSendEnabled(false)
        }
    }

    private fun notifyMessagesChanged() {
        // The view receives a separate list object, while its elements are the same objects as in
        // models.
        val showItems: MutableList<Any> = ArrayList()
        showItems.addAll(models)
        view?.showSelectItems(showItems)
    }

    /**
     * 从Intent读取会话类型
     */
    private fun parseConversationType(intent: Intent?): Conversation.ConversationType {
        // A null intent or missing "chatType" yields PRIVATE. A non-numeric value returns from
        // this function with fromTypeCode(0); e.g. "abc" gives fromTypeCode(0) and "3" gives
        // fromTypeCode(3).
        if (intent == null) {
            return Conversation.ConversationType.PRIVATE
        }
        return intent.getStringExtra("chatType")?.let {
            val typeCode = try {
                Integer.valueOf(it)
            } catch (e: NumberFormatException) {
                return ConversationConverter.fromTypeCode(0)
            } catch (e: Throwable) {
                return ConversationConverter.fromTypeCode(0)
            }
            ConversationConverter.fromTypeCode(typeCode)
        } ?: Conversation.ConversationType.PRIVATE
    }

    /**
     * 是否是来自主用户的消息
     */
    private fun Message.isOutgoingMessage(): Boolean {
        return messageDirection == Message.MessageDirection.SEND
    }

    private fun formatMessageTime(time: Long): String {
        return TimeFormatter.format(time, TimeUnit.MILLISECONDS)
    }

    private fun Message?.toMessageModel(): MessageModel? {
        if (this == null) {
            return null
        }
        val isOutgoing = isOutgoingMessage()
        // Picks the model class from content type and direction. InviteCollabMessage reuses the
        // share-post models, notifications have no direction variant, and an outgoing message of
        // unknown type yields null, which callers drop through mapNotNull.
        val model: MessageModel? = when (content) {
            is TextMessage -> {
                when {
                    isOutgoing -> SelectTextAdapter.SelectTextModel()
                    else -> SelectImageAdapter.SelectImageModel()
                }
            }
            is ImageMessage -> {
                when {
                    isOutgoing -> SentImageModel()
                    else -> SelectImageCell.SelectImageData()
                }
            }
            is VoiceMessage -> {
                when {
                    isOutgoing -> SelectVoiceAdapter.SelectVoiceModel()
                    else -> SelectVoiceDelegate.SelectVoiceItem()
                }
            }
            is SharePostMessage -> {
                when {
                    isOutgoing -> SentSharePostModel()
                    else -> ReceivedSharePostModel()
                }
            }
            is InviteCollabMessage -> {
                when {
                    isOutgoing -> SentSharePostModel()
                    else -> ReceivedSharePostModel()
                }
            }
            is InformationNotificationMessage -> NotificationModel()
            is CustomShareMessage -> {
                when {
                    isOutgoing -> SentCustomShareModel()
                    else -> ReceivedCustomShareModel()
                }
            }
            is PostShareMessage -> {
                when {
                    isOutgoing -> SentPostShareModel()
                    else -> ReceivedPostShareModel()
                }
            }
            else -> {
                when {
                    !isOutgoing -> RequestMessageModel()
                    else -> null
                }
            }
        }

        // Called even when model is null; fillModelInfo then returns without changes.
        fillModelInfo(model, this)

        // 内容与当前值比较小于0的通知消息不显示
        if (model is NotificationModel) {
            // A notification with non-empty content is dropped when ScreenUtils.compare ranks
            // ScreenUtils.current() below that content; empty content is always kept.
            model.content.takeIf { !it.isNullOrEmpty() }?.let { content ->
                if (ScreenUtils.compare(ScreenUtils.current(), content) < 0) {
                    return null
                }
            }
        }
        return model
    }

    private fun fillModelInfo(model: MessageModel?, message: Message?) {
        // update fills the model from the message first, so the sender fields set below override
        // whatever it wrote.
        model?.update(message)
        // A null conversationType falls into the private branch.
        when (conversationType) {
            Conversation.ConversationType.GROUP -> {
                message ?: return
                model ?: return

                model.isGroup = true
                // Outgoing messages show the logged-in user; with no user, the avatar is an empty
                // string and the name and id are null.
                val currentUserInfo = UserManager.user
                val currentUserAvatar = currentUserInfo?.avatar ?: ""
                val isOutgoing = message.isOutgoingMessage()

                if (isOutgoing) {
                    model.userAvatar = currentUserAvatar
                    model.senderName = currentUserInfo?.stageName
                    model.senderId = currentUserInfo?.userID
                } else {
                    val currentSenderId = message.senderUserId
                    // For incoming group messages without cached sender info, the avatar and name
                    // stay as update left them; only senderId is always normalized.
                    val userInfo = ChatInfoCache.getInstance().getUserInfo(currentSenderId)

                    userInfo?.let {
                        model.userAvatar = userInfo.portraitUri?.toString()
                        model.senderName = userInfo.name
                    }
                    model.senderId = currentSenderId.normalizeEaseUserId()
                }
            }
            else -> {
                message ?: return
                model ?: return

                model.isGroup = false
                val currentUserInfo = UserManager.user
                val currentUserAvatar = currentUserInfo?.avatar ?: ""
                val isOutgoing = message.isOutgoingMessage()

                if (isOutgoing) {
                    model.userAvatar = currentUserAvatar
                    model.senderName = currentUserInfo?.stageName
                    model.senderId = currentUserInfo?.userID
                } else {
                    //默认都是 target profile 的用户
                    model.userAvatar = targetProfile.portrait
                    model.senderName = targetProfile.stageName

                    val currentSenderId = message.senderUserId
                    model.senderId = currentSenderId.normalizeEaseUserId()
                }

                // A null targetId becomes an empty string before normalizing.
                model.targetId = (model.targetId ?: "").normalizeEaseUserId()
            }
        }
    }

    override fun sendSelected() {
        // Passes -1 as the message id, where clearSelection passes the first loaded id; either way
        // the count is 20.
        RongChatManager.getInstance().getHistoryMessages2(conversationType, targetProfile.targetId, -1, 20, object : RongChatManager.ChatCallback<List<Message>>() {
            override fun onSuccess(list: List<Message>) {
                list.toMutableList().let {

                    if (!CollectionUtils.isEmpty(it)) {
                        // Reversed before conversion because insertMessages' divider logic expects
                        // ascending time; the result is appended, not refreshed.
                        it.reverse()

                        // 转成MessageModel
                        val messageList: MutableList<MessageModel> = mutableListOf()
                        it.mapNotNull { it.toMessageModel() }.forEach { messageList.add(it) }

                        insertMessages(messageList, false)
                    }
                }
            }

            // Errors are ignored: nothing is loaded and the view is not told.
            override fun onError(errorCode: RongIMClient.ErrorCode) {
            }
        })
    }

    override fun clearSelection() {
        // Loads older history only when some message is already loaded. Select mode is turned off
        // on every outcome: loaded, empty result, error, or nothing loaded.
        findFirstMessageId().let {
            if (it > 0) {
                RongChatManager.getInstance().getHistoryMessages2(conversationType, targetProfile.targetId, it, 20, object : RongChatManager.ChatCallback<List<Message>>() {
                    override fun onSuccess(list: List<Message>) {
                        list.let {
                            if (!CollectionUtils.isEmpty(it)) {

                                // Reverses the callback's list in place before conversion, so the
                                // older block reaches insertMessages in ascending time and is
                                // prepended.
                                Collections.reverse(it)
                                // 转成MessageModel
                                val messageList: MutableList<MessageModel> = mutableListOf()
                                it.mapNotNull { it.toMessageModel() }.forEach { messageList.add(it) }

                                insertMessages(messageList, true)
                            }
                            view?.setSelectMode(false)
                        }
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {
                        view?.setSelectMode(false)
                    }
                })
            } else {
                view?.setSelectMode(false)
            }
        }
    }
}
