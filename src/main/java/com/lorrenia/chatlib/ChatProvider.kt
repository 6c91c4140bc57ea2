/*
 * Exposes the chat module to the rest of the app through IChatService, with most methods marked as
 * exported service methods. Most operations choose between two IM backends using FeatureFlags.
 * When Rong is selected, calls go to RongChatManager; otherwise they go to SMSelfChatHelper. Some
 * methods test switchOff and others test switchOn, so each method sends only the opposite case to
 * the other backend. Cached user and group data comes from ChatInfoCache, and request messages
 * come from RequestMessageStore keyed by RongChatManager's current user id. init registers the
 * chat routes and must run before those routes are used. initChat then starts whichever backend
 * the flags select.
 */
package com.lorrenia.chatlib

import android.content.Context
import com.quavarex.service.annotation.ExportedMethod
import com.quavarex.service.annotation.ServiceClass
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.chat.ChatActivity
import com.lorrenia.chatlib.chat.ChatMessageSelectActivity
import com.lorrenia.chatlib.create.CreateConversationActivity
import com.lorrenia.chatlib.group.detail.ChatGroupDetailActivity
import com.lorrenia.chatlib.group.edit.ChatEditTextActivity
import com.lorrenia.chatlib.group.edit.ChatRemoveMemberActivity
import com.lorrenia.chatlib.group.edit.GroupMembersActivity
import com.lorrenia.chatlib.inbox.InboxFragment
import com.lorrenia.chatlib.inbox.InboxRepository
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.framework.App
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.quasato.RequestMessageEntity
import com.lorrenia.quasato.chatinterfacelib.BaseChatFragment
import com.lorrenia.quasato.chatinterfacelib.ChatInboxView
import com.lorrenia.quasato.chatinterfacelib.IChatService
import com.lorrenia.quasato.chatinterfacelib.bean.ChatConversationBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatGroupInfoBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserInfoBean
import com.lorrenia.quasato.chatinterfacelib.bean.CouldChatBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.rong.imlib.model.Conversation
import io.rong.push.PushManager
import io.rong.push.PushType

@ServiceClass
class ChatProvider : IChatService {

    /**
     * Delegates straight to ChatInfoCache without checking which backend is selected.
     */
    override fun getJoinedGroups(): Observable<List<GroupDetailBean>> = ChatInfoCache.getInstance().getAllGroups()

    @ExportedMethod
    override fun init() {
        // Registers the chat activities with AppRouter so router paths can open them; see
        // registerRoutes for the patterns.
        registerRoutes()

        com.quavarex.lego.LegoRegistry.register(com.quavarex.lego.factory.ChatDataFactory::class.java)

        // 初始化 RongChat
        RongChatManager.getInstance()
    }

    @ExportedMethod
    override fun initChat(context: Context) {
        // 开关关闭则初始化融云
        if (FeatureFlags.switchOff) {
            RongChatManager.getInstance().init(context)
        }
        // 开关开启则自研IM
        if (FeatureFlags.switchOn) {
            SMSelfChatHelper.getInstance().init(App.INSTANCE)
        }
    }

    @ExportedMethod
    override fun onFcmTokenRefresh(context: Context) {
        // A refreshed FCM token is forwarded to Rong's push manager only when the Rong backend is
        // selected and RongChatManager reports it is initialized; otherwise the refresh is
        // ignored.
        if (FeatureFlags.switchOff) {
            if (RongChatManager.getInstance().isInited)
                PushManager.getInstance().onTokenRefresh(context, PushType.GOOGLE_FCM)
        }
    }

    @ExportedMethod
    override fun disconnectChat() {
        if (FeatureFlags.switchOff) {
            RongChatManager.getInstance().disconnect()
        } else {
            SMSelfChatHelper.getInstance().disconnect()
        }
    }

    @ExportedMethod
    override fun canShareToChat(): Boolean {
        // Availability is reported by whichever backend is selected, so callers get a single
        // answer without knowing the backend.
        return if (FeatureFlags.switchOff) {
            RongChatManager.getInstance().isChatAvailable
        } else {
            SMSelfChatHelper.getInstance().isAvailable()
        }
    }

    @ExportedMethod
    fun isIMSdkUseSM(): Boolean {
        return FeatureFlags.switchOn
    }

    @ExportedMethod
    override fun getUserInfo(userImId: String?): ChatUserInfoBean? {
        // Returns null when the cache has no entry for the id. Otherwise it copies the id, name
        // and portrait into the interface bean.
        val userInfo = ChatInfoCache.getInstance().getUserInfo(userImId) ?: return null
        return ChatUserInfoBean(
                userInfo.userId,
                userInfo.name,
                userInfo.portraitUri
        )
    }

