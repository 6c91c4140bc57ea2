/*
 * Wraps the Rong IM conversation queries, the local request-message store and the chat network API
 * as RxJava Observables for the chat inbox. Conversation loads turn one SDK callback into one
 * emitted list followed by completion, or into an error. Request messages flow from the network
 * through a filter and two side-effect handlers, then the stream is replaced by a reload from the
 * database. Group details are built by loading all conversations, requesting info for the group
 * ones on the IO scheduler, and caching each resulting bean in ChatInfoCache as it is mapped.
 */
package com.lorrenia.chatlib.inbox

import com.lorrenia.chatlib.ChatAnalytics
import com.lorrenia.chatlib.FeatureFlags
import com.lorrenia.chatlib.RequestMessageStore
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.bean.invite.ChatRequestMessageList
import com.lorrenia.chatlib.bean.request.RefreshConversationInfoResponseModel
import com.lorrenia.chatlib.bean.request.RefreshGroupInfoRequestModel
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.handler.ChatInboxUpdater
import com.lorrenia.chatlib.handler.ChatRequestDispatcher
import com.lorrenia.chatlib.handler.ChatRequestIdMapper
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.chatlib.utils.ConversationTypes
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.RequestMessageEntity
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import java.util.concurrent.Callable

/**
 * 聊天首页（会话列表）相关的数据仓储层。
 *
 * 职责：
 * - 从融云 SDK 拉取会话列表（全量/分页）
 * - 从本地缓存（DB）读取请求消息
 * - 从网络接口拉取请求消息/家庭邀请/群聊信息
 * - 将拉取到的群聊信息写入 [ChatInfoCache]
 *
 * 设计：Object 单例 + 无状态
 */
object InboxRepository {

    /**
     * 拉取全部会话列表
     * - 尝试从融云 SDK 异步获取会话列表
     * - 若为空则返回空列表
     */
    fun loadAllConversations(): Observable<List<Conversation>> =
        Observable.create(ConversationLoader)

    /**
     * 分页拉取会话列表
     * @param timeStamp 上一页最后一条会话的时间戳
     * @param count 每页条数
     */
    fun loadConversations(timeStamp: Long, count: Int): Observable<List<Conversation>> =
        loadConversations(
            timeStamp,
            count,
            Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP
        )

    /**
     * 分页拉取会话列表；[conversationTypes] 不会传给分页加载器。
     */
    fun loadConversations(
        timeStamp: Long,
        count: Int,
        vararg conversationTypes: Conversation.ConversationType
    ): Observable<List<Conversation>> = Observable.create(ConversationPageLoader(timeStamp, count))

    /**
     * 从本地缓存加载请求消息（DB）
     * - 使用当前用户 ID 作为拥有者标识；没有用户 ID 时返回空 Observable
     */
    fun loadCachedRequestMessages(): Observable<List<RequestMessageEntity>> {
        // The owner ID source depends on the flag: when switchOff is set the Rong manager's ID is
        // used, otherwise the SM helper's ID after normalization.
        val currentUserId = if (FeatureFlags.switchOff) {
            RongChatManager.getInstance().currentUserId2
        } else {
            ChatIdUtils.normalizeSmUserId(SMSelfChatHelper.getInstance().currentUserId)
        }
        // A null or empty ID gives an Observable that completes without emitting, so downstream
        // onNext handlers never run.
        if (currentUserId.isNullOrEmpty()) return Observable.empty()

        // fromCallable defers the database query until subscription, and it runs on whatever
        // thread subscribes, since no scheduler is set here.
        return Observable.fromCallable(RequestMessageDbLoader(currentUserId))
    }

    /**
     * 拉取请求消息
     * - 网络拉取 -> 过滤有效消息 -> 处理消息 -> 返回本地缓存数据
     */
    fun getRequestMessages(): Observable<List<RequestMessageEntity>> =
        fetchRequestMessages()

