/*
 * Messages take one-based ids from their place in one list, and conversations are keyed by type
 * and target id. Every callback runs at once on the calling thread, while RongCloud answers its
 * callbacks later.
 */
package io.rong.imlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud IMLib's client (RongCloud is not served, and the app sends its chats through imsdk: chatlib's
 * FeatureFlags keep RongCloud off). It keeps this client's conversations, messages, drafts and settings in memory and
 * answers their reads; with no RongCloud server to reach, connecting fails (RC_NET_UNAVAILABLE) and a message that is
 * sent is kept as failed.
 */
public final class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1), RC_NET_UNAVAILABLE(30002), REJECTED_BY_BLACKLIST(405), NOT_IN_GROUP(22406),
        MSG_SEND_OVERFREQUENCY(20604), RC_MSG_SIZE_OUT_OF_LIMIT(30016), BIZ_ERROR_CLIENT_NOT_INIT(33001);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return name();
        }
    }

    public enum BlacklistStatus { IN_BLACK_LIST, NOT_IN_BLACK_LIST }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT, SERVER_INVALID }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static ConnectionStatusListener statusListener;

    private final Map<String, Conversation> conversations = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String currentUserId;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Both server addresses are ignored in this stub; RongCloud's client uses them as the servers
     * it connects to and uploads files to.
     */
    public static void setServerInfo(String naviServer, String fileServer) {
    }

    /**
     * Does nothing in this stub, unlike RongCloud, where init readies the client and must come
     * before connect.
     */
    public static void init(Context context) {
    }

    /**
     * Only checks for the MessageTag and records nothing. RongCloud registers the type so that
     * received messages of it can be decoded.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        if (type.getAnnotation(MessageTag.class) == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no MessageTag");
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /**
     * The listener is dropped in this stub; RongCloud hands each incoming message to it.
     */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
    }

    /** There is no RongCloud server here: the connection fails. */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        INSTANCE.status = ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE;
        if (statusListener != null) {
            statusListener.onChanged(INSTANCE.status);
        }
        if (callback != null) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
        }
        return INSTANCE;
    }

    public void disconnect() {
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    public void logout() {
        disconnect();
        currentUserId = null;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /**
     * currentUserId is never given a value in this stub, so this is always null and kept messages
     * have no sender. RongCloud gives the connected user's id.
     */
    public String getCurrentUserId() {
        return currentUserId;
    }

    /** The message is kept in its conversation; with no server to take it, it fails. */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        keep(message);
        if (callback != null) {
            callback.onAttached(message);
            callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    /**
     * No image is uploaded and onProgress is never called in this stub, unlike RongCloud, which
     * uploads the image and reports its progress before success.
     */
    public void sendImageMessage(Message message, String pushContent, String pushData, SendImageMessageCallback callback) {
        keep(message);
        if (callback != null) {
            callback.onAttached(message);
            callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    private synchronized void keep(Message message) {
        message.setMessageId(messages.size() + 1);
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.FAILED);
        messages.add(message);
        conversation(message.getConversationType(), message.getTargetId(), true).update(message);
    }

    private synchronized Conversation conversation(ConversationType type, String targetId, boolean create) {
        String key = type + "/" + targetId;
        Conversation conversation = conversations.get(key);
        if (conversation == null && create) {
            conversation = new Conversation(type, targetId);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public synchronized void getMessage(int messageId, ResultCallback<Message> callback) {
        callback.onSuccess(messageId >= 1 && messageId <= messages.size() ? messages.get(messageId - 1) : null);
    }

    /** Up to count messages of a conversation older than oldestMessageId (-1: the newest), newest first. */
    public synchronized void getHistoryMessages(ConversationType type, String targetId, int oldestMessageId, int count,
                                                ResultCallback<List<Message>> callback) {
        List<Message> found = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && found.size() < count; i--) {
            Message message = messages.get(i);
            if (message != null && message.getConversationType() == type && message.getTargetId().equals(targetId)
                    && (oldestMessageId < 0 || message.getMessageId() < oldestMessageId)) {
                found.add(message);
            }
        }
        callback.onSuccess(found);
    }

    public synchronized void deleteMessages(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message != null && message.getConversationType() == type && message.getTargetId().equals(targetId)) {
                messages.set(i, null);
            }
        }
        callback.onSuccess(true);
    }

    public void clearMessagesUnreadStatus(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation conversation = conversation(type, targetId, false);
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
        callback.onSuccess(true);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, ResultCallback<Boolean> callback) {
        getMessage(messageId, new ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if (message != null) {
                    message.setReceivedStatus(receivedStatus);
                }
                callback.onSuccess(message != null);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    public void getConversation(ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        callback.onSuccess(conversation(type, targetId, false));
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        getConversationListByPage(callback, 0, Integer.MAX_VALUE, ConversationType.values());
    }

    /** Up to count conversations of the types whose latest message is older than timeStamp (0: any), pinned and newest first. */
    public synchronized void getConversationListByPage(ResultCallback<List<Conversation>> callback, long timeStamp, int count,
                                                       ConversationType... types) {
        List<ConversationType> wanted = java.util.Arrays.asList(types);
        List<Conversation> found = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            if (wanted.contains(conversation.getConversationType()) && (timeStamp <= 0 || conversation.getSentTime() < timeStamp)) {
                found.add(conversation);
            }
        }
        Collections.sort(found, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : Long.compare(b.getSentTime(), a.getSentTime()));
        callback.onSuccess(found.size() > count ? new ArrayList<>(found.subList(0, count)) : found);
    }

    public synchronized void removeConversation(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        callback.onSuccess(conversations.remove(type + "/" + targetId) != null);
    }

    public void setConversationToTop(ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        conversation(type, targetId, true).setTop(isTop);
        callback.onSuccess(true);
    }

    public void getUnreadCount(ConversationType type, String targetId, ResultCallback<Integer> callback) {
        Conversation conversation = conversation(type, targetId, false);
        callback.onSuccess(conversation == null ? 0 : conversation.getUnreadMessageCount());
    }

    public synchronized void getTotalUnreadCount(ResultCallback<Integer> callback) {
        int total = 0;
        for (Conversation conversation : conversations.values()) {
            total += conversation.getUnreadMessageCount();
        }
        callback.onSuccess(total);
    }

    /** Messages that mention this user: none arrive without a server. */
    public void getUnreadMentionedMessages(ConversationType type, String targetId, ResultCallback<List<Message>> callback) {
        callback.onSuccess(new ArrayList<>());
    }

    public void getConversationNotificationStatus(ConversationType type, String targetId,
                                                  ResultCallback<ConversationNotificationStatus> callback) {
        Conversation conversation = conversation(type, targetId, false);
        callback.onSuccess(conversation == null ? ConversationNotificationStatus.NOTIFY : conversation.getNotificationStatus());
    }

    public void setConversationNotificationStatus(ConversationType type, String targetId, ConversationNotificationStatus status,
                                                  ResultCallback<ConversationNotificationStatus> callback) {
        conversation(type, targetId, true).setNotificationStatus(status);
        callback.onSuccess(status);
    }

    /** No user is blacklisted here (the app keeps its blocks on its own server). */
    public void getBlacklistStatus(String userId, ResultCallback<BlacklistStatus> callback) {
        callback.onSuccess(BlacklistStatus.NOT_IN_BLACK_LIST);
    }

    public void saveTextMessageDraft(ConversationType type, String targetId, String draft, ResultCallback<Boolean> callback) {
        conversation(type, targetId, true).setDraft(draft);
        callback.onSuccess(true);
    }

    public void getTextMessageDraft(ConversationType type, String targetId, ResultCallback<String> callback) {
        Conversation conversation = conversation(type, targetId, false);
        callback.onSuccess(conversation == null ? null : conversation.getDraft());
    }
}
