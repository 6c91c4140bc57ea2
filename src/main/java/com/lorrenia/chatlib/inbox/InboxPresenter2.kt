/*
 * Presents the inbox list: it holds conversation rows and at most one message-request row, fills
 * them page by page from SMSelfChatHelper, and sends sorted rows to the view. After attachView,
 * bus events for users, groups, messages, blocks, leaving a group and pin changes patch or remove
 * rows. Remote info lookups through ChatApiHolder update ChatInfoCache and the row info, then
 * redraw the list. Paging state lives in offset, where Int.MAX_VALUE means no more pages, and
 * isLoadingMore keeps next-page loads from overlapping. setRefreshing resets offset to zero, so it
 * runs before setMessageTop continues from that point.
 */
package com.lorrenia.chatlib.inbox

import android.text.TextUtils
import com.lorrenia.chatlib.ConversationIdHelper
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.bean.ConversationItemModel
import com.lorrenia.chatlib.bean.InboxModel
import com.lorrenia.chatlib.bean.request.RefreshConversationInfoResponseModel
import com.lorrenia.chatlib.bean.request.RefreshGroupInfoRequestModel
import com.lorrenia.chatlib.bean.request.RefreshUserInfoRequestModel
import com.lorrenia.chatlib.inbox.header.InboxHeaderModel
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.chat.ChatMessageFilter
import com.lorrenia.chatlib.RequestMessageStore
import com.lorrenia.chatlib.inbox.InboxConversationComponent.ConversationModel
import com.lorrenia.chatlib.inbox.InboxStrangerComponent.StrangerModel
import com.lorrenia.chatlib.inbox.ConversationMapper.buildConversationInfo
import com.lorrenia.chatlib.event.ApproveChatRequestEvent
import com.lorrenia.chatlib.event.ConversationInfo2
import com.lorrenia.chatlib.event.LeaveGroupEvent
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.chatlib.utils.ConversationConverter
import com.lorrenia.chatlib.utils.ConversationTypes
import com.lorrenia.common.component.CommonHeaderComponent.LoadMoreItem
import com.lorrenia.common.component.CommonFooterComponent.NoMoreDataItem
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.RequestMessageEntity
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.event.MessageEvent
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import com.lorrenia.quasato.nativead.NativeAdInserter
import com.lorrenia.quasato.nativead.NativeAdPage
import com.lorrenia.quasato.user.model.BlockEvent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Group
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo

/**
 * Rows live in two structures: models keeps them for display and conversationMap finds them by
 * key. Each add and remove in this class updates both.
 */
class InboxPresenter2 : InboxContract.Presenter() {

    private val modelsLazy = lazy { ArrayList<ConversationItemModel>() }
    private val conversationMapLazy = lazy { LinkedHashMap<String, ConversationItemModel>() }
    /**
     * The single request row, also held in models and under the fixed request key in
     * conversationMap; null when no request entity exists.
     */
    private var pendingRequest: StrangerModel? = null
    /**
     * When set, updateView places it first in the list ahead of all rows.
     */
    private var header: InboxHeaderModel? = null
    /**
     * Built on first use by getNativeAd.
     */
    private var nativeAdManager: NativeAdInserter? = null

    private var pageNumber = 1
    /**
     * Count of conversations loaded so far; offset / PAGE_SIZE gives the next page index, e.g. 60
     * gives page 2. Int.MAX_VALUE marks that a short page or an error ended paging.
     */
    private var offset = 0

    /**
     * Guards setMessageTop so that a second next-page request is dropped while one is still
     * running.
     */
    private var isLoadingMore: Boolean = false

    private var isRefresh = true

    /**
     * Set by setEditMode; when false, info lookups and single-conversation loads still change the
     * data but skip redrawing.
     */
    private var usable = true

    private val models: MutableList<ConversationItemModel> by modelsLazy

    private val conversationMap: MutableMap<String, ConversationItemModel> by conversationMapLazy

    companion object {
        /**
         * Page length for the paged loads; a page shorter than this ends paging.
         */
        private val PAGE_SIZE = 30

        fun getPageSize() = PAGE_SIZE
    }

    override fun getViewClass() = InboxContract.View::class.java