    @ExportedMethod
    override fun getGroupInfo(groupId: String?): ChatGroupInfoBean? {
        // Same lookup-and-copy pattern as getUserInfo, but for groups: null on a cache miss,
        // otherwise id, name and portrait.
        val groupInfo = ChatInfoCache.getInstance().getGroupInfo(groupId) ?: return null
        return ChatGroupInfoBean(
                groupInfo.id,
                groupInfo.name,
                groupInfo.portraitUri
        )
    }

    @ExportedMethod
    override fun updateUserInfo(userId: String?): Observable<ChatUserBean> = ChatInfoCache.getInstance().fetchUser(userId)

    @ExportedMethod
    override fun updateGroupInfo(groupId: String?): Observable<GroupDetailBean> = ChatInfoCache.getInstance().fetchGroup(groupId)

    @ExportedMethod
    override fun getConversationUnreadCount(): Observable<Int> = if (FeatureFlags.switchOff) RongChatManager.getInstance().totalUnreadCount2 else SMSelfChatHelper.getInstance().getTotalUnreadCount()

    @ExportedMethod
    override fun getRequestMessageUnreadCount(): Long = RequestMessageStore.getInstance().countUnread(RongChatManager.getInstance().currentUserId2)

    @ExportedMethod
    override fun getLastestConversation(): Observable<ChatConversationBean> {
        val chatManager = RongChatManager.getInstance()
        // Each emitted Rong Conversation is turned into the interface bean by
        // ConversationConverter.
        return chatManager.getLatestUnreadConversation().map(ConversationConverter)
    }

    @ExportedMethod
    override fun getLastestRequestMessage(): Observable<List<RequestMessageEntity>> {
        return RequestMessageStore.getInstance().observeByOwnerId(RongChatManager.getInstance().currentUserId2)
    }

    @ExportedMethod
    override fun syncRequestMessageFromServer(): Observable<List<RequestMessageEntity>> {
        return InboxRepository.getRequestMessages()
    }

    override fun getCouldChat(uid: String): Observable<CouldChatBean> {
        // A direct API call that bypasses both backends.
        return ChatApiHolder.API.checkCouldChat(uid)
    }

    @ExportedMethod
    override fun updateImToken(token: String): Boolean {
        // Hands the token to RongChatManager.setToken and returns its Boolean result unchanged.
        return RongChatManager.getInstance().setToken(token)
    }

    @ExportedMethod
    override fun cleanImToken() {
        RongChatManager.getInstance().clearToken()
    }

    @ExportedMethod
    override fun hasImToken(): Boolean {
        // Reports RongChatManager.isChatSupported as the answer to whether a token exists.
        return RongChatManager.getInstance().isChatSupported
    }

    @ExportedMethod
    override fun removePrivateConversation(targetId: String) {
        if (FeatureFlags.switchOff) {
            // Rong removes by conversation type and target id.
            RongChatManager.getInstance().removeConversation2(Conversation.ConversationType.PRIVATE, targetId, null)
        } else {
            // The self-built IM needs a derived conversation id plus a category instead. The
            // returned stream is subscribed with errors ignored, so the removal runs
            // fire-and-forget and the caller is not told if it fails.
            val cid = ConversationIdHelper.getConversationId(Conversation.ConversationType.PRIVATE, targetId)
            val category = ConversationIdHelper.getCategory(Conversation.ConversationType.PRIVATE)
            SMSelfChatHelper.getInstance().removeConversation(cid, category).subscribeIgnoringErrors()
        }
    }

    @ExportedMethod
    override fun sendShareRecordingMessage(chatRecordingBean: ChatRecordingBean?, targetUserId: String?) {
        // Each of the six share senders below follows the same pattern: switchOn sends through
        // SMSelfChatHelper and anything else goes to RongChatManager. Recording, share and V2 post
        // are each offered in one-to-one and group forms.
        if (FeatureFlags.switchOn) {
            SMSelfChatHelper.getInstance().shareRecordingToUser(chatRecordingBean, targetUserId)
        } else {
            RongChatManager.getInstance().sendPrivateRecording(chatRecordingBean, targetUserId)
        }
    }

    @ExportedMethod
    override fun sendCustomShareMessage(chatShareBean: ChatShareBean?, targetUserId: String?) {
        if (FeatureFlags.switchOn) {
            SMSelfChatHelper.getInstance().shareToUser(chatShareBean, targetUserId)
        } else {
            RongChatManager.getInstance().sendPrivateShare(chatShareBean, targetUserId)
        }
    }

