/*
 * Fetches chat users and groups from ChatApiHolder.API, keeps the beans in two in-memory LRU
 * caches, and writes entity forms of them through ConversationInfoManager. init must come first:
 * it registers the listener and provider with the manager once and clears the LRU caches when the
 * signed-in id changes; until then getUserInfo and getGroupInfo return null. Reads go through the
 * manager and come back converted to UserInfo or Group. The listener posts updates to RxBus, while
 * the provider starts a background fetch and returns null at once, so its results arrive later
 * through cacheUser, cacheGroup and the manager.
 */
package com.lorrenia.chatlib.cache

import android.net.Uri
import androidx.collection.LruCache
import com.lorrenia.chatlib.inbox.InboxRepository
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.SixFieldBean
import com.lorrenia.quasato.UserInfoEntity
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Group
import io.rong.imlib.model.UserInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 根据用户/群组id获取并缓存用户信息/群聊信息
 */
class ChatInfoCache private constructor() {
    /**
     * The id given to the last init call; a different id causes both LRU caches to be cleared.
     */
    private var currentSelfId: String? = null

    /**
     * Set by compareAndSet in init, so the manager is initialized at most once, even under
     * concurrent calls.
     */
    private val mInitialized: AtomicBoolean by lazy {
        AtomicBoolean()
    }

    // 聊天用户缓存
    private val mUserBeanCache: LruCache<String, ChatUserBean> by lazy {
        // Holds at most 256 users and 128 groups, keyed by imId and groupId; the least recently
        // used entries are dropped first.
        LruCache<String, ChatUserBean>(256)
    }
    private val mGroupBeanCache: LruCache<String, GroupDetailBean> by lazy {
        LruCache<String, GroupDetailBean>(128)
    }
    private val mChatCacheManager: ConversationInfoManager by lazy {
        ConversationInfoManager.getInstance()
    }

    private val entityListener = object : ChatEntityListener {
        override fun onUserUpdated(user: UserInfoEntity?) {
            val ue = toUserInfo(user)
            ue?.let { userInfo: UserInfo ->
                RxBus.getInstance().post(userInfo)
            }
        }

        override fun onGroupUpdated(group: SixFieldBean?) {
            // Only entities whose artist is the GROUP type name are posted, which is the value
            // cacheGroup writes.
            if (group != null && group.getArtist() == Conversation.ConversationType.GROUP.name) {
                val g = toGroup(group)
                g?.let {
                    RxBus.getInstance().post(it)
                }
            }
        }
    }

    private val entityProvider = object : ChatEntityProvider {
        override fun getUser(userId: String): UserInfoEntity? {
            // The lookup returns null at once. The fetch runs in the background, and fetchUser's
            // map step caches and saves the user; the subscriber callbacks themselves do nothing.
            ThreadUtils.runInBackground {
                fetchUser(userId)
                    .subscribe(object : ApiSubscriber<ChatUserBean>() {
                        override fun onSuccess(model: ChatUserBean) {
                        }

                        override fun showError(code: Int, message: String) {
                        }

                        override fun onNetworkError() {
                        }

                        override fun onFinish() {
                        }
                    })
            }
            return null
        }

        override fun getGroup(groupId: String, type: String): SixFieldBean? {
            ThreadUtils.runInBackground {
                fetchGroup(groupId)
                    .subscribe(object : ApiSubscriber<GroupDetailBean>() {
                        override fun onSuccess(model: GroupDetailBean) {
                        }

                        override fun showError(code: Int, message: String) {
                        }

                        override fun onNetworkError() {
                        }

                        override fun onFinish() {
                        }

                    })
            }
            return null
        }

    }

    fun init(selfId: String) {
        if (mInitialized.compareAndSet(false, true)) {
            mChatCacheManager.init(entityListener, entityProvider)
        }
        // On the first call currentSelfId is null, so the still-empty caches are cleared and the
        // id is recorded.
        if (currentSelfId == null || currentSelfId != selfId) {
            // 切换了用户，此时把缓存清空
            mUserBeanCache.evictAll()
            mGroupBeanCache.evictAll()
            currentSelfId = selfId
        }
    }

    fun getUserInfo(userId: String?): UserInfo? {
        if (!isInitialized()) {
            return null
        }
        // A null userId is passed to normalizeEaseUserId as an empty string.
        val uid = ChatIdUtils.normalizeEaseUserId(userId ?: "")
        return toUserInfo(mChatCacheManager.getUserInfo(uid))
    }

    fun getGroupInfo(groupId: String?): Group? {
        return if (!isInitialized()) {
            return null
        } else {
            toGroup(
                mChatCacheManager.getConversation(
                    groupId,
                    Conversation.ConversationType.GROUP.name
                )
            )
        }
    }

    fun getCachedUser(userId: String?): ChatUserBean? {
        return if (userId.isNullOrEmpty()) {
            null
        } else {
            mUserBeanCache.get(userId)
        }
    }

    fun getCachedGroup(groupId: String?): GroupDetailBean? {
        return if (groupId.isNullOrEmpty()) {
            null
        } else {
            mGroupBeanCache.get(groupId)
        }
    }

    fun cacheUser(bean: ChatUserBean?) {
        if (bean != null) {
            // A null profileImage becomes an empty string before the bean is cached and saved.
            if (null == bean.profileImage) {
                bean.profileImage = ""
            }
            // A bean without imId is left out of the LRU cache but still saved through the
            // manager.
            bean.imId?.let { mUserBeanCache.put(it, bean) }
            saveUser(bean)
        }
    }

