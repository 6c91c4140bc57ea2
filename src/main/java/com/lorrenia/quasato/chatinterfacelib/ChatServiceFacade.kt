/*
 * Single entry point for chat features. Each call except openMessageTab is forwarded to an
 * IChatService resolved once through Service2. When no implementation is found, commands do
 * nothing, and queries fall back to null, false, zero, an empty group list, or whatever
 * ensureService returns for a missing Observable. removePrivateConversation normalizes its id
 * before forwarding it.
 */
package com.lorrenia.quasato.chatinterfacelib

import android.content.Context
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.RequestMessageEntity
import com.lorrenia.quasato.chatinterfacelib.bean.ChatConversationBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatGroupInfoBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserInfoBean
import com.lorrenia.quasato.chatinterfacelib.bean.CouldChatBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.zeldaplugin.provider.Service2
import com.lorrenia.zeldaplugin.provider.ensureService
import io.reactivex.Observable

/**
 * 聊天服务相关的方法
 */
object ChatServiceFacade {

    /**
     * ready for chat module initialization
     *
     * @param context application context
     */
    @JvmStatic
    fun initChat(context: Context) {
        // Without a service, initialization is skipped silently and the caller gets no signal.
        service?.initChat(context)
    }

    /**
     * pass Firebase token for refreshing
     *
     * @param ctx application context
     */
    @JvmStatic
    fun refreshFcmToken(ctx: Context) {
        service?.onFcmTokenRefresh(ctx)
    }

    /**
     * disconnect im chat
     *
     */
    @JvmStatic
    fun disconnectChat() {
        service?.disconnectChat()
    }

    /**
     * IM share function is or not enable
     */
    @JvmStatic
    fun canShareToChat(): Boolean {
        // True only when a service exists and reports true; a missing service counts as false.
        return if (service?.canShareToChat() == true) {
            return true
        } else false;
    }

    @JvmStatic
    fun getUserInfo(userId: String?): ChatUserInfoBean? {
        // Null or empty ids return null without touching the service, as do a missing service and
        // a null result from the service.
        if (userId.isNullOrEmpty()) return null
        val userInfo = service?.getUserInfo(userId)
        if (userInfo != null) return userInfo
        return null
    }

    /**
     * 更新用户信息, 并且返回更新后的用户信息
     */
    @JvmStatic
    fun updateUserInfo(userId: String?): Observable<ChatUserBean> {
        // ensureService turns the nullable Observable into the non-null one this method promises,
        // so callers need no null check.
        return service?.updateUserInfo(userId).ensureService()
    }

    @JvmStatic
    fun getGroupInfo(groupId: String?): ChatGroupInfoBean? {
        // Same null rules as getUserInfo: null or empty ids and a missing service give null.
        if (groupId.isNullOrEmpty()) return null
        return service?.getGroupInfo(groupId)
    }

    @JvmStatic
    fun updateGroupInfo(groupId: String?): Observable<GroupDetailBean> {
        return service?.updateGroupInfo(groupId).ensureService()
    }

    /**
     * 获取未读消息数量
     */
    @JvmStatic
    fun getConversationUnreadCount(): Observable<Int> {
        return service?.getConversationUnreadCount().ensureService()
    }

    /**
     * 获取消息请求未读数量
     */
    @JvmStatic
    fun getRequestMessageUnreadCount(): Long {
        // Zero when there is no service, which looks the same as having no unread requests.
        return service?.getRequestMessageUnreadCount() ?: 0
    }

    /**
     * 获取最近的聊天记录
     */
    @JvmStatic
    fun getLastestConversation(): Observable<ChatConversationBean> {
        return service?.getLastestConversation().ensureService()
    }

    /**
     * 获取最新消息请求
     */
    @JvmStatic
    fun getLastestRequestMessage(): Observable<List<RequestMessageEntity>> {
        return service?.getLastestRequestMessage().ensureService()
    }

    /**
     * 同步服务端最新的消息请求
     */
    @JvmStatic
    fun syncRequestMessageFromServer(): Observable<List<RequestMessageEntity>> {
        return service?.syncRequestMessageFromServer().ensureService()
    }

    /**
     * 获取已加入的群列表
     */
    @JvmStatic
    fun getJoinedGroups(): Observable<List<GroupDetailBean>> {
        // Unlike the other streams, a missing service yields one empty list and then completes.
        return service?.getJoinedGroups() ?: Observable.just(emptyList())
    }

    /**
     * 更新IM token
     */
    @JvmStatic
    fun updateImToken(token: String) {
        // The service reports success as a Boolean, which is dropped here.
        service?.updateImToken(token)
    }