    @ExportedMethod
    override fun sendCustomShareMessageV2(chatShareBean: ChatShareBean?, targetUserId: String?) {
        if (FeatureFlags.switchOn) {
            SMSelfChatHelper.getInstance().sharePostToUser(chatShareBean, targetUserId)
        } else {
            RongChatManager.getInstance().sendPrivatePost(chatShareBean, targetUserId)
        }
    }

    @ExportedMethod
    override fun sendShareRecordingMessageToGroup(chatRecordingBean: ChatRecordingBean?, targetGroupId: String?) {
        if (FeatureFlags.switchOn) {
            SMSelfChatHelper.getInstance().shareRecordingToGroup(chatRecordingBean, targetGroupId)
        } else {
            RongChatManager.getInstance().sendGroupRecording(chatRecordingBean, targetGroupId)
        }
    }

    @ExportedMethod
    override fun sendCustomShareMessageToGroup(chatShareBean: ChatShareBean?, targetGroupId: String?) {
        if (FeatureFlags.switchOn) {
            SMSelfChatHelper.getInstance().shareToGroup(chatShareBean, targetGroupId)
        } else {
            RongChatManager.getInstance().sendGroupShare(chatShareBean, targetGroupId)
        }
    }

    @ExportedMethod
    override fun sendCustomShareMessageV2ToGroup(chatShareBean: ChatShareBean?, targetGroupId: String?) {
        if (FeatureFlags.switchOn) {
            SMSelfChatHelper.getInstance().sharePostToGroup(chatShareBean, targetGroupId)
        } else {
            RongChatManager.getInstance().sendGroupPost(chatShareBean, targetGroupId)
        }
    }

    @ExportedMethod
    override fun handleFcmPushMessage(context: Context, msg: String) {
        // The raw FCM payload is always handed to Rong's push manager, without checking either
        // flag.
        PushManager.getInstance().onPushRawData(context, PushType.GOOGLE_FCM, msg)
    }

    @ExportedMethod
    override fun launchPrivateChatByUserModel(context: Context?, user: UserModel?, sourceId: String, needFocus: Boolean) {
        // A null context falls back to the application instance, so the chat screen can still be
        // opened.
        ChatActivity.openUserChat(context ?: App.INSTANCE, user, sourceId)
    }

    @ExportedMethod
    override fun newInboxFragment(inboxView: ChatInboxView?): BaseChatFragment<*, *> {
        // The host view is set before the fragment is returned, so callers receive a fragment
        // already wired to its inbox view.
        return InboxFragment().apply {
            setHost(inboxView)
        }
    }

    private fun registerRoutes() {
        // The first pattern accepts "/chat", up to two trailing slashes, and then either "?" or
        // the end of the path. So "/chat?x=1" and "/chat/" match, but "/chat/group/detail" does
        // not. The other patterns are anchored only at the start, so extra path text or a query
        // after them still matches.
        AppRouter.registerRoute(
                com.quavarex.router.RouteTable("^/chat/?/?(?:\\?|\$)", ChatActivity::class.java), true
        )

        AppRouter.registerRoute(
                com.quavarex.router.RouteTable("^/chat/group/detail", ChatGroupDetailActivity::class.java), true
        )

        AppRouter.registerRoute(
                com.quavarex.router.RouteTable("^/chat/create/conversation/?", CreateConversationActivity::class.java), true
        )
        AppRouter.registerRoute(
                com.quavarex.router.RouteTable("^/chat/remove/member", ChatRemoveMemberActivity::class.java), true
        )
        AppRouter.registerRoute(
                com.quavarex.router.RouteTable("^/chat/group/members", GroupMembersActivity::class.java), true
        )
        AppRouter.registerRoute(
                com.quavarex.router.RouteTable("^/chat/edittext", ChatEditTextActivity::class.java), true
        )
    }

    /**
     * A stateless singleton, so one instance can serve every map call. It copies the type's
     * numeric value, the target id, a sender id and the received time into the bean.
     */
    private object ConversationConverter : Function<Conversation, ChatConversationBean> {
        override fun apply(t: Conversation): ChatConversationBean {
            return ChatConversationBean(
                    t.conversationType.value,
                    t.targetId,
                    // a private chat's other user sent its last message; a group's is the group
                    if (t.conversationType == Conversation.ConversationType.PRIVATE) t.senderUserId else t.targetId,
                    t.receivedTime
            )
        }

    }

    override fun openChatBySource(context: Context, sourceId: String, isGroup: Boolean) {
        // Chooses GROUP or PRIVATE from isGroup and passes sourceId through to the selection
        // screen.
        val conversationType = if (isGroup) Conversation.ConversationType.GROUP else Conversation.ConversationType.PRIVATE
        ChatMessageSelectActivity.start(context, sourceId, conversationType)
    }
}