    fun cacheGroup(groupDetailBean: GroupDetailBean) {
        val entity = SixFieldBean()
        // Field mapping: title holds groupId, artist holds the GROUP type name, album holds the
        // image and url holds the group name; toGroup reads title, url and album back.
        entity.setTitle(groupDetailBean.groupId)
        entity.setArtist(Conversation.ConversationType.GROUP.name)
        entity.setAlbum(groupDetailBean.image)
        entity.setUrl(groupDetailBean.groupName)
        val memberIds = groupDetailBean.members?.mapNotNull { it?.id }
        if (memberIds != null && memberIds.isNotEmpty()) {
            // cover gets a JSON array of the non-null member ids, and stays unset when there are
            // none.
            entity.setCover(GsonUtils.gson().toJson(memberIds))
        }

        groupDetailBean.groupId?.let { mGroupBeanCache.put(it, groupDetailBean) }
        saveEntity(entity)
    }

    fun getAllGroups(): Observable<List<GroupDetailBean>> {
        // If the LRU is empty, all groups are loaded through InboxRepository; otherwise only the
        // groups cached so far are returned.
        val all = mGroupBeanCache.snapshot()?.values ?: listOf()
        return if (all.isNullOrEmpty()) {
            InboxRepository.loadAllGroupDetails()
        } else {
            val list = all.toList()
            Observable.just(list)
        }
    }

    /**
     * 从网络获取信息，最后会存在缓存里
     */
    fun fetchUser(userId: String?): Observable<ChatUserBean> {
        if (userId.isNullOrBlank()) {
            // A null or blank id fails through the Observable without a request. A non-numeric id
            // throws NumberFormatException from toLong when fetchUser is called.
            return Observable.error(Exception("user id is null or empty"))
        }
        return ChatApiHolder.API
            .getUserInfoList(listOf(userId.toLong()))
            .map(Function<List<ChatUserBean>, ChatUserBean> { list ->
                for (bean in list) {
                    // Every user returned is cached and saved, but only the first reaches the
                    // subscriber; an empty list makes list[0] throw, and that throw arrives as
                    // onError.
                    cacheUser(bean)
                }
                list[0]
            })
            .compose(RxCache.applyNetworkSchedulers<ChatUserBean>())
    }

    fun fetchGroup(groupId: String?): Observable<GroupDetailBean> {
        if (groupId.isNullOrBlank()) {
            return Observable.error(Exception("group id is null or empty"))
        }
        return ChatApiHolder.API
            .getGroupDetail(groupId)
            .doOnNext(Consumer<GroupDetailBean> { g ->
                cacheGroup(g)
                // A null role or a plain member role is kept only with a non-null family title
                // name; any other role is always kept. Example: a non-member role is added, a
                // plain member with a title name is added, and a plain member without one is
                // skipped.
                val last = g.members?.toMutableList() ?: listOf()
                for (m in last) {
                    if (m?.role?.isMember() ?: true) {
                        if (m?.familyTitle?.titleName == null) continue
                    }
                    g.greatMembers[m.imId] = m
                }
            })
            .compose(RxCache.applyNetworkSchedulers<GroupDetailBean>())

    }

    fun saveUser(bean: ChatUserBean) {
        // toImUser also applies the empty-image default and puts the bean in the LRU cache, so
        // saveUser alone updates the cache too.
        mChatCacheManager.updateUserInfo(toImUser(bean))
    }

    fun saveEntity(entity: SixFieldBean) {
        mChatCacheManager.updateConversation(entity)
    }

    private fun isInitialized(): Boolean {
        return mInitialized.get()
    }

    private fun toUserInfo(ab: UserInfoEntity?): UserInfo? {
        // Null when the entity is missing or has no imId; a null avatar is parsed as an empty Uri.
        return if (ab != null && !ab.imId.isNullOrEmpty()) {
            UserInfo(
                ab.imId,
                ab.stageName,
                Uri.parse(ab.avatar ?: "")
            )
        } else {
            null
        }
    }

    private fun toGroup(entity: SixFieldBean?): Group? {
        // Null when the entity is missing or its title (the group id) is empty.
        return if (entity != null && !entity.getTitle().isNullOrEmpty()) {
            Group(
                entity.getTitle(),
                entity.url,
                Uri.parse(entity.album ?: "")
            )
        } else {
            null
        }
    }

    private fun toImUser(bean: ChatUserBean): UserInfoEntity {
        if (null == bean.profileImage) {
            bean.profileImage = ""
        }
        bean.imId?.let { mUserBeanCache.put(it, bean) }
        val ab = UserInfoEntity()
        try {
            // A null or non-numeric bean id is swallowed here, so the entity keeps its default id.
            ab.id = bean.id!!.toLong()
        } catch (e: Exception) {
            // ignore
        }
        ab.imId = bean.imId
        ab.avatar = bean.profileImage
        ab.isVerified = bean.isVerified
        ab.stageName = bean.stageName

        return ab
    }

    private object SingletonHolder {
        /**
         * Created when the holder is first used, which happens on the first getInstance call.
         */
        val instance: ChatInfoCache = ChatInfoCache()
    }

    companion object {
        @Synchronized
        fun getInstance(): ChatInfoCache {
            return SingletonHolder.instance
        }
    }

}
