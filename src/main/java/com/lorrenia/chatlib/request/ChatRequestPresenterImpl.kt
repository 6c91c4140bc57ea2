/*
 * Keeps chat request and group invite items, built from cached request messages, in two
 * collections: an ordered list for display and a map keyed by conversation key for fast lookup.
 * loadRequests fills both collections, and the event subscriptions made in attachView update read
 * state, avatar or name, or remove items. Every change pushes a fresh copy of the list to the view
 * through notifyRequestsChanged. Each item added to the list is also put in the map, and the
 * removal paths delete from both, so the two must be changed together.
 */
package com.lorrenia.chatlib.request

import androidx.collection.ArrayMap
import com.lorrenia.chatlib.RequestMessageStore
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.FeatureFlags
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.bean.ChatRequestItemModel
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.event.ApproveChatRequestEvent
import com.lorrenia.chatlib.event.DeclineChatRequestEvent
import com.lorrenia.chatlib.event.MarkRequestMessageReadEvent
import com.lorrenia.chatlib.inbox.InboxRepository
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.RequestMessageEntity
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.rong.imlib.model.Group
import io.rong.imlib.model.UserInfo
import java.util.concurrent.Callable

/**
 * 聊天請求列表與群組邀請的 Presenter 實作
 */
class ChatRequestPresenterImpl : ChatRequestContract.ChatRequestPresenter() {

    /**
     * Display order is the order in which loadRequests appended items; the map below holds the
     * same model objects, so updating a model through the map also changes what this list shows.
     */
    private val mChatRequestConversationModel: MutableList<ChatRequestItemModel> by lazy { ArrayList<ChatRequestItemModel>() }
    /**
     * Keyed by ChatMessageHelper.getConversationKeyFromId(type, targetId), the same key every
     * handler builds, so events can find an item without scanning the list.
     */
    private val mChatRequestMessages: ArrayMap<String, ChatRequestItemModel> by lazy { ArrayMap<String, ChatRequestItemModel>() }

    override fun attachView(view: ChatRequestContract.ChatRequestView?) {
        super.attachView(view)
        // Subscriptions start only once a view is attached, so events posted earlier are not seen
        // by this presenter.
        subscribeEvents()
    }

    private fun subscribeEvents() {
        // Each handler moves to the main thread before touching the two collections or calling the
        // view.
        addDisposable(RxBus.getInstance().toObservable(MarkRequestMessageReadEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<MarkRequestMessageReadEvent> {
                override fun accept(event: MarkRequestMessageReadEvent) {
                    // Destructuring takes the event's first two components in declaration order,
                    // as type and then id.
                    val (type, id) = event
                    // Events for keys not held here are ignored and cause no view refresh.
                    mChatRequestMessages[ChatMessageHelper.getConversationKeyFromId(type, id)]?.let { model ->
                        model.setIsRequestRead(true)
                        // Persists the read flag by entity id so it is still set after the list is
                        // rebuilt from the store.
                        RequestMessageStore.getInstance().markAsRead(model.entityId)
                        notifyRequestsChanged()
                    }
                }
            }))

        // Approval and decline both just drop the matching request item.
        addDisposable(RxBus.getInstance().toObservable(ApproveChatRequestEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ApproveChatRequestEvent> {
                override fun accept(event: ApproveChatRequestEvent) {
                    removeRequestItem(event.targetId, event.type)
                }
            }))

        addDisposable(RxBus.getInstance().toObservable(DeclineChatRequestEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<DeclineChatRequestEvent> {
                override fun accept(event: DeclineChatRequestEvent) {
                    removeRequestItem(event.targetId, event.type)
                }
            }))

        addDisposable(RxBus.getInstance().toObservable(UserInfo::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<UserInfo> {
                override fun accept(userInfo: UserInfo) {
                    // A UserInfo update only matches items stored under the "chat" type; group
                    // updates below only match "group_invite".
                    val key = ChatMessageHelper.getConversationKeyFromId("chat", userInfo.getUserId())
                    mChatRequestMessages[key]?.let { model ->
                        model.updateAvatar(if (userInfo.portraitUri != null) userInfo.portraitUri.toString() else "")
                        model.updateName(userInfo.name ?: "")
                        notifyRequestsChanged()
                    }
                }
            }))

        addDisposable(RxBus.getInstance().toObservable(Group::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Group> {
                override fun accept(groupInfo: Group) {
                    val key = ChatMessageHelper.getConversationKeyFromId("group_invite", groupInfo.id)
                    mChatRequestMessages[key]?.let { model ->
                        model.updateAvatar(if (groupInfo.portraitUri != null) groupInfo.portraitUri.toString() else "")
                        model.updateName(groupInfo.name ?: "")
                        notifyRequestsChanged()
                    }
                }
            }))
    }