    /**
     * The two doOnNext handlers act on the filtered network list, but the list finally emitted
     * comes from the database reload, not from the network response; if no user ID is available,
     * the flatMap yields nothing.
     */
    fun fetchRequestMessages(): Observable<List<RequestMessageEntity>> =
        ChatApiHolder.API.requestChatRequestMessage()
            .map(RequestMessageFilter::filterValidRequests)
            .doOnNext(ChatRequestDispatcher())
            .doOnNext(ChatInboxUpdater())
            .flatMap(RequestMessageMapper::mapToCachedRequests)

    /**
     * 拉取家族邀请信息
     */
    fun fetchFamilyInvites(): Observable<FamilyInviteInfo> =
        ChatApiHolder.API.requestFamilyInvite()

    /**
     * 拉取所有会话对应的群聊详情
     * - 先获取会话列表，再批量请求群信息接口，并将结果写入 [ChatInfoCache]
     *
     * 注：群信息请求在 IO 线程订阅
     */
    fun loadAllGroupDetails(): Observable<List<GroupDetailBean>> =
        loadAllConversations().flatMap(GroupInfoFetcher::fetchGroupDetailsOnIo)

    /**
     * The request holds one entry per GROUP conversation, and the response is narrowed to group
     * beans that are cached along the way.
     */
    private fun fetchGroupDetails(conversations: List<Conversation>): Observable<List<GroupDetailBean>> =
        ChatApiHolder.API.getConversationInfo(toGroupInfoRequests(conversations))
            .map(GroupInfoMapper::mapToGroupDetails)

    /**
     * Filtering is on the literal string "group", so any other conversationType value is dropped;
     * caching happens inside the mapping, so every returned bean is already in ChatInfoCache.
     */
    private fun toGroupDetails(groupInfos: List<RefreshConversationInfoResponseModel>): List<GroupDetailBean> =
        groupInfos.mapNotNull { info ->
            if (info.conversationType != "group") {
                return@mapNotNull null
            }
            GroupDetailBean().apply {
                groupId = info.conversationId
                groupName = info.conversationName
                image = info.conversationImage
                familyId = info.familyId
            }.also { groupInfo ->
                ChatInfoCache.getInstance().cacheGroup(groupInfo)
            }
        }

    /**
     * A null list is treated as empty; only GROUP conversations contribute, each keyed by its
     * targetId, so three conversations with one group yield one request.
     */
    private fun toGroupInfoRequests(
        conversations: List<Conversation>?
    ): List<RefreshGroupInfoRequestModel> =
        conversations.orEmpty().mapNotNull { conversation ->
            when (conversation.conversationType) {
                Conversation.ConversationType.GROUP -> RefreshGroupInfoRequestModel(
                    conversation.targetId
                )

                else -> null
            }
        }

    /**
     * Stateless singleton shared by every subscription from loadAllConversations; each subscribe
     * issues a fresh SDK query.
     */
    private object ConversationLoader : ObservableOnSubscribe<List<Conversation>> {
        override fun subscribe(emitter: ObservableEmitter<List<Conversation>>) {
            RongChatManager.getInstance()
                .getConversations(object : RongChatManager.ChatCallback<List<Conversation>?>() {
                    // A null or empty SDK result is emitted as an empty list so subscribers always
                    // get exactly one onNext before onComplete.
                    override fun onSuccess(conversations: List<Conversation>?) {
                        if (!emitter.isDisposed) {
                            if (conversations.isNullOrEmpty()) {
                                emitter.onNext(emptyList())
                            } else {
                                emitter.onNext(conversations!!)
                            }
                            // Nothing is emitted once the subscriber has disposed, which keeps
                            // late SDK callbacks from reaching a finished stream.
                            emitter.onComplete()
                        }
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode?) {
                        // The retry event is logged on every SDK error, even when the emitter is
                        // already disposed.
                        ChatAnalytics.logRetryShow(
                            "chat_list_inbox",
                            errorCode
                        )

                        if (!emitter.isDisposed) {
                            // A null error code is reported as -1 in the message.
                            emitter.onError(Exception("rong sdk error, errorCode : ${errorCode?.value ?: -1}"))
                        }
                    }
                })
        }
    }