    /**
     * 清理IM token
     */
    @JvmStatic
    fun cleanImToken() {
        service?.cleanImToken()
    }

    /**
     * has IM token
     */
    @JvmStatic
    fun hasImToken(): Boolean {
        // False without a service.
        return service?.hasImToken() ?: false
    }

    @JvmStatic
    fun removePrivateConversation(userId: String) {
        // Ids pass through ChatIdUtils first; for this non-null parameter the result equals the
        // input.
        val smUserId = ChatIdUtils.normalizeSmUserId(userId)
        service?.removePrivateConversation(smUserId)
    }

    /**
     * Share recording to private chat
     *
     * @param chatRecordingBean
     * @param userId
     */
    @JvmStatic
    fun sendShareRecordingMessage(chatRecordingBean: ChatRecordingBean, userId: String) {
        // Arguments are non-null here although the service accepts nullable ones, so Kotlin
        // callers cannot pass null through the facade.
        service?.sendShareRecordingMessage(chatRecordingBean, userId)
    }

    /**
     * 分享到IM
     *
     * @param chatShareBean
     * @param userId
     */
    @JvmStatic
    fun sendCustomShareMessage(chatShareBean: ChatShareBean, userId: String) {
        service?.sendCustomShareMessage(chatShareBean, userId)
    }

    @JvmStatic
    fun sendCustomShareMessageV2(chatShareBean: ChatShareBean, userId: String) {
        service?.sendCustomShareMessageV2(chatShareBean, userId)
    }

    /**
     * Share recording to group chat
     *
     * @param chatRecordingBean
     * @param groupId
     */
    @JvmStatic
    fun sendShareRecordingMessageToGroup(chatRecordingBean: ChatRecordingBean, groupId: String) {
        service?.sendShareRecordingMessageToGroup(chatRecordingBean, groupId)
    }

    /**
     * 分享到IM群
     *
     * @param chatShareBean
     * @param groupId
     */
    @JvmStatic
    fun sendCustomShareMessageToGroup(chatShareBean: ChatShareBean, groupId: String) {
        service?.sendCustomShareMessageToGroup(chatShareBean, groupId)
    }

    @JvmStatic
    fun sendCustomShareMessageV2ToGroup(chatShareBean: ChatShareBean, groupId: String) {
        service?.sendCustomShareMessageV2ToGroup(chatShareBean, groupId)
    }

    /**
     * 处理Firebase推送消息
     */
    @JvmStatic
    fun handleFcmPushMessage(context: Context, message: String) {
        service?.handleFcmPushMessage(context, message)
    }

    /**
     * 开启和某人的私人聊天, 并且带上聊天的来源信息
     *
     * @param context  context
     * @param userModel 对方的用户数据模型
     * @param source  聊天入口来源信息
     * @param isVip 是否vip
     */
    @JvmStatic
    @JvmOverloads
    fun launchPrivateChatByUserModel(context: Context, userModel: UserModel, source: String = "", isVip: Boolean = false) {
        // Through @JvmOverloads, Java callers can omit source and isVip, which default to an empty
        // string and false; isVip reaches the service as its flag.
        service?.launchPrivateChatByUserModel(context, userModel, source, isVip)
    }

    /**
     * 按来源打开聊天
     *
     * @param sourceId 聊天打开方式来源
     */
    @JvmStatic
    fun openChatBySource(content: Context, sourceId: String, isVip: Boolean) {
        service?.openChatBySource(content, sourceId, isVip)
    }

    /**
     * open the Message Tab and show the Message View
     *
     * @param context
     */
    @JvmStatic
    fun openMessageTab(context: Context) {
        // Opens the inbox by deep link through UrlRouter, so it works without a chat service.
        UrlRouter.openUrlForResult(context, DeepLinks.BUILDER.chatInboxUrl)
    }

    @JvmStatic
    fun newInboxFragment(view: ChatInboxView?): BaseChatFragment<*, *>? {
        // Null without a service, so callers must handle a missing inbox page.
        return service?.newInboxFragment(view)
    }

    @JvmStatic
    fun getCouldChat(uid: String): Observable<CouldChatBean>? {
        // Null both when the service is missing and when the service itself returns null.
        return service?.getCouldChat(uid)
    }

    /**
     * Looked up on first access and cached by lazy, including a null result, so a missing
     * implementation is never retried.
     */
    val service: IChatService? by lazy {
        Service2.get(IChatService::class.java)
    }
}