    /**
     * Bus subscriptions begin only once a view is attached, and each one goes through
     * addDisposable.
     */
    override fun attachView(v: InboxContract.View) {
        super.attachView(v)
        subscribeEvents()
    }

    /**
     * Updates the request row twice, first from InboxRepository.loadCachedRequestMessages and then
     * from getRequestMessages; both results pass through updateRequestEntity.
     */
    override fun refresh() {
        syncMessageRequests()
        syncMessageRequestList()
    }

    private fun subscribeEvents() {
        addDisposable(RxBus.getInstance().toObservable(UserInfo::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only private rows match a user update; the row's info is rebuilt with an
                    // empty family id and only that row is redrawn through showItem, without
                    // sorting.
                    val uid = it.userId
                    val conversation = findConversation(uid, Conversation.ConversationType.PRIVATE)
                    conversation?.let { c ->
                        c.info = buildConversationInfo("", c.conversationId, c.type)
                        updateItem(c)
                    }
                })

        addDisposable(RxBus.getInstance().toObservable(Group::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val id = it.id
                    val conversation = findConversation(id, Conversation.ConversationType.GROUP)
                    conversation?.let { c ->
                        val familyId = c.info?.familyId
                        c.info = buildConversationInfo(familyId, c.conversationId, c.type)
                        updateItem(c)
                    }
                })

        addDisposable(RxBus.getInstance().toObservable(ApproveChatRequestEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The event's type is passed as the text argument, so stored request entries
                    // matching the target and that value are deleted for the current user.
                    saveDraft(it.targetId, it.type)
                })

        addDisposable(RxBus.getInstance().toObservable(MessageEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A message that could not be read comes as null and changes no row.
                    val message = it.message as? Message ?: return@subscribe
                    onMessageReceived(message)
                })

        // Leaving a group deletes its conversation from SMSelfChatHelper and then from the local
        // rows.
        addDisposable(RxBus.getInstance().toObservable(LeaveGroupEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    deleteConversation(event.groupId, Conversation.ConversationType.GROUP)
                })

        addDisposable(RxBus.getInstance().toObservable(BlockEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event.isBlocked) {
                        val uid = ChatIdUtils.normalizeSmUserId(event.userID)
                        deleteConversation(uid, Conversation.ConversationType.PRIVATE)
                    }
                })

        addDisposable(RxBus.getInstance().toObservable(ConversationInfo2::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { conversationInfo ->
                    val id = conversationInfo.id ?: return@subscribe
                    val type = conversationInfo.conversationType ?: return@subscribe
                    val conversation = findConversation(id, type)
                    conversation?.let {
                        it.top = conversationInfo.enabled
                        updateView()
                    }
                })
    }

    /**
     * Creates the ad inserter once, bound to the chat page, and returns that same instance on
     * later calls.
     */
    private fun getNativeAd(): NativeAdInserter {
        if (nativeAdManager == null) {
            nativeAdManager = NativeAdInserter.Factory.createSequential()
            nativeAdManager?.setPage(NativeAdPage.CHAT_PAGE.key)
        }
        return nativeAdManager!!
    }

    /**
     * Zeroes unread state: the request row's count, each conversation row's unread and mention
     * counts, and the stored unread count for each conversation in SMSelfChatHelper, then redraws.
     * A row with no conversation id uses an empty id.
     */
    override fun loadMore() {
        pendingRequest?.unReadNum = 0
        models.filterIsInstance(ConversationModel::class.java)
                .forEach {
                    it.messageUnReadNum = 0
                    it.mentionCount = 0
                    val id = ConversationIdHelper.toId(it.type, it.conversationId.orEmpty())
                    val category = ConversationIdHelper.toCategory(it.type)
                    SMSelfChatHelper.getInstance().clearUnreadCount(id, category)
                }
        updateView()
    }

