package com.lorrenia.quasato.chatinterfacelib

import android.content.Context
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
import io.reactivex.Observable

/**
 * The implementation is looked up at runtime through Service2. ChatServiceFacade holds the
 * result, which may be null.
 */
@com.quavarex.service.api.annotation.ServiceProvider(implementation = "com.lorrenia.chatlib.ChatProvider")
interface IChatService : Service2 {


    @com.quavarex.service.api.annotation.InitialTag
    fun init()

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun initChat(context: Context)

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun getGroupInfo(groupId: String?): ChatGroupInfoBean?

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun updateGroupInfo(groupId: String?): Observable<GroupDetailBean>

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun getUserInfo(userId: String?): ChatUserInfoBean?

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun updateUserInfo(userId: String?): Observable<ChatUserBean>

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun onFcmTokenRefresh(context: Context)

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun getConversationUnreadCount(): Observable<Int>

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun getRequestMessageUnreadCount(): Long

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun getLastestConversation(): Observable<ChatConversationBean>

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun getLastestRequestMessage(): Observable<List<RequestMessageEntity>>

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun syncRequestMessageFromServer(): Observable<List<RequestMessageEntity>>

    /**
     * When no implementation is found, the facade substitutes a single empty list.
     */
    fun getJoinedGroups(): Observable<List<GroupDetailBean>>

    /**
     * Should not use this method for calling, use ChatServiceFacade instead of it
     */
    fun updateImToken(token: String): Boolean

    fun disconnectChat()

    fun cleanImToken()

    /**
     * The facade passes ids through ChatIdUtils.normalizeSmUserId first.
     */
    fun removePrivateConversation(smUserId: String)

    /**
     * Bean and target are nullable here, though the facade only passes non-null values.
     */
    fun sendShareRecordingMessage(chatRecordingBean: ChatRecordingBean?, userId: String?)

    fun sendCustomShareMessage(shareBean: ChatShareBean?, userId: String?)

    fun sendCustomShareMessageV2(chatShareBean: ChatShareBean?, userId: String?)

    fun canShareToChat(): Boolean

    fun handleFcmPushMessage(context: Context, pushData: String)

    fun sendShareRecordingMessageToGroup(chatRecordingBean: ChatRecordingBean?, groupId: String?)

    fun sendCustomShareMessageToGroup(shareBean: ChatShareBean?, groupId: String?)

    fun sendCustomShareMessageV2ToGroup(chatShareBean: ChatShareBean?, groupId: String?)

    /**
     * The facade's isVip arrives as flag; source defaults to "" from Java overloads.
     */
    fun launchPrivateChatByUserModel(context: Context?, model: UserModel?, source: String, flag: Boolean)

    /**
     * flag receives the facade's isVip argument.
     */
    fun openChatBySource(content: Context, sourceId: String, flag: Boolean)

    /**
     * The facade reports false when no implementation is found.
     */
    fun hasImToken(): Boolean

    /**
     * May return null; the facade returns this unchanged.
     */
    fun newInboxFragment(view: ChatInboxView?): BaseChatFragment<*, *>?

    fun getCouldChat(uid: String): Observable<CouldChatBean>?
}
