/*
 * Caches users and conversations in memory, backed by a local database and by a ChatEntityProvider
 * for entities not stored yet. Getters answer at once from an LruCache or return null, and on a
 * miss they queue a fetch; updates are queued as well. Each queued step runs in order on one
 * HandlerThread, which loads from the database, then asks the provider, stores the result, fills
 * the cache and reports through ChatEntityListener. pendingKeys allows one queued fetch per
 * entity, and a timeout three seconds after a miss clears it so that empty fetches can be retried.
 */
package com.lorrenia.chatlib.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.lorrenia.framework.database.DaoProvider;
import com.lorrenia.quasato.ConversationEntityDao;
import com.lorrenia.quasato.UserInfoEntity;
import com.lorrenia.quasato.UserInfoEntityDao;
import com.lorrenia.quasato.SixFieldBean;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConversationInfoManager implements Handler.Callback {

    private static final int HANDLE_USER_UPDATE = 101;
    private static final int HANDLE_FETCH_USER = 102;
    private static final int HANDLE_GROUP_UPDATE = 103;
    private static final int HANDLE_FETCH_GROUP = 104;
    private static final int HANDLE_TIMEOUT_CHECK = 105;

    /**
     * init sets listener and fetcher once. Until then, fetches use only the database and nothing
     * is reported.
     */
    private ChatEntityListener listener;
    private ChatEntityProvider fetcher;
    private Handler handler;

    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Keys of fetches already queued, so repeated misses for one entity queue a single fetch. A
     * key leaves when an entity for it arrives or when the timeout check runs. Until then, or
     * until 64 newer keys push it out, getters for it return null without queuing again.
     */
    private LruCache<String, String> pendingKeys = new LruCache<>(64);

    /**
     * LruCache sizes each entry as one by default, so these hold up to 256 users and 128
     * conversations.
     */
    private final LruCache<String, UserInfoEntity> userCache = new LruCache<>(256);
    private final LruCache<String, SixFieldBean> conversationCache = new LruCache<>(128);

    private final UserInfoEntityDao userInfoDao = DaoProvider.instance.getDaoSession().getUserInfoEntityDao();
    private final ConversationEntityDao conversationDao = DaoProvider.instance.getDaoSession().getConversationEntityDao();

    /**
     * volatile, so the double-checked getInstance sees a fully built instance.
     */
    private static volatile ConversationInfoManager instance;

    public static ConversationInfoManager getInstance() {
        if (instance == null) {
            synchronized (ConversationInfoManager.class) {
                if (instance == null) {
                    instance = new ConversationInfoManager();
                }
            }
        }
        return instance;
    }

    private ConversationInfoManager() {
        HandlerThread handlerThread = new HandlerThread("ConversationInfoManager");
        handlerThread.start();
        // The handler runs on this thread's looper, so handleMessage, database access and provider
        // calls all happen there, one message at a time, away from the caller's thread.
        handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * 初始化 ConversationInfoManager
     *
     * @param listener ChatEntityListener，所有 update 事件将向这里抛出
     * @param provider ChatEntityProvider，用于在 Cache 未命中时提供 entity 对象
     */
    public void init(ChatEntityListener listener, ChatEntityProvider provider) {
        // compareAndSet lets only the first call set the listener and provider. Any later call,
        // even with different objects, is logged and ignored.
        if (initialized.compareAndSet(false, true)) {
            this.listener = listener;
            this.fetcher = provider;
        } else {
            Log.d("ConversationInfoManager", "has been init, no need init again");
        }
    }

    /**
     * 更新一个群聊对象，非阻塞方法，如果群聊信息没有发生改变将不会触发 listener 回调
     *
     * @param bean SixFieldBean
     */
    public void updateConversation(SixFieldBean bean) {
        if (bean == null) return;
        // Returns at once. The comparison, database write and callback happen later on the handler
        // thread.
        Message.obtain(handler, HANDLE_GROUP_UPDATE, bean).sendToTarget();
    }

    /**
     * 获取一个群聊对象，非阻塞方法，可能会同步在 cache 中读取对象，也可能会找 ChatEntityProvider 异步请求，如果 cache 不存在，则回返回 null，否则返回 cache 对象
     *
     * @return cache 中的群聊对象，或者 null
     */
    public SixFieldBean getConversation(String groupId, String conversationType) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(conversationType)) return null;
        // The key joins type and id. For example, groupId "g1" and type "GROUP" give
        // "conversation_GROUP_g1", the form that both the cache and pendingKeys use.
        ConversationKey conversationKey = new ConversationKey(groupId, conversationType);
        SixFieldBean conversation = conversationCache.get(conversationKey.key());
        if (conversation == null) {
            if (pendingKeys.get(conversationKey.key()) != null)
                return null;

            pendingKeys.put(conversationKey.key(), conversationKey.key());
            Message.obtain(handler, HANDLE_FETCH_GROUP, conversationKey).sendToTarget();
            // Only one timeout is scheduled at a time, and it clears all keys. A miss at 0 ms
            // schedules it for 3000 ms, and a miss at 2500 ms adds its key. Both keys go at 3000
            // ms, so a further miss for the second entity queues another fetch only 500 ms after
            // the first.
            if (!handler.hasMessages(HANDLE_TIMEOUT_CHECK)) {
                handler.sendEmptyMessageDelayed(HANDLE_TIMEOUT_CHECK, 3000);
            }
        }
        return conversation;
    }

    /**
     * 根据 userId 获取一个 UserInfoEntity 对象，如果 cache 没有这个 userId 的对象，则会交由 ChatEntityProvider 进行异步获取，并在获取成功后通过 ChatEntityListener 回调
     *
     * @return LruCache 中的 UserInfoEntity，或者 null
     */
    public UserInfoEntity getUserInfo(String userId) {
        // Pending user keys carry the "user_" prefix so they cannot match conversation keys, while
        // the user cache itself is keyed by the bare userId.
        if (TextUtils.isEmpty(userId)) return null;
        UserInfoEntity entity = userCache.get(userId);
        if (entity == null) {
            String userKey = buildUserKey(userId);
            if (pendingKeys.get(userKey) != null) {
                return null;
            }
            pendingKeys.put(userKey, userKey);
            Message.obtain(handler, HANDLE_FETCH_USER, userId).sendToTarget();
            if (!handler.hasMessages(HANDLE_TIMEOUT_CHECK)) {
                handler.sendEmptyMessageDelayed(HANDLE_TIMEOUT_CHECK, 3000);
            }
        }
        return entity;
    }

    /**
     * 更新 UserInfoEntity，与 updateConversation 实现方式和逻辑类似
     */
    public void updateUserInfo(UserInfoEntity entity) {
        if (entity == null) return;
        Message.obtain(handler, HANDLE_USER_UPDATE, entity).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_USER_UPDATE: {
                UserInfoEntity userInfoEntity = (UserInfoEntity) msg.obj;
                UserInfoEntity oldUserInfo = putUserInCache(userInfoEntity);
                // When nothing was cached before, old is null and, by the equals contract, counts
                // as changed, so the entity is saved and reported. An equal entity still replaces
                // the cached instance but is neither saved nor reported.
                if (!userInfoEntity.equals(oldUserInfo)) {
                    saveUserInfo(userInfoEntity);
                    pendingKeys.remove(buildUserKey(userInfoEntity.getIdString()));
                    if (listener != null) {
                        listener.onUserUpdated(userInfoEntity);
                    }
                }
            }
            break;

            case HANDLE_FETCH_USER: {
                String userId = (String) msg.obj;
                // The database is tried before the provider. The provider call runs on the handler
                // thread, so every other queued update and fetch waits until it returns.
                UserInfoEntity userInfoEntity = loadUserInfo(userId);
                if (userInfoEntity == null && fetcher != null) {
                    userInfoEntity = fetcher.getUser(userId);
                    if (userInfoEntity != null) {
                        saveUserInfo(userInfoEntity);
                    }
                }

                // On a null result the pending key stays in place until the timeout check.
                if (userInfoEntity != null) {
                    putUserInCache(userInfoEntity);
                    pendingKeys.remove(buildUserKey(userId));
                    // The listener is told about the entity whether it came from the database or
                    // from the provider.
                    if (listener != null) {
                        listener.onUserUpdated(userInfoEntity);
                    }
                }
            }
            break;

            case HANDLE_GROUP_UPDATE: {
                SixFieldBean sixFieldBean = (SixFieldBean) msg.obj;
                SixFieldBean old = putConversationInCache(sixFieldBean);
                // Follows the same rule as user updates: only a changed conversation is saved, has
                // its pending key dropped and is reported.
                if (!sixFieldBean.equals(old)) {
                    saveConversation(sixFieldBean);
                    pendingKeys.remove(conversationKey(sixFieldBean));
                    if (listener != null) {
                        listener.onGroupUpdated(sixFieldBean);
                    }
                }
            }
            break;

            case HANDLE_FETCH_GROUP: {
                ConversationKey key = (ConversationKey) msg.obj;
                // Looks up by the key's target id and type, and a provider result is saved, with
                // its key set, before it is cached.
                SixFieldBean sixFieldBean = loadConversation(key);
                if (sixFieldBean == null && fetcher != null) {
                    sixFieldBean = fetcher.getGroup(key.targetId, key.conversationType);
                    if (sixFieldBean != null) {
                        saveConversation(sixFieldBean);
                    }
                }

                if (sixFieldBean != null) {
                    putConversationInCache(sixFieldBean);
                    pendingKeys.remove(key.key());
                    if (listener != null) {
                        listener.onGroupUpdated(sixFieldBean);
                    }
                }
            }
            break;

            case HANDLE_TIMEOUT_CHECK:
                // Drops every pending key, so an entity whose fetch brought nothing is fetched
                // again on its next miss.
                pendingKeys.evictAll();
                break;
        }
        // Returning false lets Handler's own handleMessage run afterwards, and that method does
        // nothing for this plain Handler.
        return false;
    }

    private String buildUserKey(String userId) {
        return "user_" + userId;
    }

    private void saveUserInfo(UserInfoEntity entity) {
        userInfoDao.insertOrReplaceInTx(entity);
    }

    private UserInfoEntity putUserInCache(UserInfoEntity userInfo) {
        return userCache.put(userInfo.getIdString(), userInfo);
    }

    private UserInfoEntity loadUserInfo(String userId) {
        return userInfoDao.queryBuilder()
                .where(UserInfoEntityDao.Properties.id.eq(userId))
                .build().unique();
    }

    private void saveConversation(SixFieldBean sixFieldBean) {
        // Writes the cache key into the bean itself before storing, so the stored row and the
        // cache share one key string. The caller's object is changed.
        sixFieldBean.setKey(conversationKey(sixFieldBean));
        conversationDao.insertOrReplaceInTx(sixFieldBean);
    }

    private SixFieldBean putConversationInCache(SixFieldBean sixFieldBean) {
        return conversationCache.put(conversationKey(sixFieldBean), sixFieldBean);
    }

    private SixFieldBean loadConversation(ConversationKey conversationKey) {
        // Matches Title against the target id and Artist against the type, the same two fields
        // conversationKey reads, so a saved bean is found again under the key it was cached with.
        return conversationDao.queryBuilder()
                .where(ConversationEntityDao.Properties.Title.eq(conversationKey.targetId),
                        ConversationEntityDao.Properties.Artist.eq(conversationKey.conversationType))
                .build().unique();
    }

    private String conversationKey(SixFieldBean sixFieldBean) {
        return buildConversationKey(sixFieldBean.getTitle(), sixFieldBean.getArtist());
    }

    private String buildConversationKey(String targetId, String conversationType) {
        return "conversation_" + conversationType + "_" + targetId;
    }

    /**
     * Carries the target id and type on a fetch message, and key() turns them into the same string
     * that conversationKey builds from a bean.
     */
    private class ConversationKey{

        public final String targetId;
        public final String conversationType;

        ConversationKey(String targetId, String conversationType) {
            this.targetId = targetId;
            this.conversationType = conversationType;
        }

        String key() {
            return buildConversationKey(targetId, conversationType);
        }
    }
}