    /**
     * Per-subscription paging loader holding the cursor timestamp and page size, which are passed
     * to the SDK after the callback.
     */
    private class ConversationPageLoader(
        private val timeStamp: Long,
        private val count: Int
    ) : ObservableOnSubscribe<List<Conversation>> {
        override fun subscribe(emitter: ObservableEmitter<List<Conversation>>) {
            RongChatManager.getInstance().getConversationsByPage(
                object : RongChatManager.ChatCallback<List<Conversation>?>() {
                    // Same emission rules as the full loader: one list, possibly empty, then
                    // completion.
                    override fun onSuccess(conversations: List<Conversation>?) {
                        if (!emitter.isDisposed) {
                            if (conversations.isNullOrEmpty()) {
                                emitter.onNext(emptyList())
                            } else {
                                emitter.onNext(conversations!!)
                            }
                            emitter.onComplete()
                        }
                    }

                    // Errors are logged under the same analytics key as the full load, so both
                    // paths are counted together.
                    override fun onError(errorCode: RongIMClient.ErrorCode?) {
                        ChatAnalytics.logRetryShow(
                            "chat_list_inbox",
                            errorCode
                        )

                        if (!emitter.isDisposed) {
                            emitter.onError(Exception("rong sdk error, errorCode : ${errorCode?.value ?: -1}"))
                        }
                    }
                },
                timeStamp,
                count
            )
        }
    }

    /**
     * Holds the owner ID captured when loadCachedRequestMessages ran, so later changes to the
     * current user do not affect a pending query.
     */
    private class RequestMessageDbLoader(
        private val currentUserId: String
    ) : Callable<List<RequestMessageEntity>> {
        override fun call(): List<RequestMessageEntity> {
            return queryRequestMessagesFromDb()
        }

        /**
         * Reads all stored request messages for the owner and returns them as a Kotlin List.
         */
        private fun queryRequestMessagesFromDb(): List<RequestMessageEntity> {
            val requestMessageEntities = RequestMessageStore.getInstance()
                .listByOwnerId(currentUserId)
            return requestMessageEntities.toList()
        }
    }

    /**
     * subscribeOn moves the subscription to the group-info request onto the IO scheduler,
     * regardless of the thread the conversation load emits on.
     */
    private object GroupInfoFetcher {
        fun fetchGroupDetailsOnIo(
            conversations: List<Conversation>
        ): Observable<List<GroupDetailBean>> =
            fetchGroupDetails(conversations).subscribeOn(Schedulers.io())
    }

    /**
     * Exposes the private mapping as a function reference for map in fetchGroupDetails.
     */
    private object GroupInfoMapper {
        fun mapToGroupDetails(
            groupInfos: List<RefreshConversationInfoResponseModel>
        ): List<GroupDetailBean> =
            toGroupDetails(groupInfos)
    }

    private object RequestMessageFilter {
        /**
         * A message is kept only if it has both a sender and a receiver and its type passes
         * isChatKey; a null message list stays null.
         */
        fun filterValidRequests(t: ChatRequestMessageList): ChatRequestMessageList {
            val rawMessages = t.messages?.filter { item ->
                item.sender != null &&
                        item.receiver != null &&
                        ConversationTypes.isChatKey(item.type)
            }
            // Each kept message is passed to ChatRequestIdMapper before the list is rebuilt.
            rawMessages?.forEach(ChatRequestIdMapper())
            // total is copied from the response unchanged, so it can exceed the size of the
            // filtered list, for example a total of 10 with 7 valid messages.
            return ChatRequestMessageList(
                t.total,
                rawMessages?.toList()
            )
        }
    }

    /**
     * The incoming network list is ignored; the result is always a fresh read of the cached
     * request messages for the current user.
     */
    private object RequestMessageMapper {
        fun mapToCachedRequests(
            it: ChatRequestMessageList
        ): Observable<List<RequestMessageEntity>> = loadCachedRequestMessages()
    }
}