    /**
     * Loads the first page from scratch: it resets paging, empties both row structures and puts
     * the request row back before any conversation arrives. fetchInfo decides whether the loaded
     * conversations also get a remote info lookup.
     */
    override fun setRefreshing(fetchInfo: Boolean) {
        offset = 0
        isLoadingMore = false
        models.clear()
        conversationMap.clear()
        pendingRequest?.let {
            models.add(it)
            conversationMap["lego_index_chat_request"] = it
        }
        // offset was just set to zero, so this asks for page 0 of PAGE_SIZE conversations; each
        // (type, id) entry becomes a Conversation before its unread count is filled in.
        SMSelfChatHelper.getInstance()
                .getConversationList(PAGE_SIZE, offset / PAGE_SIZE)
                .map { map ->
                    map.map { (type, id) -> ConversationIdHelper.toConversation(type, id) }
                }
                .flatMap { conversationList -> SMSelfChatHelper.getInstance().fillUnreadCounts(conversationList) }
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : Observer<List<Conversation>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(list: List<Conversation>) {
                        // A short page ends paging: e.g. 12 results set offset to Int.MAX_VALUE,
                        // while a full 30 moves offset to 30, so the next page index is 1.
                        if (list.size < getPageSize()) {
                            offset = Int.MAX_VALUE
                        } else {
                            offset += list.size
                        }
                        // insertConversation skips keys already present, so a repeated delivery
                        // adds no duplicate rows.
                        list.forEach { insertConversation(it) }
                        Logger2.info("InboxPresenter", "loadChatConversations: ${list.size}")
                        updateView()

                        if (fetchInfo) {
                            fetchConversationInfos(list)
                        }
                    }

                    // A failure stops paging; the view then either finishes its refresh when no
                    // rows exist or redraws the rows already held.
                    override fun onError(e: Throwable) {
                        Logger2.error("InboxPresenter", "loadChatConversations: ${e.message}")
                        offset = Int.MAX_VALUE
                        refreshEmptyState()
                    }
                })
    }

    /**
     * Loads the page at offset / PAGE_SIZE and adds its rows after the ones already held; the
     * guard stays set until completion or error.
     */
    override fun setMessageTop(fetchInfo: Boolean) {
        if (isLoadingMore) {
            return
        }
        isLoadingMore = true
        SMSelfChatHelper.getInstance()
                .getConversationList(PAGE_SIZE, offset / PAGE_SIZE)
                .map { map ->
                    map.map { (type, id) -> ConversationIdHelper.toConversation(type, id) }
                }
                .flatMap { conversationList -> SMSelfChatHelper.getInstance().fillUnreadCounts(conversationList) }
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : Observer<List<Conversation>> {
                    override fun onComplete() {
                        // Clearing the flag only here and in onError keeps any second call out
                        // while this page loads.
                        isLoadingMore = false
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(list: List<Conversation>) {
                        // Same paging rule as the first page: offset grows by a full page or jumps
                        // to Int.MAX_VALUE.
                        if (list.size < getPageSize()) {
                            offset = Int.MAX_VALUE
                        } else {
                            offset += list.size
                        }
                        list.forEach { insertConversation(it) }
                        Logger2.info("InboxPresenter", "loadChatConversationsNextPage: ${list.size}")
                        updateView()
                        if (fetchInfo) {
                            fetchConversationInfos(list)
                        }
                    }

                    // An error stops paging and releases the guard, so later calls are not locked
                    // out.
                    override fun onError(e: Throwable) {
                        offset = Int.MAX_VALUE
                        isLoadingMore = false
                        refreshEmptyState()
                        Logger2.error("InboxPresenter", "loadChatConversationsNextPage: ${e.message}")
                    }
                })
    }

    private fun fetchConversationInfo(conversation: Conversation) {
        fetchConversationInfos(listOf(conversation))
    }

    /**
     * Builds one request per private or group conversation and skips any other type; private ids
     * go through normalizeEaseUserId. With nothing to ask for, no call is made.
     */
    private fun fetchConversationInfos(conversationList: List<Conversation>?) {
        conversationList ?: return
        val list = conversationList.mapNotNull {
            when (it.conversationType) {
                Conversation.ConversationType.PRIVATE -> RefreshUserInfoRequestModel(ChatIdUtils.normalizeEaseUserId(it.targetId))
                Conversation.ConversationType.GROUP -> RefreshGroupInfoRequestModel(it.targetId)
                else -> null
            }
        }
        if (list.isEmpty()) {
            return
        }
        // The request runs on the io scheduler and answers are applied on the main thread; the
        // list is then redrawn once if usable is true. Errors are only logged.
        addDisposable(ChatApiHolder.API
                .getConversationInfo(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { infoList ->
                    infoList.forEach { model ->
                        when (model.conversationType) {
                            "group" -> {
                                // A group answer is cached as a GroupDetailBean, updates the
                                // matching row's info and sets the local mute flag, with a missing
                                // flag read as unmuted.
                                val groupDetailBean = GroupDetailBean()
                                groupDetailBean.groupId = model.conversationId
                                groupDetailBean.groupName = model.conversationName
                                groupDetailBean.image = model.conversationImage
                                groupDetailBean.familyId = model.familyId
                                ChatInfoCache.getInstance().cacheGroup(groupDetailBean)
                                updateGroupInfo(groupDetailBean)

                                SMSelfChatHelper.getInstance().setConversationMute(ConversationIdHelper.toId(Conversation.ConversationType.GROUP, groupDetailBean.groupId), ConversationIdHelper.toCategory(Conversation.ConversationType.GROUP), model.isMute ?: false).subscribeIgnoringErrors()
                            }
                            "person" -> {
                                // A person answer updates name and image only when the user is
                                // already in ChatInfoCache; the mute flag is applied either way.
                                val normalizeEaseUserId = ChatIdUtils.normalizeEaseUserId(model.conversationId.orEmpty())
                                val cachedUserBean = ChatInfoCache.getInstance().getCachedUser(normalizeEaseUserId)
                                if (cachedUserBean != null) {
                                    cachedUserBean.stageName = model.conversationName
                                    cachedUserBean.profileImage = model.conversationImage
                                    ChatInfoCache.getInstance().cacheUser(cachedUserBean)
                                    updatePrivateInfo(model)
                                }

                                SMSelfChatHelper.getInstance().setConversationMute(ConversationIdHelper.toId(Conversation.ConversationType.PRIVATE, normalizeEaseUserId), ConversationIdHelper.toCategory(Conversation.ConversationType.PRIVATE), model.isMute ?: false).subscribeIgnoringErrors()
                            }
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (usable) updateView() }, { Logger.error("refreshConversationInfo error", it) }))
    }

    /**
     * Finds the row by the key built from the answered id; if the row is missing or is not a
     * ConversationModel, nothing changes.
     */
    private fun updatePrivateInfo(model: RefreshConversationInfoResponseModel) {
        val id = ChatMessageHelper.buildConversationKey(Conversation.ConversationType.PRIVATE, model.conversationId.orEmpty())
        val convModel = conversationMap[id]
        if (convModel is ConversationModel) {
            convModel.info = buildConversationInfo("", convModel.conversationId, Conversation.ConversationType.PRIVATE)
        }
    }

    /**
     * Same lookup as updatePrivateInfo, but passes the group's family id when it rebuilds the
     * info.
     */
    private fun updateGroupInfo(detailBean: GroupDetailBean) {
        val id = ChatMessageHelper.buildConversationKey(Conversation.ConversationType.GROUP, detailBean.groupId.orEmpty())
        val convModel = conversationMap[id]
        if (convModel is ConversationModel) {
            convModel.info = buildConversationInfo(detailBean.familyId, convModel.conversationId, Conversation.ConversationType.GROUP)
        }
    }

    /**
     * Loads all conversations in one request of up to 100000 from page 0. It adds rows for keys
     * not yet held and refreshes unread, draft, mention and last-message values on the rows
     * already held. Paging state is left untouched.
     */
    override fun setFilter(fetchInfo: Boolean) {
        SMSelfChatHelper.getInstance()
                .getConversationList(100000, 0)
                .map { map ->
                    map.map { (type, id) -> ConversationIdHelper.toConversation(type, id) }
                }
                .flatMap { conversationList -> SMSelfChatHelper.getInstance().fillUnreadCounts(conversationList) }
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : Observer<List<Conversation>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(list: List<Conversation>) {
                        list.forEach {
                            val key = ChatMessageHelper.getConversationKey(it)
                            if (!conversationMap.containsKey(key)) {
                                insertConversation(it)
                            } else {
                                bindConversation(it, conversationMap[key])
                            }
                        }
                        if (fetchInfo) {
                            fetchConversationInfos(list)
                        }
                        updateView()
                    }

                    // An error only refreshes the empty state; the rows stay as they were.
                    override fun onError(e: Throwable) {
                        refreshEmptyState()
                    }
                })
    }

    /**
     * Messages of unsupported kinds are dropped. A message for a known row updates that row;
     * otherwise its conversation is fetched and added.
     */
    private fun onMessageReceived(message: Message) {
        if (!ConversationConverter.isSupportedMessage(message)) {
            return
        }
        val key = ChatMessageHelper.buildConversationKey(message.conversationType, message.targetId)
        val model = conversationMap[key]
        if (model == null) {
            loadConversation(message.conversationType, message.targetId)
        } else {
            updateLastMessage(message, model)
        }
    }

    /**
     * Fetches one session and fills its unread count using only the first value emitted. It then
     * adds the session as a row and asks for its remote info. Errors are only printed.
     */
    private fun loadConversation(type: Conversation.ConversationType, id: String) {
        val finalId = ConversationIdHelper.toId(type, id)
        val category = ConversationIdHelper.toCategory(type)
        addDisposable(SMSelfChatHelper.getInstance()
                .getSession(finalId, category)
                .map { ConversationIdHelper.toConversation(it, null) }
                .flatMap { conversation -> SMSelfChatHelper.getInstance().fillUnreadCount(conversation).firstElement() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ conversation ->
                    insertConversation(conversation)
                    if (usable) {
                        updateView()
                    }
                    fetchConversationInfo(conversation)
                }, {
                    it.printStackTrace()
                }))
    }

    /**
     * Conversation types that are not supported push types never get a row; their unread status is
     * cleared in RongChatManager instead. Known keys are skipped, so two calls for one
     * conversation still leave a single row.
     */
    private fun insertConversation(c: Conversation) {
        if (!ConversationTypes.isSupportedPushType(c.conversationType)) {
            RongChatManager.getInstance().clearUnreadStatus(c.conversationType, c.targetId)
            return
        }
        val key = ChatMessageHelper.getConversationKey(c)
        if (!conversationMap.containsKey(key)) {
            val ent = ConversationMapper.toConversationEntity(c)
            models.add(ent)
            conversationMap[ChatMessageHelper.getConversationKey(c)] = ent
        }
    }

    /**
     * Sets the time and preview from the message at once and counts one more mention for a mention
     * message. It then reads the stored unread count; the view redraws whether that read succeeds
     * or fails.
     */
    private fun updateLastMessage(data: Message?, model: ConversationItemModel?) {
        if (data == null || model == null) {
            return
        }

        model.messageLastTime = data.sentTime

        if (model is ConversationModel) {
            if (ChatMessageFilter.isMentionMessage(data)) {
                model.mentionCount++
            }
        }

        model.messageLastMsg = ChatMessageHelper.getContentPreview(data.content)
        val conversationId = ConversationIdHelper.toId(data.conversationType, data.targetId)
        val category = ConversationIdHelper.toCategory(data.conversationType)

        addDisposable(SMSelfChatHelper.getInstance()
                .getUnreadCountByTargetId(conversationId, category)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ unReadCount ->
                    model.messageUnReadNum = unReadCount
                    updateView()
                }, {
                    updateView()
                }))
    }

    /**
     * Copies a stored conversation's counts and last message onto an existing row. Draft and
     * mention count apply only to ConversationModel rows, and a missing latest message clears the
     * preview.
     */
    private fun bindConversation(data: Conversation?, model: ConversationItemModel?) {
        if (data == null || model == null) {
            return
        }
        model.messageUnReadNum = data.unreadMessageCount
        if (model is ConversationModel) {
            model.draft = ChatMessageHelper.getDraftText(data.draft)
            model.mentionCount = data.mentionedCount
        }
        val lastMessage = data.latestMessage
        model.messageLastTime = data.sentTime
        if (lastMessage != null) {
            model.messageLastMsg = ChatMessageHelper.getContentPreview(lastMessage)
        } else {
            model.messageLastMsg = ""
        }
    }

    /**
     * The request key removes the request row and clears all stored request messages; any other
     * non-empty id with a type deletes that conversation. Anything else is ignored.
     */
    override fun loadConversation(id: String?, type: Conversation.ConversationType?) {
        if (id == "lego_index_chat_request") {
            removeChatRequest()
        } else if (!id.isNullOrEmpty() && type != null) {
            deleteConversation(id, type)
        }
    }

    /**
     * Sets the conversation's sticky flag in SMSelfChatHelper, with a null id becoming empty. The
     * toast picks its pin or unpin text from the returned result.
     */
    override fun loadConversationWithRefresh(id: String?, type: Conversation.ConversationType?, isPin: Boolean) {
        val convId = ConversationIdHelper.toId(type, id ?: "")
        val category = ConversationIdHelper.toCategory(type)

        addDisposable(SMSelfChatHelper.getInstance()
                .setConversationSticky(convId, category, isPin)
                // the IM client answers on its own thread; the toast shows on the main one
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    showToastResId(if (result) R.string.chatlib_pin_success else R.string.chatlib_unpin_success)
                }, {
                    it.printStackTrace()
                }))
    }

    /**
     * The callback's disposable is registered with addDisposable only after subscribe has run.
     */
    private fun syncMessageRequests() {
        val callback = createSyncCallback()
        InboxRepository
                .loadCachedRequestMessages()
                .compose(RxCache.passThroughTransformer())
                .subscribe(callback)
        addDisposable(callback.disposable)
    }

    private fun syncMessageRequestList() {
        val callback = createSyncCallback()
        InboxRepository
                .getRequestMessages()
                .compose(RxCache.passThroughTransformer())
                .subscribe(callback)
        addDisposable(callback.disposable)
    }

    /**
     * Only the first entity is used, and an empty list gives null, which removes the request row.
     * Network and server errors are ignored and leave the row as it is.
     */
    private fun createSyncCallback() = object : ApiSubscriber<List<RequestMessageEntity>>() {
        override fun onSuccess(t: List<RequestMessageEntity>) {
            Logger.info("syncRequestMessagesFromServer onSuccess, entities size ${t?.size ?: 0}")
            updateRequestEntity(t.getOrNull(0))
        }

        override fun onNetworkError() {
        }

        override fun showError(code: Int, errorMessage: String?) {
        }

        override fun onFinish() {
            Logger.info("syncRequestMessagesFromServer onFinish")
        }
    }

    /**
     * Null removes the request row from both structures and redraws, but only if a row exists.
     * Otherwise the unread count comes from RequestMessageStore for the current user, and a
     * missing content or time falls back to empty text or the current time. The row is created
     * once and updated in place afterwards.
     */
    private fun updateRequestEntity(entity: RequestMessageEntity?) {
        if (entity == null) {
            if (pendingRequest != null) {
                pendingRequest?.let { models.remove(it) }
                conversationMap.remove("lego_index_chat_request")
                pendingRequest = null
                updateView()
            }
            return
        }

        val uid = ChatIdUtils.normalizeSmUserId(SMSelfChatHelper.getInstance().currentUserId)
        val unReadNum = RequestMessageStore
                .getInstance()
                .countUnread(uid)
                .toInt()
        val lastMsg = entity.content ?: ""
        val lastTime = entity.timestamp ?: System.currentTimeMillis()
        if (pendingRequest == null) {
            val newItem = StrangerModel("lego_index_chat_request",
                    unReadNum,
                    lastMsg,
                    lastTime)
            pendingRequest = newItem
            models.add(newItem)
            conversationMap["lego_index_chat_request"] = newItem
        } else {
            pendingRequest?.unReadNum = unReadNum
            pendingRequest?.lastMsg = lastMsg
            pendingRequest?.lastTime = lastTime
        }
        updateView()
    }

    private fun saveDraft(targetId: String?, text: String?) {
        // Empty ids are ignored. Otherwise, matching entries for the current user are deleted from
        // RequestMessageStore.
        if (TextUtils.isEmpty(targetId)) {
            return
        }
        val unwrap = ChatIdUtils.normalizeSmUserId(SMSelfChatHelper.getInstance().currentUserId)
        RequestMessageStore.getInstance().deleteMatching(unwrap, targetId, text)
    }

    /**
     * Scans models in order for a ConversationModel with this id and type and returns the first
     * match, or null.
     */
    private fun findConversation(targetId: String?, type: Conversation.ConversationType?): ConversationModel? {
        return models.firstOrNull {
            (it is ConversationModel)
                    && (targetId == (it as ConversationModel).conversationId)
                    && (type == (it as ConversationModel).type)
        } as? ConversationModel
    }

    /**
     * Sorts models in place and gives the view the results of clone() rather than the rows held
     * here.
     */
    private fun updateView() {
        val list = ArrayList<Any>()
        if (models.isNotEmpty()) {
            models.sort()
            val cloneList = models.map { it.clone() }
            list.addAll(cloneList)
        }

        // The header, when present, goes ahead of all rows, so a list holding only the header
        // still counts as non-empty.
        header?.let { list.add(0, it) }

        if (list.isEmpty()) {
            view?.showError()
        } else {
            view?.showLoading()
            // The footer is a load-more item while paging is open, and an empty no-more-data item
            // once offset is Int.MAX_VALUE.
            if (hasMorePages()) {
                list.add(createLoadMoreItem())
            } else {
                list.add(createPlaceholderItem())
            }
        }

        view?.showConversationList(list)
    }

    private fun hasMorePages() = offset != Int.MAX_VALUE

    private fun createLoadMoreItem(): LoadMoreItem = LoadMoreItem(ResourceUtils.getString(R.string.load_more))

    private fun createPlaceholderItem(): NoMoreDataItem = NoMoreDataItem("")

    /**
     * With no rows, the view only finishes its refresh; otherwise the full list is redrawn.
     */
    private fun refreshEmptyState() {
        if (models.isEmpty()) {
            view?.finishRefresh()
        } else {
            updateView()
        }
    }

    /**
     * Redraws one row through showItem without sorting or rebuilding the list.
     */
    private fun updateItem(conversation: ConversationItemModel?) {
        conversation ?: return
        view?.showItem(conversation.clone())
    }

    /**
     * The flag set here decides whether info lookups and single-conversation loads redraw the
     * list.
     */
    override fun setEditMode(editMode: Boolean) {
        usable = editMode
    }

    /**
     * Releases all ads through getNativeAd, which creates the inserter first if it does not exist
     * yet.
     */
    override fun clearUnread() {
        getNativeAd().releaseAll()
    }

    /**
     * The callable clears all stored request messages and drops the request row from both
     * structures. On completion the refresh is hidden and the list redrawn; errors are ignored.
     */
    private fun removeChatRequest() {
        view?.showEmpty()
        Observable.fromCallable<Boolean> {
            RequestMessageStore.getInstance().clearAll()
            pendingRequest?.let {
                models.remove(it)
                conversationMap.remove("lego_index_chat_request")
                pendingRequest = null
            }
            return@fromCallable true
        }.compose(RxCache.passThroughTransformer())
                .subscribe(object : Observer<Boolean> {
                    override fun onComplete() {
                        view?.hideRefresh()
                        updateView()
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: Boolean) {
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

    /**
     * Removes the conversation through SMSelfChatHelper on the io scheduler. The local row and its
     * map entry are dropped only when that call reports true. Completion hides the refresh and
     * redraws; an error only hides the refresh.
     */
    private fun deleteConversation(targetId: String?, type: Conversation.ConversationType?) {
        view?.showEmpty()

        val finalId = ConversationIdHelper.toId(type, targetId)
        val category = ConversationIdHelper.toCategory(type)
        addDisposable(SMSelfChatHelper.getInstance()
                .removeConversation(finalId, category)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (it) {
                        val model = findConversation(targetId, type)
                        model?.let {
                            models.remove(model)
                            conversationMap.remove(ChatMessageHelper.buildConversationKey(type, targetId.orEmpty()))
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                    view?.hideRefresh()
                }, {
                    view?.hideRefresh()
                    updateView()
                }))
    }
}
