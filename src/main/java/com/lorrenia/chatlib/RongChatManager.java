/*
 * Wraps the RongIMClient SDK in one process-wide manager that the app uses for chat. init points
 * the SDK at its servers and push config, registers the custom message types and this object as
 * listener, then subscribes to login, logout and foreground/background events. The volatile
 * initialized flag gates most public methods: before init, or after a logout clears it, they log
 * and then return, report BIZ_ERROR_CLIENT_NOT_INIT to the callback, or yield a default.
 * Connecting runs through connectAndReport and connectWithToken with the in-memory token, and
 * reConnect fetches a new token from the server first when one is needed. Status changes come back
 * through onChanged and incoming messages through onReceived, and both are re-posted on RxBus;
 * query and update methods relay SDK results to a ChatCallback or an Observable.
 */
package com.lorrenia.chatlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrenia.chatlib.bean.message.BaseMessage;
import com.lorrenia.chatlib.bean.message.CustomShareMessage;
import com.lorrenia.chatlib.bean.message.InviteCollabMessage;
import com.lorrenia.chatlib.bean.message.MessageExtra;
import com.lorrenia.chatlib.bean.message.PostShareMessage;
import com.lorrenia.chatlib.bean.message.SharePostMessage;
import com.lorrenia.chatlib.bean.request.ImTokenBean;
import com.lorrenia.chatlib.bean.sender.BaseMessageSender;
import com.lorrenia.chatlib.bean.sender.CustomShareMessageSender;
import com.lorrenia.chatlib.bean.sender.ImageMessageSender;
import com.lorrenia.chatlib.bean.sender.SharePostMessageSender;
import com.lorrenia.chatlib.bean.sender.ShareRecordingMessageSender;
import com.lorrenia.chatlib.cache.ChatInfoCache;
import com.lorrenia.chatlib.callback.ImageSendCallback;
import com.lorrenia.chatlib.callback.MessageSendCallback;
import com.lorrenia.chatlib.event.ConnectStateEvent;
import com.lorrenia.chatlib.event.ConversationInfo2;
import com.lorrenia.chatlib.event.ConversationDeleteEvent;
import com.lorrenia.chatlib.network.ChatApiHolder;
import com.lorrenia.chatlib.push.NotificationBeanFactoryKt;
import com.lorrenia.chatlib.push.PushNotifier;
import com.lorrenia.chatlib.route.ChatRouter;
import com.lorrenia.chatlib.utils.ChatMessageHelper;
import com.lorrenia.chatlib.utils.RongErrorLogger;
import com.lorrenia.common.event.AppStateEvent;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ProcessUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ThreadUtils;
import com.lorrenia.framework.utils.ext.RxExtKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.chatinterfacelib.ChatException;
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils;
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean;
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean;
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean;
import com.lorrenia.quasato.chatinterfacelib.event.MessageEvent;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.model.LoginEvent;
import com.lorrenia.quasato.user.model.LogoutEvent;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.BlacklistStatus;
import io.rong.imlib.RongIMClient.ConnectCallback;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.OnReceiveMessageListener;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initRongClient registers this singleton as the SDK's connection-status listener and message
 * listener, so onChanged and onReceived are called by the SDK rather than by app code.
 */
public class RongChatManager implements ConnectionStatusListener, OnReceiveMessageListener {

    private static final String logTag = RongChatManager.class.getSimpleName();
    /**
     * Read from resources once, when the class loads; within this class it only appears in a debug
     * log.
     */
    private static final String appKey = ResourceUtils.getString(R.string.rongim_appkey);
    /**
     * Bound to the main looper. The instance initializer of ChatCallback replaces it with a new
     * main-looper Handler each time a callback object is built.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile, so a value written by init or resetState on one thread is seen by reads on other
     * threads, such as the listener callbacks and Rx consumers.
     */
    private static volatile boolean initialized = false;
    /**
     * Set only by init and stays null until then; pushNotification passes it to PushNotifier.
     */
    private Context context;

    /**
     * Holder idiom: the instance is built once, on the first getInstance call, under the JVM's
     * class-initialization locking.
     */
    private static class SingletonHolder {
        private static final RongChatManager instance = new RongChatManager();
    }

    /**
     * Holds the event subscriptions made by init and the token-refresh request. It is created
     * lazily by addDisposable and set back to null by disposeDisposables, so the next init starts
     * with a fresh container.
     */
    private CompositeDisposable disposables;

    public static RongChatManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Only obtains the SDK client instance. Server info, listeners and message types are set up
     * later, in init.
     */
    private RongChatManager() {
        RongIMClient.getInstance();
    }