    /**
     * Appends to the existing collections instead of clearing them; items whose key is already
     * present are skipped, so a repeated call adds no duplicates.
     */
    override fun loadRequests() {
        addDisposable(
            InboxRepository.loadCachedRequestMessages()
                .map(object : Function<List<RequestMessageEntity>, List<ChatRequestItemModel>> {
                    // Entities whose type is null or unrecognised yield null and are dropped here.
                    override fun apply(messageList: List<RequestMessageEntity>): List<ChatRequestItemModel> {
                        val models = ArrayList<ChatRequestItemModel>()
                        for (entity in messageList) {
                            val model = buildRequestModel(entity)
                            if (model != null) {
                                models.add(model)
                            }
                        }
                        return models
                    }
                })
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : Consumer<List<ChatRequestItemModel>> {
                    override fun accept(models: List<ChatRequestItemModel>) {
                        for (model in models) {
                            if (!isRequestDuplicate(model)) {
                                val key = ChatMessageHelper.getConversationKeyFromId(model.requestType, model.requestTargetId)
                                mChatRequestMessages[key] = model
                                mChatRequestConversationModel.add(model)
                            }
                        }
                        // The view is refreshed once per loaded batch, even when nothing new was
                        // added.
                        notifyRequestsChanged()
                    }
                })
        )
    }

    // 目標 ID 為空，或已有相同類型的項目時視為重複
    private fun isRequestDuplicate(model: ChatRequestItemModel): Boolean {
        // An empty target id counts as a duplicate, so such a request is never shown.
        if (model.requestTargetId.isEmpty()) return true
        val key = ChatMessageHelper.getConversationKeyFromId(model.requestType, model.requestTargetId)
        // True only when the key is present and the stored item has the same request type.
        return mChatRequestMessages.containsKey(key) && mChatRequestMessages[key]?.requestType == model.requestType
    }

    private fun buildRequestModel(entityFromDB: RequestMessageEntity): ChatRequestItemModel? {
        // A missing type yields no model.
        val type = entityFromDB.type ?: return null
        return when (type) {
            "chat" -> {
                // Without cached user info the avatar is "" and the name falls back to the target
                // id, e.g. target "u1" shows as "u1".
                val userInfo = ChatInfoCache.getInstance().getUserInfo(entityFromDB.targetId)
                ChatRequestComponent.Model(
                    entityFromDB.id,
                    userInfo?.portraitUri?.toString() ?: "",
                    entityFromDB.isRead,
                    entityFromDB.targetId,
                    userInfo?.name ?: entityFromDB.targetId,
                    entityFromDB.timestamp,
                    entityFromDB.content,
                    entityFromDB.isSender,
                    entityFromDB.type
                )
            }
            "group_invite" -> {
                val groupInfo = ChatInfoCache.getInstance().getGroupInfo(entityFromDB.targetId)
                // Group invites use the same fallbacks and also carry the entity's key field.
                ChatGroupInviteComponent.Model(
                    entityFromDB.id,
                    groupInfo?.portraitUri?.toString() ?: "",
                    entityFromDB.isRead,
                    entityFromDB.targetId,
                    groupInfo?.name ?: entityFromDB.targetId,
                    entityFromDB.timestamp,
                    entityFromDB.content,
                    entityFromDB.isSender,
                    entityFromDB.type,
                    entityFromDB.key
                )
            }
            else -> null
        }
    }

    /**
     * Updates the in-memory flags and the store together, then refreshes the view.
     */
    override fun markAllRead() {
        for (model in mChatRequestConversationModel) {
            model.setIsRequestRead(true)
        }
        RequestMessageStore.getInstance().markAllAsRead()
        notifyRequestsChanged()
    }

    override fun deleteRequest(id: Long) {
        // The removal runs inside fromCallable; all list items with this entity id are filtered
        // out, not just the first.
        Observable.fromCallable(object : Callable<Boolean> {
            override fun call(): Boolean {
                val toRemove = mChatRequestConversationModel.filter { it.entityId == id }
                mChatRequestConversationModel.removeAll(toRemove)

                // The current user ID comes from a different helper depending on
                // FeatureFlags.switchOff.
                val currentUserId = if (FeatureFlags.switchOff) RongChatManager.getInstance().currentUserId2 else ChatIdUtils.normalizeSmUserId(SMSelfChatHelper.getInstance().currentUserId)

                for (model in toRemove) {
                    val key = ChatMessageHelper.getConversationKeyFromId(model.requestType, model.requestTargetId)
                    mChatRequestMessages.remove(key)
                    // Without a current user id the store is left untouched, but the item is still
                    // dropped from memory.
                    if (currentUserId != null) {
                        // Deletes by user, target and type, so every stored message of that
                        // conversation is removed, not just the entity with this id.
                        RequestMessageStore.getInstance().deleteMatching(currentUserId, model.requestTargetId, model.requestType)
                    }
                }
                return true
            }
        })
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    // Registers the subscription with the presenter's disposables as soon as it
                    // starts.
                    addDisposable(d)
                }

                override fun onNext(success: Boolean) {}

                // Errors are swallowed: the view gets neither onRequestsRemoved nor a refreshed
                // list.
                override fun onError(e: Throwable) {}

                override fun onComplete() {
                    // The view is told about the removal before it receives the updated list.
                    view?.onRequestsRemoved()
                    notifyRequestsChanged()
                }
            })
    }

    private fun removeRequestItem(targetId: String?, type: String?) {
        // Null or empty arguments are ignored, since no key could be built from them.
        if (targetId.isNullOrEmpty() || type.isNullOrEmpty()) return
        val key = ChatMessageHelper.getConversationKeyFromId(type, targetId)
        // Only requests this presenter already holds are deleted, from the store as well as from
        // memory.
        if (!mChatRequestMessages.containsKey(key)) return

        val currentUserId = if (FeatureFlags.switchOff) RongChatManager.getInstance().currentUserId2 else ChatIdUtils.normalizeSmUserId(SMSelfChatHelper.getInstance().currentUserId)
        // The store is cleared for this user, target and type before the in-memory entries are
        // removed.
        RequestMessageStore.getInstance().deleteMatching(currentUserId, targetId, type)
        mChatRequestMessages.remove(key)

        val iterator = mChatRequestConversationModel.iterator()
        while (iterator.hasNext()) {
            val model = iterator.next()
            // Stops at the first match, so only one list item per target and type is removed.
            if (model.requestTargetId == targetId && model.requestType == type) {
                iterator.remove()
                break
            }
        }
        notifyRequestsChanged()
    }

    private fun notifyRequestsChanged() {
        // A copy is passed so the view never holds the list this presenter keeps mutating.
        val list: List<Any> = ArrayList(mChatRequestConversationModel)
        view?.showRequests(list)
    }

    /**
     * Tells the base presenter which view interface this presenter expects.
     */
    override fun getViewClass(): Class<out MvpView>? {
        return ChatRequestContract.ChatRequestView::class.java
    }
}