    /**
     * One callback instance of each kind is shared by every send and resend.
     */
    private MessageSendCallback messageSendCallback = new MessageSendCallback();
    private ImageSendCallback imageSendCallback = new ImageSendCallback();
    /**
     * In-memory IM token. Null or empty means none is held: connectAndReport then skips the
     * connect, and reConnect asks the server for a new one.
     */
    private String token;
    /**
     * Set while a token refresh is running, so a second reConnect call returns early instead of
     * starting another request. onFinish clears it again.
     */
    private boolean refreshingToken;
    /**
     * Last status passed to onChanged, or the status read lazily by getConnectionStatus. It stays
     * null until either of these runs, and resetState does not clear it.
     */
    private ConnectionStatus connectionStatus;
    /**
     * Posted with a delay by setActive(true). When it runs in the foreground it calls
     * setActive(true) again, which posts it again, so the connection is rechecked on each delay
     * for as long as the app stays in front.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.debug(logTag, "run: reConnectedRunnable");
            if (AppRouter.isAppInForeground()) {
                setActive(true);
            }
        }
    };

    /**
     * Posted by setActive(false) with a delay of 30 * 1000. Any later setActive call removes it
     * first, so a short trip to the background does not drop the connection.
     */
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.debug(logTag, "run: disConnectedRunnable");
            disconnect();
        }
    };

    /**
     * synchronized, so two threads calling init cannot both get past the initialized check. It
     * returns without effect for a visitor, when already initialized, or when context is null.
     * initialized is set only at the end, after every subscription is in place.
     */
    public synchronized void init(Context context) {
        Logger2.debug(logTag, "init: ");
        // A visitor never gets a chat client. initialized stays false, so every later gated call
        // logs and does nothing until init runs again for a non-visitor.
        if (UserManager.INSTANCE.isVisitor()) {//游客
            Logger2.debug(logTag, "init is visitor return ");
            return;
        }
        if (initialized) {
            return;
        }
        if (context == null) {
            return;
        }
        // Kept for pushNotification. The connect calls in this class pass App.INSTANCE instead of
        // this context.
        this.context = context;
        initRongClient(context);

        // A user who is already logged in gets the token stored in preferences and connects at
        // once. Otherwise the connection waits for a LoginEvent.
        if (UserManager.INSTANCE.isLoggedIn()) {
            token = UserPreferences.INSTANCE.getImToken();
            connectAndReport();
        }

        // setToken stores the new token only when it is non-empty, differs from the held one, and
        // the user is logged in. connectAndReport then runs with whatever token is held, so a
        // login with an unchanged token still connects.
        addDisposable(UserManager.INSTANCE
                .loginEvents()
                .subscribe(new Consumer<LoginEvent>() {
                    @Override
                    public void accept(LoginEvent event) throws Exception {
                        if (initialized) {//仅应处理已经初始化的
                            UserPreferences preferences = UserPreferences.INSTANCE;
                            setToken(preferences.getImToken());
                            Logger2.debug(logTag, "user login! ");
                            connectAndReport();
                        }
                    }
                }));

        // A logout event runs logout(), then resetState, which clears initialized, disposes every
        // subscription added here (this one included), and unregisters the router. After that,
        // init must run again before any chat work is done. Only the in-memory token is emptied;
        // the stored preference is left as it is (clearToken does both).
        addDisposable(UserManager.INSTANCE
                .logoutEvents()
                .subscribe(new Consumer<LogoutEvent>() {
                    @Override
                    public void accept(LogoutEvent event) throws Exception {
                        Logger2.debug(logTag, "user logout! ");
                        logout();
                        resetState();
                        token = "";
                    }
                }));

        // Handled on the main thread, so setActive and the delayed runnables it posts start from
        // there.
        addDisposable(RxBus
                .getInstance()
                .toObservable(AppStateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppStateEvent>() {
                    @Override
                    public void accept(AppStateEvent event) throws Exception {
                        if (event.isForeground()) {
                            Logger2.debug(logTag, "enter foreground!");
                            setActive(true);
                        } else {
                            Logger2.debug(logTag, "enter background!");
                            setActive(false);
                        }
                    }
                }));

        // Registered before initialized becomes true. resetState unregisters it on logout.
        ChatRouter.INSTANCE.register();
        // A later init returns early at the initialized check until resetState clears this flag.
        initialized = true;
        Logger2.debug(logTag, "init finish: ");
    }

    /**
     * The server hosts and the push config (with FCM enabled) are set before RongIMClient.init.
     * The message types are registered after it. If one type lacks its annotation, the exception
     * is only logged, and the types after it in the try are not registered.
     */
    private void initRongClient(Context context) {
        RongIMClient.setServerInfo(
                ResourceUtils.getString(R.string.chatlib_rong_native_server_host),
                ResourceUtils.getString(R.string.chatlib_rong_file_server_host));
        RongPushClient.setPushConfig(new PushConfig.Builder().enableFCM(true).build());
        RongIMClient.init(context);
        try {
            RongIMClient.registerMessageType(SharePostMessage.class);
            RongIMClient.registerMessageType(InviteCollabMessage.class);
            RongIMClient.registerMessageType(CustomShareMessage.class);
            RongIMClient.registerMessageType(PostShareMessage.class);
        } catch (AnnotationNotFoundException e) {
            Logger2.e(logTag, "initRong: " + e);
        }
        RongIMClient.setConnectionStatusListener(this);
        RongIMClient.setOnReceiveMessageListener(this);
        Logger2.debug(logTag, "rong_app_key:" + appKey);
    }

    public boolean isInited() {
        return initialized;
    }

    /**
     * Returns true only when it stores the token, in memory and in UserPreferences. Example: with
     * "abc" held, setToken("abc") and setToken("") both return false, while setToken("xyz") for a
     * logged-in user returns true. It never connects by itself.
     */
    public boolean setToken(String token) {
        if (!TextUtils.isEmpty(token) && !token.equals(this.token) && UserManager.INSTANCE.isLoggedIn()) {
            this.token = token;
            if (UserManager.INSTANCE.isLoggedIn()) {
                UserPreferences.INSTANCE.setImToken(token);
            }
            return true;
        }
        return false;
    }

    /**
     * Empties both the memory copy and the stored preference. The next reConnect then sees an
     * empty token and requests a new one from the server.
     */
    public void clearToken() {
        this.token = "";
        UserPreferences.INSTANCE.setImToken(token);
    }

    public boolean isChatSupported() {
        return true;
    }

    /**
     * isChatSupported returns true, so the result rests on the can-share-to-chat preference alone.
     */
    public boolean isChatAvailable() {
        return isChatSupported() && (AppPreferences.instance.getCanShareToChat());
    }

    /**
     * Connects only when a token is held, but reports chatUseRong to the API on every call, with
     * errors ignored. No ConnectCallback is passed, so the outcome reaches the app only through
     * onChanged.
     */
    private void connectAndReport() {
        Logger2.debug(logTag, "connect: ");
        if (!TextUtils.isEmpty(token)) {
            connectWithToken(token, App.INSTANCE, null);
        }
        RxExtKt.subscribeIgnoringErrors(
                ChatApiHolder.INSTANCE.getAPI().chatUseRong().compose(RxCache.passThroughTransformer()));
    }

    /**
     * True for every status except TOKEN_INCORRECT, KICKED_OFFLINE_BY_OTHER_CLIENT and
     * DISCONNECTED. So CONNECTING, NETWORK_UNAVAILABLE and SERVER_INVALID count as online. Before
     * init getConnectionStatus returns DISCONNECTED, so the result is false.
     */
    public boolean isOnline() {
        ConnectionStatus status = getConnectionStatus();
        return (status == ConnectionStatus.TOKEN_INCORRECT
                        || status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
                        || status == ConnectionStatus.DISCONNECTED)
                == false;
    }

    /**
     * Needs init, and does nothing while a refresh is in flight. It always logs the SDK out first,
     * then either fetches a new token and connects in onFinish, or reloads the stored token and
     * connects at once.
     */
    public void reConnect() {
        if (!initialized) {
            Logger2.e(logTag, "reConnect not inited");
            return;
        }
        Logger2.debug(logTag, "reConnect: ");
        if (refreshingToken) {
            return;
        }
        // Read before logout(), so it reflects the status from before the logout. A refresh is
        // needed when the SDK reported TOKEN_INCORRECT or no token is held in memory.
        boolean needRefreshToken =
                getConnectionStatus() == ConnectionStatus.TOKEN_INCORRECT
                        || TextUtils.isEmpty(token);
        // Logs out before connecting again, so the new connect starts from a logged-out SDK.
        logout();
        if (needRefreshToken) {
            Logger2.debug(logTag, "refresh token start");
            // Set before the request starts and cleared in onFinish, after the connect attempt is
            // made, not when the connection is up.
            refreshingToken = true;
            // showError and onNetworkError are empty, so a failed request only goes on to
            // onFinish. onData passes to onSuccess, which keeps the new token only when it is
            // non-empty.
            ApiSubscriber<ImTokenBean> subscriber =
                    new ApiSubscriber<ImTokenBean>() {
                        @Override
                        public void showError(int error, String message) {}

                        @Override
                        public void onData(ImTokenBean result) {
                            onSuccess(result);
                        }

                        public void onSuccess(ImTokenBean result) {
                            Logger2.debug(logTag, "refresh token success");
                            if (!TextUtils.isEmpty(result.imToken)) {
                                setToken(result.imToken);
                            }
                        }

                        @Override
                        public void onNetworkError() {}

                        @Override
                        public void onFinish() {
                            Logger2.debug(logTag, "refresh token finish");
                            // Uses the held token: the new one after a good refresh, otherwise
                            // whatever was held before. If that is empty, or the user has logged
                            // out, no connect is made, and the current status is re-posted through
                            // onChanged so listeners still get a ConnectStateEvent.
                            if (UserManager.INSTANCE.isLoggedIn() && !TextUtils.isEmpty(token)) {
                                connectWithToken(token, App.INSTANCE, null);
                            } else {
                                onChanged(getConnectionStatus());
                            }
                            refreshingToken = false;
                        }
                    };
            ChatApiHolder.INSTANCE
                    .getAPI()
                    .refreshToken(UserManager.INSTANCE.getCurrentUserId())
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(subscriber);
            // Added to disposables, so a logout's resetState disposes a pending refresh together
            // with the event subscriptions.
            addDisposable(subscriber.getDisposable());
        } else {
            // This branch runs only when a token is in memory and the status was not
            // TOKEN_INCORRECT. It replaces the memory copy with the one stored in preferences
            // before connecting.
            token = UserPreferences.INSTANCE.getImToken();
            connectWithToken(token, App.INSTANCE, null);
        }
    }

    /**
     * Acts only when context is non-null and ProcessUtils reports the current process; otherwise
     * it does nothing at all. The SDK callbacks below only log and forward to the optional
     * connectCallback. Connection status still reaches onChanged on its own path.
     */
    private void connectWithToken(
            String token, Context context, final ConnectCallback connectCallback) {
        if (context != null && ProcessUtils.isCurrentProcess(context)) {
            String userId =
                    ChatIdUtils.normalizeSmUserId(UserManager.INSTANCE.getCurrentUserId());
            // An empty normalized id skips the cache setup, but the connect still goes ahead.
            if (!TextUtils.isEmpty(userId)) {
                ChatInfoCache.Companion.getInstance().init(userId);
            }
            Logger2.debug(logTag, "connect token");
            RongErrorLogger.onConnectStart();
            try {
                // Connect start is recorded in RongErrorLogger just before this call, and
                // onChanged records the connected state when CONNECTED arrives.
                RongIMClient.connect(
                        token,
                        new ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                Logger2.debug(logTag, "Connect Rong TokenIncorrect!!!");
                                if (connectCallback != null) {
                                    connectCallback.onTokenIncorrect();
                                }
                            }

                            @Override
                            public void onSuccess(String userId) {
                                Logger2.debug(logTag, "Connect Rong Success:" + userId);
                                if (connectCallback != null) {
                                    connectCallback.onSuccess(userId);
                                }
                            }

                            @Override
                            public void onError(ErrorCode errorCode) {
                                if (errorCode == null) {
                                    Logger2.debug(logTag, "Connect Rong Unknown Error!!!");
                                } else {
                                    Logger2.debug(
                                            logTag,
                                            "Connect Rong Error:"
                                                    + errorCode.getValue()
                                                    + "<-->"
                                                    + errorCode.getMessage());
                                }
                                if (connectCallback != null) {
                                    connectCallback.onError(errorCode);
                                }
                            }
                        });
            } catch (Exception ex) {
                // An exception from connect is reported to CrashReport and not rethrown. When the
                // manager is not initialized, a second report marks that case.
                CrashReport.postCatchedException(ex);
                if (!initialized) {
                    CrashReport.postCatchedException(new Exception("call connect without inited!!!"));
                }
            }
        }
    }

    // call disconnect without logout
    public void disconnect() {
        // Used by disconnectRunnable. Unlike logout it is skipped when not initialized, and it
        // leaves the token and the flag as they are, so setActive(true) can connect again.
        Logger2.debug(logTag, "disconnect: ");
        if (initialized) {
            RongIMClient.getInstance().disconnect();
        } else {
            Logger2.e(logTag, "call disconnect  RongIMClient not inited ");
        }
    }

    /**
     * Unlike disconnect, this does not check initialized first.
     */
    private void logout() {
        Logger2.debug(logTag, "logout: ");
        // Called by reConnect before each reconnect, and by the logout subscriber before
        // resetState.
        RongIMClient.getInstance().logout();
    }

    /**
     * Result sink for the query and update methods. onError gets either the SDK's code or
     * BIZ_ERROR_CLIENT_NOT_INIT when the manager is not initialized. pushNotification and
     * getLatestUnreadConversation also use it internally.
     */
    public abstract static class ChatCallback<T> {

        {
            // Instance initializer: each new ChatCallback, anonymous subclasses included, replaces
            // the static mainHandler with a new main-looper Handler.
            mainHandler = new Handler(Looper.getMainLooper());
        }

        public abstract void onSuccess(T success);

        public abstract void onError(ErrorCode error);
    }

    private void resetState() {
        // The flag is cleared first, so gated calls made during teardown already see the
        // not-initialized state. connectionStatus, context and the stored token are left as they
        // are.
        initialized = false;
        disposeDisposables();
        ChatRouter.INSTANCE.unregister();
    }

    /**
     * Returns false on both paths. Each received message posts a MessageEvent, may raise a
     * notification, and logs one event with chat_message_size fixed at 1. Messages arriving before
     * init completes, or after logout, are only logged.
     */
    @Override
    public boolean onReceived(Message message, int left) {
        if (!initialized) {
            Logger2.e(logTag, "Rong Message Received!!! not inited");
            return false;
        }

        Logger2.debug(logTag, "Rong Message Received!!!");
        // Posted for every message that arrives after init, whether or not a notification follows.
        RxBus.getInstance().post(new MessageEvent(message));
        showNotificationIfNeeded(message);
        Map<String, Object> data = new HashMap<>();
        data.put("chat_message_size", 1);
        EventLogger.getInstance().logEvent("background", "chat_receive_message", null, data);
        return false;
    }

    /**
     * BaseMessage content whose extra asks for a global notification is notified even in the
     * foreground. Every other message is notified only when the app is in the background. Example:
     * a plain image message received while the app is in front raises nothing.
     */
    private void showNotificationIfNeeded(Message message) {
        if (message == null) return;
        MessageContent content = message.getContent();
        if (content instanceof BaseMessage) {
            MessageExtra extra = ((BaseMessage) content).extra;
            if (extra != null && extra.isShowGlobalNotification) {
                pushNotification(message);
                return;
            }
        }
        if (!AppRouter.isAppInForeground()) {
            pushNotification(message);
        }
    }

    /**
     * Looks up the conversation's notification setting first and shows only for NOTIFY. When the
     * lookup fails, BIZ_ERROR_CLIENT_NOT_INIT included, the notification is shown anyway. The
     * target id comes from ChatMessageHelper rather than straight from the message.
     */
    private void pushNotification(Message message) {
        Conversation.ConversationType targetType = message.getConversationType();
        String targetId = ChatMessageHelper.INSTANCE.getMessageTargetId(message);
        getInstance()
                .getNotificationStatus(
                        targetType,
                        targetId,
                        new ChatCallback<ConversationNotificationStatus>() {
                            @Override
                            public void onSuccess(ConversationNotificationStatus success) {
                                if (success == ConversationNotificationStatus.NOTIFY) {
                                    PushNotifier.INSTANCE.show(
                                            context, NotificationBeanFactoryKt.fromMessage(message));
                                }
                            }

                            @Override
                            public void onError(ErrorCode error) {
                                PushNotifier.INSTANCE.show(
                                        context, NotificationBeanFactoryKt.fromMessage(message));
                            }
                        });
    }

    /**
     * Nothing is sent before init or for a null sender; the first case is logged. Senders that are
     * ImageMessageSender instances, subclasses included, go through sendImageMessage with the
     * image callback. All others go through sendMessage. Push content and push data come from the
     * sender.
     */
    public void sendMessage2(BaseMessageSender messageSender) {
        if (!initialized) {
            Logger2.e(logTag, "sendMessage failed by not inited");
            return;
        }

        if (messageSender == null) {
            return;
        }
        Message message = messageSender.createMessage();
        if (messageSender instanceof ImageMessageSender) {
            RongIMClient.getInstance()
                    .sendImageMessage(
                            message,
                            messageSender.getPushContent(),
                            messageSender.getPushDataJson(),
                            imageSendCallback);
        } else {
            RongIMClient.getInstance()
                    .sendMessage(
                            message,
                            messageSender.getPushContent(),
                            messageSender.getPushDataJson(),
                            messageSendCallback);
        }
    }

    /**
     * The private-chat helpers normalize targetId with normalizeSmUserId before building the
     * sender. A null bean or an empty id returns before any work, without logging.
     */
    public void sendPrivateRecording(ChatRecordingBean chatRecordingBean, String targetId) {
        if (chatRecordingBean == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        targetId = ChatIdUtils.normalizeSmUserId(targetId);
        ShareRecordingMessageSender messageSender =
                new ShareRecordingMessageSender(
                        targetId, Conversation.ConversationType.PRIVATE, chatRecordingBean);
        sendMessage2(messageSender);
    }

    public void sendPrivateShare(ChatShareBean chatShareBean, String targetId) {
        if (chatShareBean == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        targetId = ChatIdUtils.normalizeSmUserId(targetId);
        CustomShareMessageSender messageSender =
                new CustomShareMessageSender(
                        targetId, Conversation.ConversationType.PRIVATE, chatShareBean);
        sendMessage2(messageSender);
    }

    public void sendPrivatePost(ChatShareBean chatShareBean, String targetId) {
        if (chatShareBean == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        targetId = ChatIdUtils.normalizeSmUserId(targetId);
        SharePostMessageSender messageSender =
                new SharePostMessageSender(
                        targetId, Conversation.ConversationType.PRIVATE, chatShareBean);
        sendMessage2(messageSender);
    }

    /**
     * The group helpers pass targetId unchanged. Only the private variants normalize it.
     */
    public void sendGroupRecording(ChatRecordingBean chatRecordingBean, String targetId) {
        if (chatRecordingBean == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        ShareRecordingMessageSender messageSender =
                new ShareRecordingMessageSender(
                        targetId, Conversation.ConversationType.GROUP, chatRecordingBean);
        sendMessage2(messageSender);
    }

    public void sendGroupShare(ChatShareBean chatShareBean, String targetId) {
        if (chatShareBean == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        CustomShareMessageSender messageSender =
                new CustomShareMessageSender(
                        targetId, Conversation.ConversationType.GROUP, chatShareBean);
        sendMessage2(messageSender);
    }

    public void sendGroupPost(ChatShareBean chatShareBean, String targetId) {
        if (chatShareBean == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        SharePostMessageSender messageSender =
                new SharePostMessageSender(
                        targetId, Conversation.ConversationType.GROUP, chatShareBean);
        sendMessage2(messageSender);
    }

    /**
     * 再次发送消息
     *
     * @param messageId
     */
    public void resendMessage(int messageId) {
        // Loads the stored message by id and hands it to sendExistingMessage. A failed lookup is
        // ignored, and a null result is skipped in sendExistingMessage, so the caller gets no
        // signal either way.
        if (!initialized) {
            Logger2.e(logTag, "resendMessage failed by not inited");
            return;
        }
        RongIMClient.getInstance()
                .getMessage(
                        messageId,
                        new ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                                sendExistingMessage(message);
                            }

                            @Override
                            public void onError(ErrorCode e) {}
                        });
    }

    /**
     * Push content is the sender preview of the content, and push data is null. Any content other
     * than an image always takes plain sendMessage.
     */
    private void sendExistingMessage(Message message) {
        if (message != null) {
            if (message.getContent() instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) message.getContent();
                // 已有远程地址（非本地文件）的图片只重发消息内容，否则重新走图片发送
                if(imageMessage.getRemoteUri() != null
                        && !imageMessage.getRemoteUri().toString().startsWith("file")) {
                    RongIMClient.getInstance()
                            .sendMessage(
                                    message,
                                    ChatMessageHelper.INSTANCE.getSenderPreview(message.getContent()),
                                    null,
                                    messageSendCallback);
                } else {
                    RongIMClient.getInstance()
                            .sendImageMessage(
                                    message,
                                    ChatMessageHelper.INSTANCE.getSenderPreview(message.getContent()),
                                    null,
                                    imageSendCallback);
                }
            } else {
                RongIMClient.getInstance()
                        .sendMessage(
                                message,
                                ChatMessageHelper.INSTANCE.getSenderPreview(message.getContent()),
                                null,
                                messageSendCallback);
            }
        }
    }

    /**
     * A ConversationDeleteEvent is always posted: true on success, and false on SDK error or when not
     * initialized. Listeners hear about the outcome even when no callback is given.
     */
    public void deleteMessages2(
            final ConversationType conversationType,
            final String targetId,
            final ChatCallback<Boolean> callback) {
        if (!initialized) {
            Logger2.e(logTag, "deleteMessagesByTargetId failed by not inited");
            if (callback != null) {
                callback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            RxBus.getInstance()
                    .post(new ConversationDeleteEvent(conversationType, targetId, false));
            return;
        }
        // In each branch the callback runs before the event is posted. The event carries true
        // whenever the SDK reports onSuccess, whatever the Boolean it passes.
        RongIMClient.getInstance()
                .deleteMessages(
                        conversationType,
                        targetId,
                        new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(final Boolean aBoolean) {
                                if (callback != null) {
                                    callback.onSuccess(aBoolean);
                                }
                                RxBus.getInstance()
                                        .post(
                                                new ConversationDeleteEvent(
                                                        conversationType,
                                                        targetId,
                                                        true));
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                                RxBus.getInstance()
                                        .post(
                                                new ConversationDeleteEvent(
                                                        conversationType,
                                                        targetId,
                                                        false));
                            }
                        });
    }

    /**
     * oldestMessageId and count go to the SDK unchanged, with no checks here. A null callback
     * still sends the request, and its result is dropped.
     */
    public void getHistoryMessages2(
            final ConversationType conversationType,
            final String targetId,
            int oldestMessageId,
            int count,
            final ChatCallback<List<Message>> callback) {
        if (!initialized) {
            Logger2.e(logTag, "getHistoryMessages failed by not inited");
            if (callback != null) {
                callback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        RongIMClient.getInstance()
                .getHistoryMessages(
                        conversationType,
                        targetId,
                        oldestMessageId,
                        count,
                        new ResultCallback<List<Message>>() {
                            @Override
                            public void onSuccess(final List<Message> messages) {
                                if (callback != null) {
                                    callback.onSuccess(messages);
                                }
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });
    }

    /**
     * Has no callback. Neither outcome reaches the caller and both are only logged; before init
     * the call only logs.
     */
    public void clearUnreadStatus(ConversationType conversationType, String targetId) {
        if (!initialized) {
            Logger2.e(logTag, "clearMessagesUnreadStatus failed by not inited");
            return;
        }
        RongIMClient.getInstance()
                .clearMessagesUnreadStatus(
                        conversationType,
                        targetId,
                        new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(final Boolean aBoolean) {
                                Logger2.debug(logTag, "clearMessagesUnreadStatus onSuccess!!!");
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                Logger2.debug(logTag, "clearMessagesUnreadStatus onError:" + e);
                            }
                        });
    }

    public void setMessageRead(
            final Message message, final ChatCallback<Boolean> chatCallback) {
        // Unlike most queries, the not-initialized and null-message cases return without calling
        // chatCallback at all.
        if (!initialized) {
            Logger2.e(logTag, "setMessageRead failed by not inited");
            return;
        }
        if (message == null) {
            return;
        }
        // Marks the caller's Message object as read before the SDK persists it, so that object
        // shows read even if the SDK call then fails.
        message.getReceivedStatus().setRead();
        RongIMClient.getInstance()
                .setMessageReceivedStatus(
                        message.getMessageId(),
                        message.getReceivedStatus(),
                        new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                if (chatCallback != null) {
                                    chatCallback.onSuccess(aBoolean);
                                }
                            }

                            @Override
                            public void onError(ErrorCode errorCode) {
                                if (chatCallback != null) {
                                    chatCallback.onError(errorCode);
                                }
                            }
                        });
    }

    public void getConversation2(
            final ConversationType conversationType,
            final String targetId,
            final ChatCallback<Conversation> callback) {
        // Same relay pattern as the other queries. Before init, BIZ_ERROR_CLIENT_NOT_INIT is
        // reported at once, before the method returns. Otherwise the SDK result or error is
        // forwarded. A null callback still sends the request.
        if (!initialized) {
            Logger2.e(logTag, "getConversationByTargetId failed by not inited");
            if (callback != null) {
                callback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        RongIMClient.getInstance()
                .getConversation(
                        conversationType,
                        targetId,
                        new ResultCallback<Conversation>() {
                            @Override
                            public void onSuccess(Conversation conversation) {
                                if (callback != null) {
                                    callback.onSuccess(conversation);
                                }
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });
    }

    /**
     * Fetches the whole conversation list. getLatestUnreadConversation builds on this call and
     * relies on its init check.
     */
    public void getConversations(final ChatCallback<List<Conversation>> callback) {
        if (!initialized) {
            Logger2.e(logTag, "getConversations failed by not inited");
            if (callback != null) {
                callback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        RongIMClient.getInstance()
                .getConversationList(
                        new ResultCallback<List<Conversation>>() {
                            @Override
                            public void onSuccess(List<Conversation> conversationList) {
                                if (callback != null) {
                                    callback.onSuccess(conversationList);
                                }
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });
    }

    // 获取会话, types 选取支持的类型，默认包含 ConversationType.PRIVATE 和 ConversationType.GROUP
    public void getConversationsByPage(
            final ChatCallback<List<Conversation>> callback,
            final long timeStamp,
            final int count,
            ConversationType... types) {
        if (!initialized) {
            Logger2.e(logTag, "getConversations failed by not inited");
            if (callback != null) {
                callback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        // Only a null or empty types argument gets the PRIVATE and GROUP default. Types passed
        // explicitly go to the SDK as they are.
        if (types == null || types.length == 0) {
            types = new ConversationType[] {ConversationType.PRIVATE, ConversationType.GROUP};
        }
        // The callback is the first argument of this SDK call. timeStamp and count are passed
        // through unchanged.
        RongIMClient.getInstance()
                .getConversationListByPage(
                        new ResultCallback<List<Conversation>>() {
                            @Override
                            public void onSuccess(List<Conversation> conversations) {
                                if (callback != null) {
                                    callback.onSuccess(conversations);
                                }
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        },
                        timeStamp,
                        count,
                        types);
    }

    public void removeConversation2(
            final ConversationType conversationType,
            final String targetId,
            final ChatCallback<Boolean> callback) {
        // Unlike deleteMessages2, neither outcome posts an RxBus event. Only the callback hears of
        // it.
        if (!initialized) {
            Logger2.e(logTag, "removeConversation failed by not inited");
            if (callback != null) {
                callback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        RongIMClient.getInstance()
                .removeConversation(
                        conversationType,
                        targetId,
                        new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                if (callback != null) {
                                    callback.onSuccess(aBoolean);
                                }
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });
    }

    public void setConversationTop(
            final ConversationType conversationType,
            final String targetId,
            final boolean isTop,
            final ChatCallback<Boolean> callback) {
        if (!initialized) {
            Logger2.e(logTag, "setConversationTopStatus failed by not inited");
            if (callback != null) {
                callback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        // On success a ConversationInfo2 with the requested isTop is posted before the callback
        // runs. The value the SDK returns is passed only to the callback, and an error posts no
        // event.
        RongIMClient.getInstance()
                .setConversationToTop(
                        conversationType,
                        targetId,
                        isTop,
                        new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                RxBus.getInstance()
                                        .post(
                                                new ConversationInfo2(
                                                        targetId, conversationType, isTop));
                                if (callback != null) {
                                    callback.onSuccess(aBoolean);
                                }
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });
    }

    // 获取总的未读数
    public Observable<Integer> getTotalUnreadCount2() {
        // Before init, this yields Observable.just(0) without calling the SDK, where most other queries report
        // BIZ_ERROR_CLIENT_NOT_INIT. Each callback checks isDisposed, so results arriving after
        // the subscriber has gone are dropped. A null error code becomes "Unknown error".
        if (!initialized) {
            return Observable.just(0);
        }
        // Observable.create puts off the SDK call until subscription, so each subscriber makes its
        // own getTotalUnreadCount request. Success emits one count, then completes.
        return Observable.create(
                new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                        ResultCallback<Integer> callback =
                                new ResultCallback<Integer>() {
                                    @Override
                                    public void onSuccess(Integer unreadCount) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(unreadCount);
                                            emitter.onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorCode errorCode) {
                                        if (!emitter.isDisposed()) {
                                            if (errorCode == null) {
                                                emitter.onError(new ChatException("Unknown error"));
                                            } else {
                                                emitter.onError(new ChatException(
                                                                errorCode.getMessage()));
                                            }
                                        }
                                    }
                                };
                        RongIMClient.getInstance().getTotalUnreadCount(callback);
                    }
                });
    }

    /**
     * Builds on getConversations. When not initialized, that call reports
     * BIZ_ERROR_CLIENT_NOT_INIT, so this stream ends with a ChatException instead of a value. A
     * null list also ends in a ChatException. With no unread conversation it completes without a
     * value.
     */
    public Observable<Conversation> getLatestUnreadConversation() {
        return Observable.create(
                        new ObservableOnSubscribe<List<Conversation>>() {
                            @Override
                            public void subscribe(final ObservableEmitter<List<Conversation>> emitter)
                                    throws Exception {
                                ChatCallback<List<Conversation>> callback =
                                        new ChatCallback<List<Conversation>>() {
                                            @Override
                                            public void onSuccess(
                                                    List<Conversation> conversationList) {
                                                if (!emitter.isDisposed()) {
                                                    if (conversationList != null) {
                                                        emitter.onNext(conversationList);
                                                        emitter.onComplete();
                                                    } else {
                                                        emitter.onError(new ChatException(
                                                                        "conversationList is"
                                                                                + " null"));
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(ErrorCode error) {
                                                if (!emitter.isDisposed()) {
                                                    if (error == null) {
                                                        emitter.onError(new ChatException(
                                                                        "Unknown error"));
                                                    } else {
                                                        emitter.onError(new ChatException(
                                                                        error.getMessage()));
                                                    }
                                                }
                                            }
                                        };
                                // getConversations does the init check, so this block does not
                                // check the flag itself.
                                getConversations(callback);
                            }
                        })
                .subscribeOn(Schedulers.io())
                .flatMap(
                        new Function<List<Conversation>, ObservableSource<Conversation>>() {
                            @Override
                            public ObservableSource<Conversation> apply(
                                    List<Conversation> conversationList) throws Exception {
                                Conversation result = null;
                                long timeStamp;
                                for (Conversation conversation : conversationList) {
                                    // Picks the conversation with unread messages that has the
                                    // largest sent time. Ties keep the earlier entry because the
                                    // comparison is strict. Example: A(unread 2, sentTime 100),
                                    // B(unread 0, sentTime 300), C(unread 1, sentTime 200) gives
                                    // C. If nothing is unread, result stays null and no value is
                                    // emitted.
                                    if (conversation.getUnreadMessageCount() > 0) {
                                        timeStamp = conversation.getSentTime();
                                        if (result == null || result.getSentTime() < timeStamp) {
                                            result = conversation;
                                        }
                                    }
                                }
                                // Observable.empty ends the stream with onComplete alone.
                                return result == null
                                        ? Observable.<Conversation>empty()
                                        : Observable.just(result);
                            }
                        });
    }

    // 按会话获取未读数
    public void getUnreadCount2(
            final ConversationType conversationType,
            String targetId,
            final ChatCallback<Integer> callback) {
        if (!initialized) {
            Logger2.e(logTag, "getConversationUnreadCount failed by not inited");
            if (callback != null) {
                callback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        // Count for one conversation. The total over all conversations comes from
        // getTotalUnreadCount2.
        RongIMClient.getInstance()
                .getUnreadCount(
                        conversationType,
                        targetId,
                        new ResultCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer unreadCount) {
                                if (callback != null) {
                                    callback.onSuccess(unreadCount);
                                }
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        });
    }

    // 获取@当前用户的消息
    public void getUnreadMentionedMessages2(
            ConversationType conversationType,
            String targetId,
            final ChatCallback<List<Message>> chatCallback) {
        if (!initialized) {
            Logger2.e(logTag, "getUnreadMentionedMessages failed by not inited");
            if (chatCallback != null) {
                chatCallback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        // Plain relay: messages and errors go to chatCallback unchanged, and a null callback still
        // sends the request.
        RongIMClient.getInstance()
                .getUnreadMentionedMessages(
                        conversationType,
                        targetId,
                        new ResultCallback<List<Message>>() {
                            @Override
                            public void onSuccess(List<Message> messages) {
                                if (chatCallback != null) {
                                    chatCallback.onSuccess(messages);
                                }
                            }

                            @Override
                            public void onError(ErrorCode errorCode) {
                                if (chatCallback != null) {
                                    chatCallback.onError(errorCode);
                                }
                            }
                        });
    }

    public void getNotificationStatus(
            ConversationType conversationType,
            String targetId,
            final ChatCallback<ConversationNotificationStatus> callback) {
        if (!initialized) {
            Logger2.e(logTag, "getConversationNotificationStatus failed by not inited");
            if (callback != null) {
                callback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        // pushNotification goes through this method. There any error, the not-initialized one
        // included, leads to showing the notification.
        RongIMClient.getInstance()
                .getConversationNotificationStatus(
                        conversationType,
                        targetId,
                        new ResultCallback<ConversationNotificationStatus>() {
                            @Override
                            public void onSuccess(ConversationNotificationStatus status) {
                                if (callback != null) {
                                    callback.onSuccess(status);
                                }
                            }

                            @Override
                            public void onError(ErrorCode errorCode) {
                                if (callback != null) {
                                    callback.onError(errorCode);
                                }
                            }
                        });
    }

    public void setNotificationStatus(
            ConversationType conversationType,
            String targetId,
            ConversationNotificationStatus status,
            final ChatCallback<ConversationNotificationStatus> callback) {
        if (!initialized) {
            Logger2.e(logTag, "setConversationNotificationStatus failed by not inited");
            if (callback != null) {
                callback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        // The callback gets the status the SDK reports back, not the status argument that was
        // passed in.
        RongIMClient.getInstance()
                .setConversationNotificationStatus(
                        conversationType,
                        targetId,
                        status,
                        new ResultCallback<ConversationNotificationStatus>() {
                            @Override
                            public void onSuccess(ConversationNotificationStatus status) {
                                if (callback != null) {
                                    callback.onSuccess(status);
                                }
                            }

                            @Override
                            public void onError(ErrorCode errorCode) {
                                if (callback != null) {
                                    callback.onError(errorCode);
                                }
                            }
                        });
    }

    // 判断是否在当前用户的黑名单中
    public void isInBlackList(String targetId, final ChatCallback<Boolean> chatCallback) {
        if (!initialized) {
            Logger2.e(logTag, "isInBlackList failed by not inited");
            if (chatCallback != null) {
                chatCallback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        // Turns the SDK status into a boolean. Only IN_BLACK_LIST gives true, and any other value,
        // null included, gives false.
        RongIMClient.getInstance()
                .getBlacklistStatus(
                        targetId,
                        new ResultCallback<BlacklistStatus>() {
                            @Override
                            public void onSuccess(BlacklistStatus blacklistStatus) {
                                if (chatCallback != null) {
                                    chatCallback.onSuccess(
                                            blacklistStatus
                                                    == BlacklistStatus.IN_BLACK_LIST);
                                }
                            }

                            @Override
                            public void onError(ErrorCode errorCode) {
                                if (chatCallback != null) {
                                    chatCallback.onError(errorCode);
                                }
                            }
                        });
    }

    /**
     * Fire and forget: there is no callback, and both SDK outcomes are ignored. Before init it
     * only logs.
     */
    public void saveDraft(final ConversationType type, final String id, String draft) {
        if (!initialized) {
            Logger2.e(logTag, "saveTextMessageDraft failed by not inited");
            return;
        }
        RongIMClient.getInstance()
                .saveTextMessageDraft(
                        type,
                        id,
                        draft,
                        new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {}

                            @Override
                            public void onError(ErrorCode e) {}
                        });
    }

    public void getDraft(
            ConversationType type,
            final String targetId,
            final ChatCallback<String> chatCallback) {
        if (!initialized) {
            Logger2.e(logTag, "getTextMessageDraft failed by not inited");
            if (chatCallback != null) {
                chatCallback.onError(ErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            }
            return;
        }
        // Passes the SDK's draft string to chatCallback as it is.
        RongIMClient.getInstance()
                .getTextMessageDraft(
                        type,
                        targetId,
                        new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String draft) {
                                if (chatCallback != null) {
                                    chatCallback.onSuccess(draft);
                                }
                            }

                            @Override
                            public void onError(ErrorCode e) {
                                if (chatCallback != null) {
                                    chatCallback.onError(e);
                                }
                            }
                        });
    }

    /**
     * Before init it returns DISCONNECTED, whatever is cached. After that it returns the cached
     * value and asks the SDK only while nothing is cached. Later values come only from onChanged.
     */
    public ConnectionStatus getConnectionStatus() {
        if (!initialized) {
            return ConnectionStatus.DISCONNECTED;
        }
        if (connectionStatus == null) {
            connectionStatus = RongIMClient.getInstance().getCurrentConnectionStatus();
        }
        return connectionStatus;
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        // The cache is updated before anything is posted, so listeners that call isOnline or
        // getConnectionStatus see the new status.
        this.connectionStatus = connectionStatus;

        final int statusCode;

        // Each listed status maps to a fixed integer code, and any status not listed gets 153.
        // Only CONNECTED calls RongErrorLogger.onConnected, while every status reaches
        // onStatusChanged and the ConnectStateEvent below. reConnect's onFinish also calls this
        // method directly.
        switch (connectionStatus) {
            case CONNECTED:
                Logger2.debug(logTag, "Rong Connected!!!");
                statusCode = 1;
                RongErrorLogger.onConnected();
                break;
            case CONNECTING:
                statusCode = 152;
                Logger2.debug(logTag, "Rong Connecting!!!");
                break;
            case NETWORK_UNAVAILABLE:
                statusCode = 5;
                Logger2.debug(logTag, "Rong Network_unavailable!!!");
                break;
            case DISCONNECTED:
                statusCode = 151;
                Logger2.debug(logTag, "Rong Disconnected!!!");
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                statusCode = 3;
                Logger2.debug(logTag, "Rong Kicked_offline_by_other_client!!!");
                break;
            case TOKEN_INCORRECT:
                statusCode = 6;
                Logger2.debug(logTag, "Rong Token_incorrect!!!");
                break;
            case SERVER_INVALID:
                statusCode = 7;
                Logger2.debug(logTag, "Rong Server_invalid!!!");
                break;
            default:
                statusCode = 153;
                Logger2.debug(logTag, "Rong Unknown Error!!!");
                break;
        }
        RongErrorLogger.onStatusChanged(connectionStatus);
        RxBus.getInstance().postSticky(new ConnectStateEvent(statusCode));
    }

    public String getCurrentUserId2() {
        if (!initialized) {
            Logger2.debug(logTag, "setChatActive failed by not inited");
            return "";
        }
        // Before init it returns the empty string and logs; otherwise it returns the SDK's current
        // user id.
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /**
     * A disposed CompositeDisposable disposes anything later added to it. So this creates a new
     * container whenever disposeDisposables has set the field to null. A null disposable is
     * ignored.
     */
    private void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    private void disposeDisposables() {
        if (disposables != null && !disposables.isDisposed()) {
            // Setting the field to null after dispose lets the next init's subscriptions land in a
            // fresh container instead of being disposed at once.
            disposables.dispose();
            disposables = null;
        }
    }

    public void setActive(boolean active) {
        if (!initialized) {
            Logger2.debug(logTag, "setChatActive failed by not inited");
            return;
        }
        Logger2.debug(logTag, "setActive " + active);
        // Both timers are removed first, so only the one for the latest state stays pending.
        ThreadUtils.removeCallbacks(reconnectRunnable);
        ThreadUtils.removeCallbacks(disconnectRunnable);
        if (active) {
            // Schedules the next check after 10 * 60 * 1000, which is 600,000. It then connects at
            // once unless the status is CONNECTED, so CONNECTING also leads to connectAndReport,
            // and with it another chatUseRong report.
            ThreadUtils.postDelayed(reconnectRunnable, 10 * 60 * 1000);
            if (this.getConnectionStatus() != ConnectionStatus.CONNECTED) {
                connectAndReport();
            }
        } else {
            // Example: going to the background posts disconnect after 30 * 1000. Coming back
            // before it runs removes it through the calls above, so the connection is kept.
            ThreadUtils.postDelayed(disconnectRunnable, 30 * 1000);
        }
    }

    public void prefetchChatUser(String userId) {
        // Needs no init. The cache is checked with the raw id, but the fetch uses the id after
        // normalizeEaseUserId. The subscriber ignores both result and errors, so any effect comes
        // from fetchUser itself.
        if (ChatInfoCache.Companion.getInstance().getCachedUser(userId) == null) {
            ChatInfoCache.Companion.getInstance()
                    .fetchUser(ChatIdUtils.normalizeEaseUserId(userId))
                    .subscribe(
                            new ApiSubscriber<ChatUserBean>() {
                                @Override
                                public void showError(int error, String message) {}

                                @Override
                                public void onData(ChatUserBean result) {
                                    onSuccess(result);
                                }

                                public void onSuccess(ChatUserBean result) {}

                                @Override
                                public void onNetworkError() {}

                                @Override
                                public void onFinish() {}
                            });
        }
    }
}
