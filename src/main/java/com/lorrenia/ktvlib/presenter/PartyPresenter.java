/*
 * Runs the presenter of a karaoke party room. It turns gateway and system messages into chat
 * entries, gift and danmu animations, queue updates and singing-state changes, and it drives the
 * sing flow: song download, joining the queue, stream creation and publishing or playback. Gateway
 * events arrive through handleMessage2 and handleBackgroundMessage, keyed by numeric codes, and
 * RxBus events are subscribed in subscribeEvents. Almost all state is shared through the
 * KtvRoomState held in roomData, while stream state is spread over streamCreator,
 * pendingStreamInfo, createStreamState and streamController. onStart must run before anything else
 * is wired up, and onStop tears down timers, receivers, the worker thread and every tracked
 * subscription.
 */
package com.lorrenia.ktvlib.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.api.ErrorReporter;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.RandomUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.ext.UriExtKt;
import com.lorrenia.framework.utils.date.TimeFormatter;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean;
import com.lorrenia.ktvlib.binder.MessageBinding;
import com.lorrenia.ktvlib.contract.PartyContract;
import com.lorrenia.ktvlib.controller.PartyFloatWindow;
import com.lorrenia.ktvlib.controller.RecordingPreparer;
import com.lorrenia.ktvlib.controller.StreamController;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.data.PartyRoomStats;
import com.lorrenia.ktvlib.event.CommentOperation;
import com.lorrenia.ktvlib.event.EmptyEventOne;
import com.lorrenia.ktvlib.event.KickOutSingerEvent;
import com.lorrenia.ktvlib.event.LongValue;
import com.lorrenia.ktvlib.event.MemberRoleChangedEvent;
import com.lorrenia.ktvlib.event.OwnerRoleChangedEvent;
import com.lorrenia.ktvlib.event.QueueResult;
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent;
import com.lorrenia.ktvlib.event.SingCommandNotifyEvent;
import com.lorrenia.ktvlib.event.SingerUpdateEvent;
import com.lorrenia.ktvlib.helper.GiftChallengeHelper;
import com.lorrenia.ktvlib.helper.MessageTextFormatter;
import com.lorrenia.ktvlib.helper.PartyStatusUtils;
import com.lorrenia.ktvlib.helper.StreamInfoUtils;
import com.lorrenia.ktvlib.helper.StreamInfoUtils.KaxInfo;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.network.RequestException;
import com.lorrenia.ktvlib.network.ResponseObserver;
import com.lorrenia.ktvlib.settings.PartyLogListener;
import com.lorrenia.ktvlib.settings.PartyLogReporter;
import com.lorrenia.ktvlib.settings.ProcessTimeRecorder;
import com.lorrenia.ktvlib.settings.RecordingLogTracker;
import com.lorrenia.ktvlib.settings.RoomLogState;
import com.lorrenia.ktvlib.stream.RoomTypeInfo;
import com.lorrenia.ktvlib.stream.StreamEventListener;
import com.lorrenia.ktvlib.stream.BaseStreamController;
import com.lorrenia.ktvlib.stream.sdk.StreamCreator;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.model.GiftBoxInfo;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.model.RechargeDialogConfig;
import com.lorrenia.live.model.response.GetRechargeConfigResponse;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.live.network.HttpClient;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.quasato.general.bean.UserCutSingBean;
import com.lorrenia.quasato.general.bean.UserHorseBean;
import com.lorrenia.quasato.general.bean.UserInfoExtraBean;
import com.lorrenia.quasato.general.event.IntHolder;
import com.lorrenia.quasato.general.event.LongListHolder;
import com.lorrenia.quasato.general.recorder.effect.DataFiles;
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.ktv.bean.GiftChallengeConfigBean;
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.ktv.bean.KtvFamilyRoomPrivilegeMsg;
import com.lorrenia.quasato.ktv.bean.MessageChorusFinishSingBean;
import com.lorrenia.quasato.ktv.bean.MessageChorusUpQueueBean;
import com.lorrenia.quasato.ktv.bean.MessageDownQueueBean;
import com.lorrenia.quasato.ktv.bean.MessageFinishSingBean;
import com.lorrenia.quasato.ktv.bean.MessageGiveUpBean;
import com.lorrenia.quasato.ktv.bean.MessageSoloUpQueueBean;
import com.lorrenia.quasato.ktv.bean.MessageStartSingBean;
import com.lorrenia.quasato.ktv.bean.MessageUpQueueBean;
import com.lorrenia.quasato.ktv.bean.PartyRoomAnnouncement;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomExpBean;
import com.lorrenia.quasato.ktv.bean.RoomRelationBean;
import com.lorrenia.quasato.ktv.bean.StreamInfoBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.online.bean.BaseResponseBean;
import com.lorrenia.quasato.online.bean.GiftBroadcast;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.online.bean.MessageAnnouncementBean;
import com.lorrenia.quasato.online.bean.MessageBaseBean;
import com.lorrenia.quasato.online.bean.MessageCommentBean;
import com.lorrenia.quasato.online.bean.MessageGiftBean;
import com.lorrenia.quasato.online.bean.MessageJoinBean;
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean;
import com.lorrenia.quasato.online.bean.RoomSystemDanmuBean;
import com.lorrenia.quasato.online.bean.RoomTaskCommMessageBean;
import com.lorrenia.quasato.online.bean.RoomTaskProccesorBean;
import com.lorrenia.quasato.online.bean.RpEnvelopConfigResponse;
import com.lorrenia.quasato.online.bean.TaskEnergyReward;
import com.lorrenia.quasato.online.network.OnlineApiClient;
import com.lorrenia.quasato.online.partyrank.ChorusState;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeInfo;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeItem;
import com.lorrenia.quasato.online.smgateway.bean.QueueExtra;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;
import com.lorrenia.quasato.online.smgateway.bean.Singer;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.SystemCommand;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomBarrage;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomProp;
import com.lorrenia.quasato.online.smgateway.bean.response.GetQueueRes;
import com.lorrenia.quasato.online.smgateway.bean.response.GetSingerStarlightRes;
import com.lorrenia.quasato.online.smgateway.bean.response.GetSingerStreamInfoRes;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinQueueRes;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;
import com.lorrenia.quasato.online.smgateway.bean.response.UpdateSingerStatusRes;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.request.SMGatewayRequester;
import com.lorrenia.quasato.online.party.OnlineUtils;
import com.lorrenia.quasato.online.view.anim.danmu.DanMuAnimator;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.LoginEvent;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.utils.FileDeleter;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Handler.Callback serves the worker thread's retry messages (what 1 and 2).
 * StreamsCreatedCallback receives stream info from StreamCreator. StreamListener gets
 * play-duration and session callbacks from the stream layer.
 */
public class PartyPresenter implements Handler.Callback, LogSource, PartyContract.Presenter, MultiVoiceHost,
        StreamCreator.StreamsCreatedCallback, BaseStreamController.StreamListener {
    private static final String TAG = "PartyPresenter";

    /**
     * Armed only by a singer-init command (notify type 5) that arrives while this user is singing.
     * It fires after retryDelayMs and ends singing with an error. A finish-sing command (type 3)
     * or onStop disposes it.
     */
    private Disposable singerInitTimeout;
    /**
     * Holds the latest OwnerRoleChangedEvent for this user only. While it is set,
     * onUsersRoleChange skips this user's next role update and clears the field, so one gateway
     * update is consumed per event.
     */
    private OwnerRoleChangedEvent myRoomUserEvent;
    private PhoneStateReceiver phoneStateReceiver;
    private boolean receiverRegistered;
    /**
     * Counts socket error -3 while singing. onSocketError ends the song on the third one.
     * resetNetworkErrors and gateway code 700013 (only while singing) put it back to zero.
     */
    private int networkErrorCount;
    private RecordingPreparer songDownloader; // 下载歌曲管理
    /**
     * Timer and task back the queue-removal check that removeSinger starts on success. At most one
     * timer exists at a time, and stopQueueTimer cancels and nulls both.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set by startQueueTimer. The timer task does nothing until 10 seconds have passed since this
     * mark.
     */
    private long lastQueueActivityMs;
    /**
     * The worker thread runs handleMessage for the delayed retry messages. onStop quits it and
     * nulls the handler, so retry callbacks that arrive later find no handler and schedule
     * nothing.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Keeps createStreamAndConnect from running twice for the same INIT state of this user's own
     * turn. startStream, restartStream, finishSing and giveUpSing clear it.
     */
    private boolean singerInitSent;
    /**
     * Set to true only after the server accepts a SINGING status or a chorus restart begins.
     * Phone-state handling, socket-error counting and releaseResources all check it.
     */
    private boolean singing; // 唱歌状态
    private long targetUid;
    private StreamController streamController; // 房间流状态管理
    /**
     * A single observer reused for many getQueue calls (give-up, rank and join updates,
     * modifyQueue, refreshQueue). It is created in subscribeEvents, so it stays null when onStart
     * returns early while offline. refreshQueue checks for that.
     */
    private ResponseObserver<GetQueueRes> queueCallback; // 房间队列数据回调
    /**
     * Stream configuration parsed by switchStream from the room's first stream entry for the
     * current stream type.
     */
    private StreamInfoUtils.KaxInfoBase streamInfo;
    private StreamCreator streamCreator; // 创建流管理
    /**
     * KaxInfo handed over by StreamCreator and waiting to be used. onSingStart, showCountdown and
     * onStreamCreated state 5 use it. createStream and a successful chorus status update clear it.
     */
    private KaxInfo pendingStreamInfo;
    /**
     * The 30-second guard armed while a StreamCreator is working. Every path that releases the
     * creator disposes it, so a late timeout cannot fire for a replaced creator.
     */
    private Disposable streamTimeoutTask;
    /**
     * Set to -3 once repeated socket errors end a song. onSingError then shows the
     * unstable-network tip instead of the generic stop reason.
     */
    private int lastErrorCode;
    /**
     * True means the queue on screen may be stale. refreshQueueIfNeeded sets it when the head
     * pager is busy. refreshQueue reloads and clears it, and every queue fetch also clears it on
     * finish.
     */
    private boolean queueDirty = true;
    private boolean started = false; // 房间状态
    private final Context appContext;
    private boolean joinedRoom = false;
    /**
     * streamType is normalized by switchStream to 2 or 1: any type other than 2 becomes 1.
     * currentStreamType keeps the raw server value, is sent back in status updates, and is -1
     * until the first switch.
     */
    private int streamType = -1;
    private int currentStreamType = -1;
    /**
     * Passed to startStreamFor so playback started while backgrounded begins in background mode.
     * onResume and onPause flip it.
     */
    private boolean inForeground = true;
    /**
     * Delay, in milliseconds, before singerInitTimeout ends the song.
     */
    private long retryDelayMs = 1000L;
    /**
     * Makes sure the history of collected messages is shown only once, on the first full join
     * result.
     */
    private boolean historyShown = false;
    /**
     * Set when a phone-state broadcast stops playback of an active singer. An IntHolder event with
     * value 1 consumes it and reloads the singer status.
     */
    private boolean resumeOnCall = false;
    /**
     * Picks what onStreamCreated does when stream info arrives. startDownload sets 1.
     * startStreamAfterDownload sets 2, or 3 when info is already present. createStreamAndConnect
     * from fetchQueueWithRetry sets 4. onSingStart and showCountdown set 5. onStreamCreated acts
     * only on 2 (askMicro), 4 (start stream) and 5 (start stream and publish). In the other states
     * it just stores the info.
     */
    private int createStreamState = 0;
    /**
     * Chat message list, newest first. appendMessage trims it once it grows past 1000 entries.
     */
    protected ChorusState messages = new ChorusState();
    private final PartyContract.View view;
    private KtvRoomState roomData; // 房间数据集合
    /**
     * Subtracted from the player's position in getPlayPosition, which gives the lyric time stamped
     * into the singer record.
     */
    private long startTimeMs; // 开始时间
    private PartyLogListener listener; // 日志上报
    /**
     * Tracks request and scheduling subscriptions. releaseResources clears it on stop. clear()
     * leaves a CompositeDisposable usable, so a later onStart can add to it again.
     */
    private CompositeDisposable disposables;
    /**
     * Empty string when no user is logged in, and replaced on each login event. Most ownership
     * checks compare it, ignoring case, with String.valueOf of a numeric uid.
     */
    private String myUserId;

    /**
     * The log listener is the room state's room user, cast to PartyLogListener. A room user of
     * another type makes the cast throw ClassCastException here. The message list is cleared so a
     * presenter never shows another room's chat.
     */
    public PartyPresenter(PartyContract.View view, KtvRoomState data, long startTimeMs) {
        this.appContext = App.INSTANCE;
        this.view = view;

        this.roomData = data;
        this.startTimeMs = startTimeMs;

        this.listener = (PartyLogListener) data.getRoomUser();
        if (listener != null) {
            listener.reportStart(this);
        }

        messages.clear();
        disposables = new CompositeDisposable();
        myUserId = UserManager.INSTANCE.getUserId() != null ? UserManager.INSTANCE.getUserId() : "";
    }

    /**
     * Does nothing if already started. The worker thread is created before the network check, so
     * the retry handler exists even offline. Offline, it shows a toast and returns without
     * subscribing or loading the room, while started stays true, so a later onStart does nothing
     * until onStop resets it.
     */
    @Override
    public void onStart() {
        if (started) {
            return;
        }

        started = true;
        workerThread = new HandlerThread("KTV Party Worker Handler");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), this);
        if (!NetworkUtils.isConnected(appContext)) {
            if (listener != null) {
                listener.reportStatus("network_error");
            }

            ToastUtilsKt.showToast(appContext.getString(R.string.network_error));
            return;
        }
        subscribeEvents();
        initRoom();
    }

    /**
     * Both enter flags are turned off before the request, so a failed or missing response leaves
     * them off. Only a successful response copies gift_enter and room_enter and passes the config
     * to the view. The constant 2 is passed through as is.
     */
    private void loadRpEnvelopeConfig(String roomId) {
        LiveGiftCache.giftEnterEnabled = false;
        LiveGiftCache.roomEnterEnabled = false;
        OnlineApiClient.INSTANCE.getRpEnvelopConfig(roomId, 2, new ApiSubscriber<RpEnvelopConfigResponse>() {
            @Override
            public void onSuccess(RpEnvelopConfigResponse response) {
                roomData.setRpEnvelopConfig(response);
                LiveGiftCache.giftEnterEnabled = response.gift_enter;
                LiveGiftCache.roomEnterEnabled = response.room_enter;
                view.onRedEnvelopeConfig(response);
            }

            @Override
            public void showError(int code, String message) {

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Subscriptions without observeOn run on whatever thread posts the event. The others are moved
     * to the main thread because they touch the view.
     */
    private void subscribeEvents() {
        disposables.add(
                RxBus.getInstance().toObservable(MemberRoleChangedEvent.class).subscribe(this::onUserListEvent));

        disposables.add(
                RxBus.getInstance().toObservable(OwnerRoleChangedEvent.class).subscribe(this::onMyRoleEvent));

        disposables.add(
                RxBus.getInstance().toObservable(LongListHolder.class).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onViewRefreshEvent));

        disposables.add(RxBus.getInstance().toObservable(CommentOperation.class)
                .subscribe(this::onCommentEvent));

        disposables.add(RxBus.getInstance().toObservable(SingerUpdateEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onSingCommandEvent));

        disposables.add(RxBus.getInstance().toObservable(EmptyEventOne.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onChorusApplyReady));

        disposables.add(RxBus.getInstance().toObservable(LongValue.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onChorusApplyRemoved));

        disposables.add(RxBus.getInstance().toObservable(IntHolder.class).subscribe(this::onIntEvent));
        //初始化queueCallback
        queueCallback = new ResponseObserver<GetQueueRes>() {

            // The shared queue observer. onFinish clears queueDirty and reports success. onSuccess
            // replaces the queue, clears the current queue item and then scans for this user's
            // entry again, so a user who left the queue ends with no current item.
            @Override
            public void onFinish() {
                queueDirty = false;
                if (listener != null) {
                    listener.reportStatus("success");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (listener != null) {
                    listener.reportJoinError(throwable.getMessage());
                    listener.reportException(throwable);
                }
            }

            @Override
            public void onSuccess(GetQueueRes result) {
                if (result == null) {
                    return;
                }
                roomData.setQueue(result);
                roomData.setCurrentQueueItem(null);
                GiftChallengeItem giftChallengeItem = null;
                if (result.singer != null) {
                    giftChallengeItem = result.singer.giftChallengeItem;
                }
                // The gift challenge comes from the singer record. When there is no singer, null
                // is stored, which clears any earlier challenge.
                roomData.setChallenge(giftChallengeItem);
                if (result != null && result.queueItems != null) {
                    for (QueueItem item : result.queueItems) {
                        if (UserManager.INSTANCE.isCurrentUser(String.valueOf(item.uid))) {
                            roomData.setCurrentQueueItem(item);
                            break;
                        }
                    }
                }

                view.showSingerQueue(roomData.getSinger(), roomData.getQueueItems());
                view.refreshSingButton();
                // getQueueRes stamps the singer's current play position before the result is
                // posted, so subscribers get a fresh lyric time.
                RxBus.getInstance().post(new QueueResult(getQueueRes()));

            }
        };

        disposables.add(UserManager.INSTANCE.getLoginEvents().subscribe(this::onLoginEvent));

        // Registered last, so the presenter only reacts to phone-state changes once the room
        // subscriptions exist.
        registerPhoneStateReceiver();
    }

    private void onUserListEvent(MemberRoleChangedEvent event) throws Exception {
        updateUserRoles(event.getUserBean());
    }

    private void onMyRoleEvent(OwnerRoleChangedEvent event) throws Exception {
        RoomBean.RoomUserModel courUser = event.getUserBean();
        // Events about other users are ignored. Only this user's own event is kept for
        // onUsersRoleChange to use.
        if (myUserId.equalsIgnoreCase(courUser.userID)) {
            myRoomUserEvent = event;
        }
    }

    private void onViewRefreshEvent(LongListHolder holder) throws Exception {
        view.refreshOnlineUsers();
    }

    /**
     * Only INSERT operations are handled. The user's current roles are copied into a new list on
     * the comment's user bean, so the chat line shows the sender's badges at the time it was sent.
     */
    private void onCommentEvent(CommentOperation event) throws Exception {
        if (event == null) {
            return;
        }
        MessageCommentBean comment = event.getComment();
        switch (event.getOperation()) {
            case INSERT:
                if (comment != null) {
                    if (comment.userBean != null) {
                        List<Integer> roles = new ArrayList<>();
                        if (getRoomRelation().getRoles() != null) {
                            roles.addAll(getRoomRelation().getRoles());
                        }
                        comment.userBean.roles = roles;
                    }
                    sendComment(comment);
                    if (comment.isDanMu) {
                        String uid = comment.userBean != null ? ("" + comment.userBean.uid) : "0";
                        // This runs after sendComment already took the same bean, and it rewrites
                        // comment.message in place before the danmu plays. A missing user bean
                        // gives uid "0" for the owner check.
                        comment.message = MessageTextFormatter.format(comment.message, null).toString();
                        view.playDanMuAnim(1, comment.userBean, comment.message, roomData.isOwner(uid), null, null, null, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onSingCommandEvent(SingerUpdateEvent event) throws Exception {
        // SINGING acts only when a singer exists and this user started that turn. GIVEUP always
        // gives up and refreshes the singer view, whoever the singer is.
        if (event.getStatus() == Singer.SingCommand.SINGING && roomData.getSinger() != null && roomData.getSinger().isMeStartSinger()) {
            changeSingerStatus(event.getTime());
        } else if (event.getStatus() == Singer.SingCommand.GIVEUP) {
            giveUpSing();
            view.onSingerChanged(roomData.getSinger());
        }
    }

    private void onChorusApplyReady(EmptyEventOne emptyEventOne) throws Exception {
        markChorusReady();
    }

    private void onIntEvent(IntHolder holder) throws Exception {
        // Value 1 resumes after a phone call only when the presenter is started, joined and
        // resumeOnCall was set by the phone receiver. The flag is cleared first, so one event
        // triggers at most one reload.
        if (holder.value == 1 && started && joinedRoom && resumeOnCall) {
            resumeOnCall = false;
            fetchSingerStatusWithRetry(2);
        }
    }

    private void onLoginEvent(LoginEvent e) throws Exception {
        // The new id is used for all later self-checks, and the room relation is reloaded because
        // roles depend on who is logged in.
        myUserId = e.getUserID();
        loadRoomRelation();
    }

    private void registerPhoneStateReceiver() {
        // Registered on the application context with the highest priority. If registering throws,
        // receiverRegistered stays false and unregisterPhoneStateReceiver skips the call.
        try {
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.setPriority(Integer.MAX_VALUE);
            appContext.registerReceiver(phoneStateReceiver, filter);
            receiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterPhoneStateReceiver() {
        if (receiverRegistered) {
            // 注销广播
            try {
                appContext.unregisterReceiver(phoneStateReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onStreamsCreated(final StreamCreator creator, final KaxInfo info) {
        // The creator may call back on another thread. Handling moves to the main thread so the
        // stream fields are only changed there.
        AndroidSchedulers.mainThread().scheduleDirect(() -> onStreamCreated(creator, info));
    }

    private void onStreamCreated(final StreamCreator creator, final KaxInfo info) {
        // A callback from a creator that has since been released or replaced is dropped. For
        // example, when createStream runs twice, the first creator's result arrives with creator
        // != streamCreator and is ignored.
        if (creator != streamCreator) {
            return;
        }

        streamCreator = null;
        pendingStreamInfo = info;

        if (streamTimeoutTask != null) {
            streamTimeoutTask.dispose();
            streamTimeoutTask = null;
        }

        // State 2 means the song download finished first, so the queue join can go ahead. State 4
        // only starts publishing. State 5 also sends the SINGING status with the new URLs.
        if (createStreamState == 2) {
            askMicro();
        } else if (createStreamState == 4) {
            startStream(getRoomId(), pendingStreamInfo.audioPublish);
        } else if (createStreamState == 5) {
            startStream(getRoomId(), pendingStreamInfo.audioPublish);
            Singer singer = roomData.getSinger();
            if (singer != null && myUserId.equalsIgnoreCase(String.valueOf(singer.uid))) {
                // sing_way 0 publishes a solo stream. Any other value publishes a chorus stream
                // with the partner uid from queueExtra.
                if (singer.sing_way == 0) {//单人
                    startSoloStream(pendingStreamInfo.audioPublish, pendingStreamInfo.audioPlay);
                } else {
                    startChorusStream(singer.queueExtra.chorus_uid, pendingStreamInfo.audioPublish, pendingStreamInfo.audioPlay,
                            pendingStreamInfo.pushPublish, pendingStreamInfo.pushPlay);
                }
            } else {
                Log.w(TAG, "CreateStream onSuccess but singer is null or uid different");
            }

            // Used up only in state 5. In states 2 and 4 the info is kept for onSingStart or
            // showCountdown to publish later.
            pendingStreamInfo = null;
        }
    }

    private void createStream(boolean refresh) {
        // Always drops earlier stream info, the timeout and the creator first, so at most one
        // creator is working. Only stream type 2 starts a new one. For other types the call just
        // clears state.
        String sessionId = "";
        pendingStreamInfo = null;
        if (streamTimeoutTask != null) {
            streamTimeoutTask.dispose();
            streamTimeoutTask = null;
        }

        if (streamCreator != null) {
            streamCreator.release();
            streamCreator = null;
        }

        if (streamType == 2) {
            String region = "";
            // Region and session come from the room's first stream entry and its index. A missing
            // room or empty stream list throws inside the try and leaves the defaults (empty
            // session id and region).
            try {
                StreamInfoBean streamInfoBean = getRoom().streams.get(0);
                if (!TextUtils.isEmpty(streamInfoBean.region)) {
                    region = streamInfoBean.region;
                } else {
                    // A stream entry with an empty region falls back to the fixed default "IN".
                    region = "IN";
                }

                sessionId = String.valueOf(getRoom().index);
            } catch (Exception e) {
            }
            streamCreator = new StreamCreator(this, sessionId, region, refresh);
            streamCreator.createStreams();
            Log.i(TAG, "kax createStream, sessionid:" + sessionId + ", region:" + region + ", chorus:" + refresh);
        }
    }

    private void initRoom() {
        // The room relation is loaded first. The page-open report is scheduled 10 seconds later.
        loadRoomRelation();
        scheduleRoomRefresh();
    }

    private void onStreamInfo(GetSingerStreamInfoRes result) {
        // The media play start time is recorded even when the result is null. Only stream type 2
        // carries playable info here.
        PartyRoomStats.mediaPlayStartTime = SystemClock.elapsedRealtime();
        if (result == null) {
            return;
        }

        String streamInfo = result.streamInfo;
        int streamType = result.streamType;
        switchStream(streamType);

        if (streamType == 2) {
            StreamInfoBean infoBean = new StreamInfoBean();
            infoBean.type = "kaxroom";
            infoBean.info = streamInfo;
            KaxInfo info = (KaxInfo) StreamInfoUtils.parseStreamInfo(infoBean, streamType);
            if (streamController != null) {
                // pushPlay wins over audioPlay. With neither present, playback stops rather than
                // keep an old stream.
                if (!TextUtils.isEmpty(info.pushPlay)) {
                    streamController.startStreamFor(true, inForeground, info.pushPlay);
                } else if (!TextUtils.isEmpty(info.audioPlay)) {
                    streamController.startStreamFor(true, inForeground, info.audioPlay);
                } else {
                    streamController.stop();
                }
            }
        }
    }

    // stop playing stream
    private void releaseStreamController() {
        // Only acts when a controller exists. A play duration of -1 is reported and the listener
        // is released.
        if (streamController != null) {
            streamController.stop();
            if (listener != null) {
                listener.reportPlayDuration(-1L);
                listener.release();
            }
        }
    }

    private void onUsersEnter(List<UserInfo> users) {
        if (AppConfig.INSTANCE.isDebugMode()) {
            Logger2.d(TAG, "onUsersEnter: " + users);
            AppLogger.debug(TAG, " onUsersEnter: " + users);
        }

        // Each entering user is handled on the computation thread, so join messages for a large
        // batch don't block the caller.
        disposables.add(Flowable.fromIterable(users).observeOn(Schedulers.computation()).subscribe(this::onUserJoin));
    }

    private void onUserJoin(UserInfo event) throws Exception {
        // The user's own entry is not announced.
        if (!myUserId.equalsIgnoreCase(String.valueOf(event.uid))) {
            MessageJoinBean m = new MessageJoinBean();
            m.userBean = event;
            sendJoinMessage(m);
        }
    }

    private void onUsersRoleChange(List<UserInfo> users) {
        if (AppConfig.INSTANCE.isDebugMode()) {
            AppLogger.debug(TAG, " onUsersRoleChange: " + users);
        }
        if (users != null) {
            for (UserInfo user : users) {
                // When a pending OwnerRoleChangedEvent exists for this user, exactly one gateway
                // role update for them is skipped and the pending event is cleared. Updates for
                // other users always go through.
                if (myUserId.equals("" + user.uid) && myRoomUserEvent != null) {
                    myRoomUserEvent = null;
                    continue;
                }

                onUserRoleUpdated(user);
            }
        }
    }

    private void onUsersUpdateComplete(List<UserInfo> users) {
        if (AppConfig.INSTANCE.isDebugMode()) {
            AppLogger.debug(TAG, " onUsersUpdateComplete: " + users);
        }
        // The queue and singer are fetched only if no queue has been loaded yet. The end time is
        // recorded once, on the first completed update.
        if (roomData.getQueue() == null) {
            fetchSingerStatusWithRetry(2);
        }
        if (getRoomStats().endTime == 0L) {
            getRoomStats().endTime = SystemClock.elapsedRealtime();
        }
    }

    private void onRoomProp(IncrSyncRoomProp m) {
        // Props sent by this user are not shown again. A prop missing its sender, play model or
        // receiver is dropped.
        if (myUserId.equalsIgnoreCase(String.valueOf(m.getFromUid()))) {
            return;
        }

        UserInfo from = m.getFromUserInfo();
        GiftPlayModel play = m.getPlayGift();
        UserInfo to = m.getToUserInfo();
        if (from == null || play == null || to == null) {
            return;
        }
        from.profile_image = UserInfo.getUserProfileImageLocal(from, true);
        play.toUser = UserInfo.parseFromUserInfo(to);
        // An empty receiver name is filled with the room creator's name when the receiver is the
        // creator.
        if (TextUtils.isEmpty(play.toUser.stageName) && ("" + getRoom().creatorId).equals(play.toUser.userID)) {
            play.toUser.stageName = getRoom().creatorName;
        }
        to.profile_image = UserInfo.getUserProfileImageLocal(to, true);
        onGiftSent(from, to, play.count, play);
        view.playGift(play, from, to);
        // Passing false makes increaseRoomExp take the server's experience total instead of adding
        // locally.
        increaseRoomExp(play, false);
    }

    /**
     * handleBackgroundMessage calls this with isLocal true and handleMessage2 with false for the
     * same code 700203. The local pass builds the chat line and animation, and the other pass
     * updates room heat and the receiver's seat score. Gifts sent by this user are skipped in
     * both.
     */
    private void onRoomGift(IncrSyncRoomGift m, boolean isLocal) {
        if (myUserId.equalsIgnoreCase(String.valueOf(m.fromUser.uid))) {
            return;
        }

        if (isLocal) {
            m.fromUser.profile_image = UserInfo.getUserProfileImageLocal(m.fromUser, true);
            m.playGift.toUser = UserInfo.parseFromUserInfo(m.toUser);
            if (TextUtils.isEmpty(m.playGift.toUser.stageName) && ("" + getRoom().creatorId).equals(m.playGift.toUser.userID)) {
                m.playGift.toUser.stageName = getRoom().creatorName;
            }
            m.toUser.profile_image = UserInfo.getUserProfileImageLocal(m.toUser, true);
            onGiftSent(m.fromUser, m.toUser, m.playGift.count, m.playGift);
            view.playGift(m.playGift, m.fromUser, m.toUser);

        } else {
            onGiftExpGain(m.playGift.count, m.playGift);
            // The first argument gets count × starlight. For example, 3 gifts worth 10 starlight
            // give 30.
            onSeatUpdate(m.playGift.count * m.playGift.gift.starlight, m.toUid, false);
        }
    }

    private void onRoomBarrage(IncrSyncRoomBarrage m) {
        // Only message type 1 with barrage type 0 from other users becomes a danmu.
        if (1 != m.msgType) {
            return;
        }
        if (0 != m.barrageType) {
            return;
        }

        if (myUserId.equalsIgnoreCase(String.valueOf(m.fromUid))) {
            return;
        }
        MessageCommentBean bean = new MessageCommentBean();
        bean.userBean = m.userInfo;
        bean.fromUserName = m.userInfo.nickName;
        bean.message = m.msg;
        bean.userBean.profile_image = UserInfo.getUserProfileImageLocal(bean.userBean, true);
        //解析泡泡id信息
        if (bean.userBean != null && m.decoInfo != null) {
            // Deco type 0 sets the chat bubble id and type 1 the barrage style id. Other types
            // leave both unchanged.
            if (m.decoInfo.decoType == 0) {
                bean.userBean.extraBean.bubbleInfoId = String.valueOf(m.decoInfo.decoId);
            } else if (m.decoInfo.decoType == 1) {
                bean.userBean.extraBean.barrageInfoId = String.valueOf(m.decoInfo.decoId);
            }
        }
        bean.isDanMu = true;
        bean.message = MessageTextFormatter.format(bean.message, null).toString();
        view.playDanMuAnim(1, bean.userBean, bean.message, roomData.isOwner("" + bean.userBean.uid), null, null, null, null);
    }

    private void onGuardianAngel(GuardianBean guardianBean) {
        if (roomData == null) {
            return;
        }

        // The guardian is removed from room state before any other check, so even an update with
        // no angels clears the earlier entry.
        roomData.removeGuardian(guardianBean);
        if (guardianBean == null) {
            return;
        }

        GuardianBean.UserBean[] angels = guardianBean.angels;
        if (angels == null || angels.length <= 0) {
            return;
        }

        // Only the first angel is announced. Its avatar is replaced by the local profile-image
        // lookup for its uid.
        GuardianBean.UserBean angel = angels[0];
        UserInfo angelInfo = new UserInfo();
        angelInfo.uid = UriExtKt.toLongOrZero(angel.userID);
        angelInfo.profile_image = angel.avatar;
        angel.avatar = UserInfo.getUserProfileImageLocal(angelInfo, true);
        String showText = ResourceUtils.getString(R.string.party_danmu_guardian_angle, StringUtils.getShortName(angel.stageName));
        boolean isSelf = false;
        if (angel.userID != null && angel.userID.equals(UserManager.INSTANCE.getUserId())) {
            isSelf = true;
        }
        // The special danmu is skipped only when this user is singing and the animator treats type
        // 2 as special. Otherwise it plays.
        if (!roomData.isMeSinging() || !DanMuAnimator.isSpecialType(2)) {
            view.playDanMuAnim(2, null, showText, isSelf, null, null, null, null);
        }
    }

    private void onGiftBroadcast(GiftBroadcast msg) {
        if (msg == null || TextUtils.isEmpty(msg.fromUserName)) {
            return;
        }

        // Broadcasts without a sender name are dropped. While singing, special type 3 is
        // suppressed in the same way as guardian danmu.
        if (!roomData.isMeSinging() || !DanMuAnimator.isSpecialType(3)) {
            view.playDanMuAnim(3, null, "", false, msg, null, null, null);
        }
    }

    private void onTaskEnergyReward(TaskEnergyReward msg) {
        if (msg == null) {
            return;
        }

        // The same suppression rule, for the energy reward danmu type 7.
        if (!roomData.isMeSinging() || !DanMuAnimator.isSpecialType(7)) {
            view.playDanMuAnim(7, null, "", false, null, null, null, msg);
        }
    }

    /**
     * Forwards a seat score to the view. Callers pass a starlight amount as the first argument.
     */
    public void onSeatUpdate(int type, long uid, boolean isAnchor) {
        view.onSingerScore(type, uid, isAnchor);
    }

    private void createStreamAndConnect(boolean refresh, int state) {
        // Only the kax stream type (2) needs a creator. Other types return at once.
        if (streamType != 2) {
            return;
        }

        // When stream info is already waiting, publishing starts right away. Otherwise a new
        // creator runs under a 30-second timeout. If a creator is already working, nothing happens
        // beyond a log line, so a second request never replaces it.
        if (pendingStreamInfo == null) {
            if (streamCreator == null) {
                createStreamState = state;
                createStream(refresh);
                streamTimeoutTask = AndroidSchedulers.mainThread().scheduleDirect(this::onStreamTimeout, 30000L, TimeUnit.MILLISECONDS);
            } else {
                Log.e(TAG, "createStreamAndConnect unexpected routine");
            }
        } else {
            startStream(getRoomId(), pendingStreamInfo.audioPublish);
        }
    }

    private void onStreamTimeout() {
        // Gives up on the creator, tells the server that this singing id ended with reason 3, and
        // shows the error on the page.
        streamTimeoutTask = null;
        if (streamCreator != null) {
            streamCreator.release();
            streamCreator = null;
        }

        reportChorusStatus(roomData.getSingingId(), 3);
        if (listener != null) {
            listener.reportTimeout("103004201");
        }
        view.onSingError("103004201");
    }

    private void fetchQueueWithRetry(final int retrycount) {
        // Pending retry messages (what 1) are removed, so at most one retry chain for the queue
        // runs.
        if (workerHandler != null) {
            workerHandler.removeMessages(1);
        }

        ResponseObserver<GetQueueRes> callback = new ResponseObserver<GetQueueRes>() {
            @Override
            public void onFinish() {
                queueDirty = false;
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof RequestException) {
                    RequestException error = (RequestException) throwable;

                    if (error.retryCount > 0) {
                        if (workerHandler != null) {
                            Message msg = workerHandler.obtainMessage(1, error.retryCount - 1, 0);
                            // The delay is (2 - retryCount) × RandomUtils.randomInt(3, 5) seconds,
                            // and arg1 carries retryCount - 1. For example, an exception with
                            // retryCount 2 retries at once with 1 left. With retryCount 1 it waits
                            // 3 to 5 seconds with 0 left. At 0 the failure is reported. Errors
                            // other than RequestException are ignored.
                            workerHandler.sendMessageDelayed(msg, ((2 - error.retryCount) * (RandomUtils.randomInt(3, 5) * 1000L)));
                        }
                    } else {
                        if (listener != null) {
                            listener.reportJoinError(throwable.getMessage());
                            listener.reportException(throwable);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(GetQueueRes result) {
                if (result == null) {
                    return;
                }

                // With no singer there is no stream to switch to, so only the queue is stored and
                // shown.
                if (result.singer == null) {
                    roomData.setQueue(result);
                    view.showSingerQueue(roomData.getSinger(), roomData.getQueueItems());
                    RxBus.getInstance().post(new QueueResult(getQueueRes()));
                    return;
                }

                // A controller is expected after switchStream. If none exists, the error is logged
                // and singing ends with an error code.
                int defType = switchStream(result.singer.stream_type);
                if (streamController == null) {
                    Map<String, Object> mapInfo = new HashMap<>();
                    mapInfo.put("key_config_stream_controller_error", defType);
                    EventLogger.getInstance().logWithType(getCurrentPageName(), "error", "ktv_party_error_report", getSourceName(), mapInfo);
                    onSingError(true, "103004999", "exception");
                    return;
                }

                // This user's own turn in INIT state is taken up once: stream creation starts in
                // state 4 and the sing page is recovered. singerInitSent keeps later queue
                // refreshes from repeating it.
                if (myUserId.equalsIgnoreCase(String.valueOf(result.singer.uid)) && result.singer.status == Singer.SingCommand.INIT && !singerInitSent) {
                    singerInitSent = true;
                    createStreamAndConnect(result.singer.isChorus(), 4);
                    recoverSinging();
                }

                // A user who applied for the current chorus also gets the sing page back.
                if (result.singer.isChorus() && result.singer.queueExtra.chorus_applys_map.containsKey(Long.valueOf(myUserId))) {
                    recoverSinging();
                }

                roomData.setQueue(result);

                view.showSingerQueue(roomData.getSinger(), roomData.getQueueItems());
                RxBus.getInstance().post(new QueueResult(getQueueRes()));
            }
        };
        RoomManager.INSTANCE.getQueue(retrycount)
                .subscribe(callback);
        disposables.add(callback.getDisposable());
    }

    private void fetchSingerStatusWithRetry(final int retryCount) {
        // The same retry scheme as fetchQueueWithRetry, but with message what 2. On final failure
        // the stream controller is also released.
        if (workerHandler != null) {
            workerHandler.removeMessages(2);
        }

        ResponseObserver<GetQueueRes> callback = new ResponseObserver<GetQueueRes>() {
            @Override
            public void onFinish() {
                queueDirty = false;
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof RequestException) {
                    RequestException error = (RequestException) throwable;

                    if (error.retryCount > 0) {
                        if (workerHandler != null) {
                            Message msg = workerHandler.obtainMessage(2, error.retryCount - 1, 0);
                            workerHandler.sendMessageDelayed(msg, ((2 - error.retryCount) * (RandomUtils.randomInt(3, 5) * 1000L)));
                        }
                    } else {
                        releaseStreamController();
                        if (listener != null) {
                            listener.reportJoinError(throwable.getMessage());
                            listener.reportException(throwable);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(GetQueueRes result) {

                // Starlight is reloaded only while the singer is SINGING. Any other result,
                // including null, stops playback.
                if (result != null && result.singer != null && result.singer.status == Singer.SingCommand.SINGING) {
                    fetchSingerStarlight(result.singer.singing_id);
                } else {
                    releaseStreamController();
                }

                // Playback starts here only if no stream type was set up yet (0 or -1) and someone
                // is singing. Otherwise the existing controller keeps playing.
                if ((currentStreamType == 0 || currentStreamType == -1) && result != null && result.singer != null
                        && result.singer.status == Singer.SingCommand.SINGING) {
                    final int type = result.singer.stream_type;
                    switchStream(type);
                    if (type == 2 && result.singer.queueExtra != null) {
                        StreamInfoBean infoBean = new StreamInfoBean();
                        infoBean.type = "kaxroom";
                        infoBean.info = result.singer.queueExtra.stream_info;
                        KaxInfo info = (KaxInfo) StreamInfoUtils.parseStreamInfo(infoBean, type);
                        if (streamController != null) {
                            if (!TextUtils.isEmpty(info.pushPlay)) {
                                streamController.startStreamFor(true, inForeground, info.pushPlay);
                            } else if (!TextUtils.isEmpty(info.audioPlay)) {
                                streamController.startStreamFor(true, inForeground, info.audioPlay);
                            } else {
                                streamController.stop();
                            }
                        }
                    }
                }

                if (result != null) {
                    // When the server still has this user as an active singer but no local singing
                    // is running, the turn is reported closed with reason 2.
                    if (result.singer != null && result.singer.isMeInSinger() && Singer.isSingerActive(result.singer) && !singing) {
                        reportChorusStatus(result.singer.singing_id, 2);
                    }

                    // When no current queue item is known but the server lists one for this user,
                    // it is adopted and its song download starts again.
                    if (getCurrentQueueItem() == null) {
                        QueueItem item = findMyQueueItem(result);
                        if (item != null) {
                            roomData.setCurrentQueueItem(item);
                            startSongDownload(item);
                        }
                    }

                    roomData.setQueue(result);
                    GiftChallengeItem giftChallengeItem = null;
                    if (result.singer != null) {
                        giftChallengeItem = result.singer.giftChallengeItem;
                    }
                    roomData.setChallenge(giftChallengeItem);
                    view.showSingerQueue(roomData.getSinger(), roomData.getQueueItems());
                    RxBus.getInstance().post(new QueueResult(result));
                }
            }
        };
        RoomManager.INSTANCE.getQueue(retryCount).subscribe(callback);
        disposables.add(callback.getDisposable());
    }

    /**
     * The starlight request is only made when RoomManager returns an observable. The result
     * applies only if it matches the current singer's singing id and that turn is a chorus, and
     * then both seats get their scores.
     */
    private void fetchSingerStarlight(final long singingId) {

        ResponseObserver<GetSingerStarlightRes> callback = new ResponseObserver<GetSingerStarlightRes>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onSuccess(GetSingerStarlightRes res) {
                Singer singer = roomData.getSinger();
                if (singer != null && res.singing_id == singer.singing_id) {
                    if (singer.isChorus() && singer.queueExtra != null) {
                        onSeatUpdate(res.starlight, singer.uid, true);
                        onSeatUpdate(res.chorus_starlight, singer.queueExtra.chorus_uid, true);
                    }
                }
            }
        };
        final Observable<GetSingerStarlightRes> singerStarObs = RoomManager.INSTANCE.getSingerStarlight(singingId);
        if (singerStarObs != null) {
            singerStarObs.subscribe(callback);
            disposables.add(callback.getDisposable());
        }
    }

    /**
     * Matches this user by comparing String.valueOf(uid) with the user id, ignoring case, and
     * skips null entries. Returns null when nothing matches.
     */
    private QueueItem findMyQueueItem(GetQueueRes result) {
        if (result == null || result.queueItems == null) {
            return null;
        }

        for (QueueItem queueItem : result.queueItems) {
            if (queueItem != null) {
                if (myUserId.equalsIgnoreCase(String.valueOf(queueItem.uid))) {
                    return queueItem;
                }
            }
        }

        return null;
    }

    /**
     * Rebuilds the pending media bean from a queue item so a queued song can be prepared again
     * after the page reopens. Chorus items use the collab-invite media type. Unlike startDownload,
     * no stream creation is started here.
     */
    private void startSongDownload(QueueItem item) {
        view.refreshSingButton();
        final SongBean song = new SongBean();
        song.id = "" + item.song_id;
        song.title = item.song_name;

        Recordings r = new Recordings();
        r.song = song;
        SMMediaBean m = new SMMediaBean();
        m.setMediaType(item.isChorus() ? "audio_collab_invite" : "audio")
                .setSong(r.song)
                .setUserInvite(r.user_invite)
                .setUser(r.user)
                .setIndex(0);
        roomData.setPendingMedia(m);
        songDownloader = new RecordingPreparer(App.INSTANCE, roomData.getPendingMedia());
        songDownloader.setCallback(new RecordingPreparer.RecordingCallback() {
            @Override
            public void onProgress(int progress) {
                Logger2.d(TAG, "onProgress: " + progress);
                roomData.setPending(true);
            }

            @Override
            public void onSongReady(GetUserSongResponse res) {
                Logger2.d(TAG, "onSuccess");
                song.cover_image = res.getCoverImage();
                song.artist = res.getArtist();
                // The prepared response and restored cache are what askMicro and the sing page use
                // later.
                roomData.setPendingResponse(res);
                roomData.restoreCache();
                roomData.setPending(false);
            }

            @Override
            public void onError(Exception e, String errorCode, String errorMsg) {
                view.showRoomError();
                roomData.setPending(false);
            }
        });
        // Pending is set before prepare so the UI shows the song as loading from the start.
        roomData.setPending(true);
        songDownloader.prepare(this);
    }

    public void onGiftSent(UserInfo from, UserInfo to, int count, GiftPlayModel playModel) {
        MessageGiftBean giftMessage = new MessageGiftBean();
        giftMessage.giftPlayModel = playModel;
        giftMessage.userBean = from;
        giftMessage.fromUser = from;
        giftMessage.toUser = to;

        // A receiver missing a name or image is filled from the room creator's data when its uid
        // is the creator's. Its roles are then replaced with Founder only.
        if ((TextUtils.isEmpty(to.nickName) || TextUtils.isEmpty(to.profile_image)) && getRoom().creatorId == to.uid) {
            to.nickName = getRoom().creatorName;
            to.profile_image = getRoom().creatorProfileImage;
            List<Integer> roles = new ArrayList<>();
            roles.add(KTVMemberRole.Founder.getId());
            to.roles = roles;
        }
        giftMessage.giftCount = count;
        // A chat line is posted only when both names and the play model are present. The view
        // callback runs only when this user is the sender.
        if (giftMessage.fromUser != null && giftMessage.fromUser.nickName != null
                && giftMessage.toUser != null && giftMessage.toUser.nickName != null && giftMessage.giftPlayModel != null) {
            dispatchGiftMessage(giftMessage);
        }

        if (UserManager.INSTANCE.isCurrentUser("" + from.uid)) {
            view.onGiftReceived(to, playModel);
        }
    }

    private void dispatchGiftMessage(MessageGiftBean giftBean) {
        // 派发盲盒礼物消息
        if (giftBean.giftPlayModel.isFromLuckyBox()) {
            // Lucky-box gifts get chat action type 1. When the box has a rebate, a clone with type
            // 2 and the rebate amount follows, and a failed clone leaves only the first line.
            // Experience cards use type 4 and other gifts type 3.
            GiftBoxInfo luckyBoxGift = LiveGiftCache.getGiftBoxInfo(giftBean.giftPlayModel.luckyBoxInfo.getBoxId());
            if (luckyBoxGift != null) {
                giftBean.giftBoxIcon = luckyBoxGift.icon;
            }
            giftBean.giftIcon = giftBean.giftPlayModel.gift.getIconUrl();
            if (giftBean.giftPlayModel.luckyBoxInfo.getRebate() != 0) {
                giftBean.chatActionType = 1;
                dispatchMessage(giftBean);
                try {
                    MessageGiftBean clone = giftBean.clone();
                    clone.chatActionType = 2;
                    clone.boxRebate = giftBean.giftPlayModel.luckyBoxInfo.getRebate();
                    dispatchMessage(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                giftBean.chatActionType = 1;
                dispatchMessage(giftBean);
            }

        } else if (giftBean.giftPlayModel.isKtvRoomExpCard()) { //发送派对的经验卡的消息
            giftBean.chatActionType = 4;
            dispatchMessage(giftBean);
        } else { //正常礼物的消息
            giftBean.chatActionType = 3;
            dispatchMessage(giftBean);
        }
    }

    public void onGiftExpGain(int count, GiftPlayModel playModel) {//接收房间内礼物消息
        // Room stars grow by count × gift gold. For example, 5 gifts of 20 gold add 100. The heat
        // update then runs on the main thread.
        int starlight = count * playModel.gift.gold;
        roomData.addStars((long) starlight);
        disposables.add(AndroidSchedulers.mainThread().scheduleDirect(() -> notifyGiftGold(starlight)));
    }

    private void notifyGiftGold(int starlight) {
        view.updateRoomHeat(starlight);
    }

    private void loadRoomRelation() {
        // Without room data nothing is requested. A toast shows an unknown error with the fixed
        // code 302001.
        if (getRoom() == null) {
            String msg = appContext.getString(R.string.tip_unknown_error) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : 302001)";
            ToastUtilsKt.showToast(msg);
            return;
        }

        ApiSubscriber<RoomRelationBean> subscriber = new ApiSubscriber<RoomRelationBean>() {
            @Override
            public void onSuccess(RoomRelationBean response) {
                // On success the join and sing rules are copied into the room, the red envelope
                // config is loaded, and a room-info event goes out with a null room and type 0.
                if (response != null && getRoom() != null) {
                    roomData.setRelation(response);
                    getRoom().joinRule = response.joinRule;
                    getRoom().singRule = response.singRule;

                    loadRpEnvelopeConfig("" + getRoom().id);
                    RxBus.getInstance().post(new RoomInfoChangedEvent(getRoomId(), null, 0));
                }
            }

            @Override
            public void showError(int code, String message) {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFinish() {
            }
        };

        KtvHttpClient.instance.getApi().accessRoom(getRoom().id)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

    /** Reads the room's rules and the user's relation to it again. */
    @Override
    public void refreshRoom() {
        loadRoomRelation();
    }

    /** The singer's page shows the song's starlight: it is read again when the page comes back. */
    @Override
    public void onInfoPageSelected() {
        if (roomData.getSinger() != null) {
            fetchSingerStarlight(roomData.getSingingId());
        }
    }

    /** Whether the room has a task whose progress the page plays. */
    @Override
    public boolean getTaskSource() {
        return getRoom() != null && getRoom().task != null;
    }

    private void scheduleRoomRefresh() {
        // Reports the page open once, 10 seconds after init. The task is tracked, so stopping
        // earlier cancels it.
        disposables.add(AndroidSchedulers.mainThread().scheduleDirect(PartyPresenter::refreshRoomCache, 10L, TimeUnit.SECONDS));
    }

    private static void refreshRoomCache() {
        PartyRoomStats.INSTANCE.reportPageOpen();
    }

    /**
     * Does nothing unless started. The order matters: timers and callbacks stop first, then
     * releaseResources leaves the queue and releases streams while the room data is still whole,
     * and last the worker thread and any stream creator or timeout are dropped.
     */
    @Override
    public void onStop() {
        Logger2.d(TAG, "stop: ");
        if (!started) {
            return;
        }

        started = false;
        if (listener != null) {
            listener.reportStop("initiative");
        }

        stopQueueTimer();
        if (queueCallback != null) {
            queueCallback.dispose();
        }

        if (singerInitTimeout != null) {
            singerInitTimeout.dispose();
        }
        unregisterPhoneStateReceiver();
        releaseResources();

        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
            workerHandler = null;
        }

        if (streamCreator != null) {
            streamCreator.release();
            streamCreator = null;
        }

        if (streamTimeoutTask != null) {
            streamTimeoutTask.dispose();
            streamTimeoutTask = null;
        }
    }

    private void releaseResources() {
        // Clearing the disposables first cancels in-flight requests. The release requests made
        // below subscribe again afterwards.
        try {
            disposables.clear();

            // With both online users and queue items present, the room summary is updated to one
            // less than the online list size (8 users give 7) and the queue length, and sent out
            // with type 258.
            if (getOnlineUsers() != null && getOnlineUsers().size() > 0 && roomData.getQueueItems() != null && roomData.getQueueItems().size() > 0) {
                RoomBean room = getRoom();
                room.onlineCount = getOnlineUsers().size() - 1;
                room.singerCount = roomData.getQueueItems().size();

                RxBus.getInstance().post(new RoomInfoChangedEvent(room.id, room, 258));
            }
            roomData.setPending(false);
            if (songDownloader != null) {
                songDownloader.cancel();
            }

            // The callback is detached before release so the stream layer cannot call back into a
            // stopped presenter.
            if (streamController != null) {
                streamController.setCallback((StreamEventListener) null);
                if (!streamController.running) {
                    streamController.stop();
                }
                streamController.release();
            }

            // An active turn is reported closed with reason 2 and the session stops. An INIT turn
            // is given up, and a queued song is withdrawn.
            if (singing) {
                reportChorusStatus(roomData.getSingingId(), 2);
                RoomManager.INSTANCE.stopSession();
                singerInitSent = false;
                singing = false;
            }

            if (Singer.isSingerInit(roomData.getSinger())) {
                giveUpSing();
            }

            if (getCurrentQueueItem() != null) {
                if (listener != null) {
                    listener.reportQuit("quit_room", getCurrentQueueItem());
                }
                quitSingerQueue();
            }

            // The chorus queue item and chorus applicants are handed back to RoomManager so they
            // outlive this presenter.
            if (roomData != null && roomData.getChorusQueueItem() != null) {
                RoomManager.INSTANCE.addQueueItem(roomData.getChorusQueueItem());
            }

            if (roomData != null) {
                RoomManager.INSTANCE.setQueue(roomData.getChorusApplicants());
            }

            // The listener is detached from the room data before it is destroyed.
            if (listener != null) {
                roomData.setRoomUser((PartyLogReporter) null);
                listener.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendComment(MessageCommentBean comment) {

        dispatchMessage(comment);
    }

    private void sendJoinMessage(MessageJoinBean message) {
        // The join line is always posted. A mount (horse) is broadcast only for this user's own
        // join. The entry effect plays for the owner, for a positive effect level, or when a mount
        // is present.
        dispatchMessage(message);
        final UserInfoExtraBean extra = message.userBean.extraBean;
        boolean hasHorse = false;
        if (extra != null && extra.horse != null) {
            if (UserManager.INSTANCE.isCurrentUser(String.valueOf(message.userBean.uid))) {
                reportHorse(extra.horse);
            }
            hasHorse = true;
        }

        if (roomData.isOwner(String.valueOf(message.userBean.uid)) || message.userBean.enterEffectLevel > 0 || hasHorse) {
            view.onUserJoin(message.userBean);
        }
    }

    @Override
    public ChorusState getMessages() {
        return messages;
    }

    private void dispatchMessage(final MessageBaseBean msg) {
        // The timestamp is set before binding. Messages whose binder is a MessageBinding are bound
        // first: on the main thread the binding moves to the computation thread, and elsewhere it
        // runs inline. Every message is then added on the main thread.
        msg.timeStamp = System.currentTimeMillis();
        ItemViewBinder binder = view.getMessageAdapter().getBinder(msg.getClass());
        boolean isBinding = binder instanceof MessageBinding;
        Observable<MessageBaseBean> observable = Observable.just(msg);
        if (isBinding) {
            // 主线程中把绑定工作放到后台线程
            if (Looper.getMainLooper() == Looper.myLooper()) {
                observable = observable.doOnNext(it -> applyMessageBinder(binder, msg, it)).subscribeOn(Schedulers.computation());
            } else {
                ((MessageBinding) binder).bind(msg);
            }
        }

        disposables.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::appendMessage));
    }

    /**
     * Binds msg itself. The emitted value it is the same object and is not used.
     */
    private static void applyMessageBinder(ItemViewBinder binder, final MessageBaseBean msg, MessageBaseBean it) throws Exception {
        ((MessageBinding) binder).bind(msg);
    }

    private void appendMessage(MessageBaseBean newMessage) throws Exception {
        // The newest message goes to the front. Once the list passes 1000, entries from index 200
        // up to, but not including, the last one are removed and the whole list is redrawn. For
        // example, 1001 entries shrink to 201.
        messages.addFirst(newMessage);

        if (messages.size() > 1000) {
            messages.subList(200, messages.size() - 1).clear();
            view.refreshMessages();
        } else {
            view.onNewMessage();
        }
    }

    public List<UserInfo> getOnlineUsers() {
        return roomData.getUsers();
    }

    /**
     * Needs both the prepared song response and the pending media, and returns quietly without
     * them. Only NumberFormatException is caught here.
     */
    public void askMicro() {
        try {
            String name = "";
            if (roomData.getPendingMedia() != null) {
                name = roomData.getPendingMedia().getSong().title;
            }

            LogRecordBean logBean = roomData.getPendingLog();
            SMMediaBean chorus = roomData.getPendingMedia();
            GetUserSongResponse resp = roomData.getPendingResponse();
            if (resp == null || chorus == null) {
                return;
            }

            String path = resp.getInstrumentalPath(appContext);
            long cutTime = 0;
            if (!TextUtils.isEmpty(path)) {
                // Data files are stored under a ".data" name. The suffix is removed before the
                // duration is read.
                if (DataFiles.isDataFile(path)) {
                    path = path.replace(".data", "");
                }

                // The cut-sing limit is used unless cutting is off or the limit reaches the song
                // length. For example, a 60000 ms limit on a 240000 ms song sends 60000, while a
                // 300000 ms limit sends 240000. An empty path sends 0.
                cutTime = roomData.getCutsingDurationMs();
                long durationTimeMs = FileDeleter.getDurationMs(path);
                Log.d(TAG, "askMicro: cutTime=" + cutTime + " durationTimeMs=" + durationTimeMs);
                if (!roomData.canCutSing() || cutTime >= durationTimeMs) {
                    cutTime = durationTimeMs;
                }
            }

            // A chorus joins with queue flag 1 and the media index. A solo joins with 0 and 0.
            if (chorus.isChorus()) {
                joinQueue(name, UriExtKt.toLongOrZero(resp.getSongId()), cutTime, 1, chorus.index, logBean);
            } else {
                joinQueue(name, UriExtKt.toLongOrZero(resp.getSongId()), cutTime, 0, 0, logBean);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void changeSingerStatus(int type) {
        // A solo singer starts right away. A chorus first shows the confirm screen with the given
        // type. With no singer, the turn is given up.
        Singer userBean = roomData.getSinger();
        if (userBean != null) {
            if (!userBean.isChorus()) {
                onSingStart();
            } else {
                view.showChorusConfirmFragment(type);
            }
        } else {
            giveUpSing();
        }
    }

    // 标记自己的合唱申请已准备好
    private void markChorusReady() {
        // Changes the shared singer record and then asks the server for the matching update.
        // Exceptions such as a missing queueExtra are only logged.
        try {
            if (roomData.getSinger() != null) {
                // Only this user's existing apply entry becomes ready.
                roomData.getSinger().queueExtra.chorus_applys_map.replace(Long.valueOf(myUserId), new QueueExtra.ChorusApply(true));
                updateTimer(roomData.getSinger().uid, roomData.getSingingId(), true);
                view.onSingerChanged(roomData.getSinger());
            }
        } catch (Exception e) {
            Logger2.e(TAG, "e = " + e.getMessage());
        }
    }

    private void onChorusApplyRemoved(LongValue longValue) {
        try {
            // Only a removal event for this room, compared by room id, drops this user's chorus
            // application.
            if (roomData.getSinger() != null && longValue.value == getRoomId()) {
                roomData.getSinger().queueExtra.chorus_applys_map.remove(Long.valueOf(myUserId));
            }
        } catch (Exception e) {
            Logger2.e(TAG, "e = " + e.getMessage());
        }
    }

    @Override
    public void onSingStart() {
        // The start media is forced to plain audio because this path sings solo.
        if (roomData.getStartMedia() != null) {
            roomData.getStartMedia().setMediaType("audio");
        }

        // For kax streams the SINGING status waits for stream URLs. If they are already here, they
        // are published now. Otherwise onStreamCreated does it in state 5. Other stream types send
        // SINGING without URLs.
        if (streamType == 2) {
            createStreamState = 5;
            if (pendingStreamInfo != null) {
                startSoloStream(pendingStreamInfo.audioPublish, pendingStreamInfo.audioPlay);
                pendingStreamInfo = null;
            }
        } else {
            updateSingerStatus(Singer.SingCommand.SINGING);
        }
    }

    @Override
    public void showCountdown(long atUid, String nickName) {
        // atUid is the chorus partner. Their cached avatar is put on the start media's user.
        final UserInfo user = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(atUid), nickName);
        UserModel model = new UserModel();
        model.userID = String.valueOf(atUid);
        if (user != null) {
            model.avatar = user.profile_image;
        }

        SMMediaBean mediaBean = roomData.getStartMedia();
        if (mediaBean != null) {
            mediaBean.setUser(model);
        }

        // Stream type 1 sends SINGING with an empty URL. Type 2 publishes when URLs are present
        // and otherwise waits for onStreamCreated in state 5.
        if (streamType == 1) {
            updateChorusStatus(Singer.SingCommand.SINGING, atUid, "");
        } else if (streamType == 2) {
            createStreamState = 5;

            if (pendingStreamInfo != null) {
                startChorusStream(atUid, pendingStreamInfo.audioPublish, pendingStreamInfo.audioPlay,
                        pendingStreamInfo.pushPublish, pendingStreamInfo.pushPlay);
            }
        }
    }

    private void startChorusStream(long atUid, String audioPublish, String audioPlay,
                                   String pushPublish, String pushPlay) {
        KaxInfo kaxInfo = new KaxInfo();
        kaxInfo.audioPlay = audioPlay;
        kaxInfo.pushPublish = pushPublish;
        kaxInfo.pushPlay = pushPlay;

        // All four URLs must be present. The status JSON carries only the play and push fields,
        // and audioPublish is only checked. A missing URL ends the turn with reason 3 and error
        // code 103004202.
        if (TextUtils.isEmpty(audioPublish) || TextUtils.isEmpty(audioPlay) || TextUtils.isEmpty(pushPublish) || TextUtils.isEmpty(pushPlay)) {
            reportChorusStatus(roomData.getSingingId(), 3);
            if (listener != null) {
                listener.reportTimeout("103004202");
            }
            view.onSingError("103004202");
            return;
        }

        updateChorusStatus(Singer.SingCommand.SINGING, atUid, kaxInfo.toJson());
    }

    private void startSoloStream(String audioPublish, String audioPlay) {
        // Only audioPlay goes into the status JSON. audioPublish is required but not sent.
        KaxInfo kaxInfo = new KaxInfo();
        kaxInfo.audioPlay = audioPlay;

        if (TextUtils.isEmpty(audioPublish) || TextUtils.isEmpty(audioPlay)) {
            if (listener != null) {
                listener.reportTimeout("103004202");
            }

            view.onSingError("103004202");
            reportChorusStatus(roomData.getSingingId(), 3);
            return;
        }

        updateSingerStatus(Singer.SingCommand.SINGING, kaxInfo.toJson());
    }

    public void startStream(long atUid, String... streams) {
        // Any start clears singerInitSent, so a later INIT turn of this user can be taken up
        // again.
        singerInitSent = false;

        if (streamController != null) {
            streamController.startStreams(atUid, streams);
        }
    }

    /**
     * Used by a chorus partner when someone else starts singing. singing becomes true at once,
     * without a server status reply.
     */
    public void restartStream(long atUid) {
        singerInitSent = false;

        if (streamController != null) {
            streamController.stop();
            streamController.restartStream(atUid, this);
        }
        singing = true;
    }

    public void restartStreamWithUrls(long atUid, String audioPlay, String pushPublish) {
        singerInitSent = false;

        if (streamController != null) {
            streamController.stop();
            streamController.startStreamWithUrls(atUid, audioPlay, pushPublish, this);
        }
        singing = true;
    }

    private void notifyStreamState(long duration) {
        view.startSing(duration, streamType);
    }

    @Override
    public void onPlayDuration(final long duration) {
        // Duration callbacks may come from a stream thread. The view update is moved to the main
        // thread.
        AndroidSchedulers.mainThread().scheduleDirect(() -> notifyStreamState(duration));
    }

    @Override
    public void onSessionReady(final RoomTypeInfo typeInfo) {
        // This session callback ends singing with an error whose code depends on whether the room
        // type is kax.
        AndroidSchedulers.mainThread().scheduleDirect(() -> onStreamError(typeInfo));
    }

    private void onStreamError(RoomTypeInfo typeInfo) {
        onSingError(true, typeInfo.isKaxRoom() ? "103004106" : "103003106", "exception");
    }

    public void sendAudioFrame(byte[] audio, int size, long userSendTime_us, long sendTime_ts) {
        if (streamController != null) {
            streamController.sendAudioFrame(audio, size, userSendTime_us, sendTime_ts);
        }
    }

    public void sendAudio(byte[] audio) {
        if (streamController != null) {
            streamController.sendAudio(audio);
        }
    }

    @Override
    public void giveUpSing() {
        Logger2.d(TAG, "giveUpSing() called");
        // Temp files are deleted and the GIVEUP status sent first. The creator, timeout and
        // controller callback are dropped after. The singing flag is not changed here.
        if (songDownloader != null) {
            songDownloader.deleteTempFilesAsync();
        }
        updateSingerStatus(Singer.SingCommand.GIVEUP);

        if (streamCreator != null) {
            streamCreator.release();
            streamCreator = null;
        }

        if (streamTimeoutTask != null) {
            streamTimeoutTask.dispose();
            streamTimeoutTask = null;
        }

        if (streamController != null) {
            streamController.setCallback((StreamEventListener) null);
        }

        singerInitSent = false;
    }

    /**
     * once is true for gateway code 700011 and false for 700010. Starlight and the online time
     * (recorded only the first time) are always updated.
     */
    private void handleJoinRoomResult(JoinRoomRes data, boolean once) {
        roomData.setStars(data.starlight);
        view.updateRoomInfo();
        if (getRoomStats().onlineTime == 0L) {
            getRoomStats().onlineTime = SystemClock.elapsedRealtime();
        }
        if (data.userInfo != null) {
            getRoomRelation().updateRoles(data.userInfo.roles);
            // When the server gives no entry effect, one is computed locally: +1 for VIP, +1 for
            // user level 70 or more, +1 for room owner. For example, a VIP at level 80 who is not
            // the owner gets 2.
            if (data.userInfo.enterEffectLevel <= 0) {
                UserModel ownerUser = UserManager.INSTANCE.getCurrentUser();
                if (ownerUser != null) {
                    int enterEff = 0;
                    if (ownerUser.vipLevel > 0) { // vip
                        enterEff++;
                    }

                    if (ownerUser.userLevel >= 70) {
                        enterEff++;
                    }

                    if (roomData.isOwner(String.valueOf(ownerUser.userID))) {
                        enterEff++;
                    }

                    data.userInfo.enterEffectLevel = enterEff;
                }
            }
            // Only the full join shows stored history, once per presenter, and posts a join line,
            // and it does so only when no user is logged in.
            if (!once) {
                if (!messages.isEmpty() && !historyShown) {
                    view.onNewMessage();
                    historyShown = true;
                }

                if (!UserManager.INSTANCE.isLoggedIn()) {
                    MessageJoinBean message = new MessageJoinBean();
                    message.userBean = data.userInfo;
                    sendJoinMessage(message);
                }
            }

        } else if (!once) {
            // Without server user info, the full join announces the local user with their relation
            // roles, dispatched directly without entry effects.
            UserModel model = UserManager.INSTANCE.getCurrentUser();
            if (model != null) {
                MessageJoinBean message = new MessageJoinBean();
                message.userBean = UserInfo.parseFromUserModel(model);
                message.userBean.roles = getRoomRelation().getRoles();
                dispatchMessage(message);
            }
        }

        fetchSingerStatusWithRetry(2);

        // The once variant marks the room ready after 200 ms. The full variant marks it ready at
        // once, reports the join, and loads the gift-challenge config in multi mode when roomMode
        // is 0.
        if (once) {
            disposables.add(AndroidSchedulers.mainThread().scheduleDirect(this::onRoomJoinedDelayed, 200L, TimeUnit.MILLISECONDS));
        } else {
            view.onRoomReady();
            if (listener != null) {
                listener.reportRoomJoined(getRoomId(), true);
            }
            RoomBean room = RoomManager.INSTANCE.getRoomData().getRoom();
            if (RoomManager.INSTANCE.getRoomData().isMultiMode() && room != null && room.roomMode == 0) {
                loadChallengeConfig();
            }
        }

        // The host activity is cast to PartyActivity, which throws ClassCastException for any
        // other activity.
        PartyStatusUtils.register((PartyActivity) view.getHostActivity());
    }

    private void onRoomJoinedDelayed() {
        if (view != null) {
            view.onRoomReady();
        }
    }

    private void loadChallengeConfig() {
        KtvHttpClient.instance.getApi().pullChallengeConfig(getRoomId(), 1)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new ApiSubscriber<BaseResponseBean<GiftChallengeConfigBean>>() {
                    @Override
                    public void onSuccess(BaseResponseBean<GiftChallengeConfigBean> response) {
                        // The config becomes a GiftChallengeInfo and is posted as the opening
                        // announcement. The subscription is tracked in onSubscribe because this
                        // subscriber has no getDisposable call here.
                        if (response != null && response.data != null && response.data.getConfig() != null) {
                            GiftChallengeConfigBean.ConfigItem item = response.data.getConfig();
                            GiftChallengeInfo giftChallengeInfo = new GiftChallengeInfo();
                            giftChallengeInfo.isRepeat = item.isOpenRepeat();
                            giftChallengeInfo.failType = item.getFailType();
                            giftChallengeInfo.challengeTime = (int) item.getChallengeTime();
                            giftChallengeInfo.challengeScore = item.getChallengeScore();
                            dispatchMessage(new MessageAnnouncementBean(buildChallengeText(giftChallengeInfo, false), 0));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    @Override
                    public void showError(int code, String message) {
                    }

                    @Override
                    public void onNetworkError() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    private void handleJoinError(Throwable throwable) {
        // Only RequestException errors are handled. Codes -2, 1 and -3 share the unstable-network
        // tip with the code appended. Unknown codes use RoomManager's message plus the code. The
        // result is a fatal error on the view.
        if (throwable instanceof RequestException) {
            RequestException exception = (RequestException) throwable;
            int errCode = exception.errCode;
            if (listener != null) {
                listener.reportJoinRoomResult(getRoomId(), false, errCode);
            }

            String toast;
            switch (errCode) {
                case 100005:
                    toast = appContext.getString(R.string.party_user_version_not_support);
                    break;
                case -2:
                case 1:
                case -3:
                    toast = appContext.getString(R.string.network_is_unstable_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + errCode + ")";
                    break;
                case 102018:
                    toast = ResourceUtils.getString(R.string.party_join_failed_not_family_member);
                    break;
                case 102001:
                    toast = appContext.getString(R.string.ktvlib_join_room_failed_kick_out);
                    break;
                case 102002:
                    toast = appContext.getString(R.string.party_join_failed_room_full);
                    break;
                case 102004:
                    toast = appContext.getString(R.string.party_join_failed_not_room_owner_following);
                    break;
                default:
                    toast = RoomManager.INSTANCE.getErrorMessage(errCode) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + errCode + ")";
                    break;
            }

            if (listener != null) {
                listener.reportStatus("join room error: " + throwable.getMessage());
            }
            view.showFatalError(toast, errCode);
        }
    }

    public void joinQueue(final String songName, final long songId, long durationTimeMs, final int queueFlag, int orishape, final LogRecordBean logBean) {
        // Milliseconds become whole seconds by integer division, so 95500 ms sends 95.
        final int durationTimeSec = (int) (durationTimeMs / 1000);
        Logger2.d(TAG, "durationMs = " + durationTimeMs + ", duration = " + durationTimeSec);
        try {
            roomData.restoreCache();
            ResponseObserver<JoinQueueRes> callback = new ResponseObserver<JoinQueueRes>() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onError(Throwable throwable) {
                    if (throwable instanceof RequestException) {
                        RequestException error = (RequestException) throwable;
                        // Code 102000 adds a permission toast. Any RequestException cancels the
                        // sing UI and reports queue result 2, while other throwables are ignored.
                        if (102000 == error.errCode) {
                            ToastUtilsKt.showToastResId(R.string.party_permission_join_queue);
                        }
                        view.onSingCancel();
                        if (listener != null) {
                            listener.reportQueueResult(2, queueFlag, logBean);
                        }
                    }
                }

                @Override
                public void onSuccess(JoinQueueRes result) {
                    // A local queue item is made from the request values so the page knows its own
                    // entry before the next queue refresh. If the user id doesn't parse, uid keeps
                    // its default.
                    roomData.setCurrentQueueItem(new QueueItem());
                    getCurrentQueueItem().duration = durationTimeSec;
                    try {
                        getCurrentQueueItem().uid = Long.valueOf(myUserId);
                    } catch (Exception e) {
                        Logger2.d(e.getLocalizedMessage());
                    }
                    getCurrentQueueItem().song_id = songId;
                    getCurrentQueueItem().song_name = songName;

                    long limitTimeMs = roomData.getCutsingDurationMs();
                    // With cut singing on, the toast adds the limit in whole minutes. For example,
                    // 150000 ms shows 2.
                    String sMsg = !roomData.canCutSing() ?
                            ResourceUtils.getString(R.string.party_join_queue_success) :
                            ResourceUtils.getString(R.string.party_join_queue_success) + "\n" +
                            ResourceUtils.getString(R.string.party_my_queue_limit_time_to_sing, limitTimeMs / (60 * 1000));

                    ToastUtilsKt.showToast(sMsg);
                    if (listener != null) {
                        listener.reportQueueResult(1, queueFlag, logBean);
                    }
                }
            };

            RoomManager.INSTANCE.joinQueue(songId, durationTimeSec, songName, queueFlag, orishape).subscribe(callback);
            disposables.add(callback.getDisposable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTimer(long atUid, long singingId, boolean isSinging) {
        try {
            // The cache is cleared before the request. On success this user's application for the
            // given singing id is applied locally through handleChorusApply with no command.
            roomData.clearCache();
            ResponseObserver<SMGatewayResponse> callback = new ResponseObserver<SMGatewayResponse>() {

                @Override
                public void onFinish() {
                }

                @Override
                public void onError(Throwable throwable) {
                    String error = ResourceUtils.getString(R.string.network_error);
                    if (throwable instanceof RequestException) {
                        RequestException exception = (RequestException) throwable;
                        // The toast uses RoomManager's tip for the server code, or the
                        // network-error text otherwise, and the queue view is drawn again from
                        // local data.
                        error = RoomManager.INSTANCE.getTipOrDefault(exception.errCode, error);
                    }
                    ToastUtilsKt.showToast(error);
                    view.showSingerQueue(roomData.getSinger(), roomData.getQueueItems());
                    view.onSingCancel();
                }

                @Override
                public void onSuccess(SMGatewayResponse result) {
                    handleChorusApply(Long.valueOf(myUserId).longValue(), singingId, isSinging, null);
                }
            };

            RoomManager.INSTANCE.sendRoomRequest(isSinging, atUid, singingId).subscribe(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void quitSingerQueue() {
        Logger2.d(TAG, "upwardQuitSingerQueueRequest() called");
        try {
            // Only a known current queue item is withdrawn. Success clears it and failure shows a
            // network toast.
            if (getCurrentQueueItem() != null) {
                RoomManager.INSTANCE.dropQueueItem(getCurrentQueueItem())
                        .subscribe(this::clearQueueItem, this::showNetworkError);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearQueueItem(SMGatewayResponse<?> response) throws Exception {
        roomData.setCurrentQueueItem(null);
    }

    private void showNetworkError(Throwable throwable) throws Exception {
        ToastUtilsKt.showToast(appContext.getString(R.string.network_error_tips));
    }

    /**
     * Only the first URL is sent. Stream type and singing id fields come from currentStreamType
     * and 0.
     */
    public void updateSingerStatus(final int status, String... urls) {
        Logger2.d(TAG, "upwardUpdateQueueStatusRequest() called with: status = [" + status + "]");
        try {
            ResponseObserver<UpdateSingerStatusRes> callback = new ResponseObserver<UpdateSingerStatusRes>() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onError(Throwable throwable) {
                    // A failed SINGING request shows a toast and recovers the sing page. Failures
                    // for other statuses are ignored.
                    if (Singer.SingCommand.SINGING == status) {
                        ToastUtilsKt.showToast(appContext.getString(R.string.party_socket_server_login_failed_tip));
                        recoverSinging();
                    }
                }

                @Override
                public void onSuccess(UpdateSingerStatusRes result) {
                    Logger2.d(TAG, "upwardUpdateQueueStatusRequest onSuccess() called with: result = [" + result + "]");
                    if (Singer.SingCommand.SINGING == status) {
                        // Non-kax streams start publishing only after the server accepts SINGING,
                        // keyed by room id. Kax streams were already started in onStreamCreated.
                        if (streamType != 2) {
                            startStream(getRoomId());
                        }

                        if (streamController != null) {
                            streamController.resume();
                        }

                        singing = true;
                        view.startSing(0L, streamType);
                        resetNetworkErrors();
                    }
                }
            };

            String url = "";
            if (urls != null && urls.length > 0) {
                url = urls[0];
            }

            RoomManager.INSTANCE.updateSingerStatus(status, 0L, url, 0L, 0, currentStreamType)
                    .subscribe(callback);
            disposables.add(callback.getDisposable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateChorusStatus(final int status, long chorusUid, String songUrl) {
        Logger2.d(TAG, "upwardUpdateChorusQueueStatusRequest() called with: status = [" + status + "]");
        try {
            ResponseObserver<UpdateSingerStatusRes> callback = new ResponseObserver<UpdateSingerStatusRes>() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onError(Throwable throwable) {
                    if (Singer.SingCommand.SINGING == status) {
                        ToastUtilsKt.showToast(appContext.getString(R.string.party_socket_server_login_failed_tip));
                        recoverSinging();
                    }
                }

                @Override
                public void onSuccess(UpdateSingerStatusRes result) {
                    Logger2.d(TAG, "upwardUpdateChorusQueueStatusRequest onSuccess() called with: result = [" + result + "]");
                    // Stream info is used up on any accepted status. Non-kax chorus publishing is
                    // keyed by this user's own uid.
                    pendingStreamInfo = null;
                    if (Singer.SingCommand.SINGING == status) {
                        if (streamType != 2) {
                            startStream(Long.parseLong(myUserId));
                        }

                        if (streamController != null) {
                            streamController.resume();
                        }

                        singing = true;
                        view.startSing(0L, streamType);
                        resetNetworkErrors();
                    }
                }
            };

            RoomManager.INSTANCE.updateSingerStatus(status, chorusUid, songUrl, 0L, 0, currentStreamType).subscribe(callback);
            disposables.add(callback.getDisposable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends status 2 with the given singing id and reason. Responses and errors are
     * ignored.
     */
    public void reportChorusStatus(long singingId, int reason) {
        Logger2.d(TAG, "upwardUpdateQueueStatusRequest() called with: status = [2]");
        try {
            ResponseObserver<UpdateSingerStatusRes> callback = new ResponseObserver<UpdateSingerStatusRes>() {
                @Override
                public void onSuccess(UpdateSingerStatusRes result) {
                    Logger2.d(TAG, "upwardUpdateQueueStatusRequest onSuccess() called with: result = [" + result + "]");
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(Throwable throwable) {

                }
            };

            RoomManager.INSTANCE.updateSingerStatus(2, 0L, "", singingId, reason, currentStreamType).subscribe(callback);
            disposables.add(callback.getDisposable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetSingLog() {
        RoomManager.INSTANCE.stopSession();
    }

    public void resetNetworkErrors() {
        // Starts a new RoomManager session as well as zeroing the error count. resetSingLog is its
        // counterpart.
        RoomManager.INSTANCE.startSession();
        networkErrorCount = 0;
    }

    private void resetNetworkErrorsIfSinging() {
        if (singing) {
            networkErrorCount = 0;
        }
    }

    private void onSocketError(int code) {
        // Code -3 counts only while singing and ends the song on the third one, setting
        // lastErrorCode so the unstable tip is shown. 100404 reports a cleared user and shows a
        // toast. 102100 ends singing with report false. Other codes are ignored.
        if (code != -3) {
            if (code != 100404) {
                if (code == 102100) {
                    onSingError(false, "103002003", "exception");
                }
            } else {
                if (listener != null) {
                    listener.reportUserCleared("User Clear By Socket Server");
                    listener.reportStop("User Clear By Socket Server");
                }
                String errorText = appContext.getString(R.string.party_socket_server_login_failed_tip) + "("
                        + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + code + ")";
                ToastUtilsKt.showToast(errorText);
            }
        } else if (singing) {
            networkErrorCount++;
            if (networkErrorCount > 2) {
                lastErrorCode = code;
                onSingError(true, "103002005", "exception");
            }
        }
    }

    private void handleRoomMessageDelayed(RoomMessageCommand command) {
        // Empty chat commands are dropped. Parsing moves to the computation thread, and a missing
        // avatar starts a profile fetch.
        if (command != null && !TextUtils.isEmpty(command.chatContent)) {
            Schedulers.computation().scheduleDirect(() -> processChatMessage(command));
            if (command.userInfo != null && TextUtils.isEmpty(command.userInfo.profile_image)) {
                SmGatewayManager.getInstance().fetchUserProfile(command.userInfo);
            }
        }
    }

    private void processChatMessage(RoomMessageCommand command) {
        if (myUserId.equalsIgnoreCase(String.valueOf(command.fromUid))) {
            return;
        }
        // The sender's cached user is cloned so the bubble and barrage ids set below don't change
        // the shared cache. If cloning fails, the shared object is used.
        command.userInfo = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(command.fromUid), command.fromNickName);
        MessageCommentBean bean = new MessageCommentBean();
        try {
            bean.userBean = (UserInfo) command.userInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            bean.userBean = command.userInfo;
        }
        bean.userBean.profile_image = UserInfo.getUserProfileImageLocal(command.userInfo, true);
        if (command.decoInfo != null && command.decoInfo.decoType == 0) {
            bean.userBean.extraBean.bubbleInfoId = "" + command.decoInfo.decoId;
        }
        if (command.decoInfo != null && command.decoInfo.decoType == 1) {
            bean.userBean.extraBean.barrageInfoId = "" + command.decoInfo.decoId;
        }
        bean.fromUserName = command.fromNickName;
        bean.message = command.chatContent;
        if (command.mentionedUidList != null) {
            boolean mentionNotified = false;
            for (UserInfo info : command.mentionedUidList) {
                // Each "@name" mention whose name appears in the text is turned into a formatted
                // user tag. The @-alert fires at most once per message, even if this user is
                // mentioned twice.
                if (bean.message.contains(info.nickName)) {
                    bean.message = bean.message.replace("@" + info.nickName,
                            HashTagUtils.formatUserName(String.valueOf(info.uid), info.nickName));
                }
                if (!mentionNotified && info.uid == StringUtils.toLong(myUserId)) {
                    view.onAtMessage();
                    mentionNotified = true;
                }
            }
        }
        sendComment(bean);
    }

    private void onUserRoleUpdated(UserInfo info) {
        // Role flags for this user are applied on the main thread because they change the view.
        // The room user list is updated on the calling thread.
        if (myUserId.equalsIgnoreCase(String.valueOf(info.uid))) {
            disposables.add(AndroidSchedulers.mainThread().scheduleDirect(() -> applyMyRoles(info)));
        }
        roomData.updateRoomUser(info);
    }

    private void applyMyRoles(UserInfo info) {
        List<Integer> roles = info.roles;
        boolean handled = false;
        boolean isAdmin = false;
        boolean isCoFounder = false;
        boolean isContractSinger = false;
        if (roles != null && roles.size() > 0) {
            for (Integer integer : roles) {
                // Roles are turned into three flags. Role ids other than Admin, CoFounder and
                // ContractSinger are ignored.
                switch (KTVMemberRole.getRoleByID(integer)) {
                    case Admin:
                        isAdmin = true;
                        break;
                    case CoFounder:
                        isCoFounder = true;
                        break;
                    case ContractSinger:
                        isContractSinger = true;
                        break;
                    default:
                        break;
                }
            }
        }
        // When both the admin and co-founder flags change together, both are stored, but only the
        // roles now granted are announced, and handled blocks the single-flag branches below. For
        // example, going from neither to both raises two notifications.
        if (getRoomRelation().isAdmin() != isAdmin && getRoomRelation().isCoFounder() != isCoFounder) {
            getRoomRelation().updateAdmin(isAdmin);
            getRoomRelation().updateCoOwner(isCoFounder);
            if (isAdmin) {
                view.onRoleChanged(KTVMemberRole.Admin, isAdmin);
            }
            if (isCoFounder) {
                view.onRoleChanged(KTVMemberRole.CoFounder, isCoFounder);
            }
            handled = true;
        }
        if (getRoomRelation().isAdmin() != isAdmin && !handled) {
            getRoomRelation().updateAdmin(isAdmin);
            view.onRoleChanged(KTVMemberRole.Admin, isAdmin);
        }
        if (getRoomRelation().isCoFounder() != isCoFounder && !handled) {
            getRoomRelation().updateCoOwner(isCoFounder);
            view.onRoleChanged(KTVMemberRole.CoFounder, isCoFounder);
        }
        // The contract-singer flag is compared and announced on its own, whatever happened above.
        if (getRoomRelation().isContractSinger() != isContractSinger) {
            getRoomRelation().updateContractSinger(isContractSinger);
            view.onRoleChanged(KTVMemberRole.ContractSinger, isContractSinger);
        }
    }

    protected void onRoomUserNotify(RoomMessageCommand command) {
        // Type 0 means removed from the room, 1 cleared by the socket server, 2 a version not
        // supported. Other types are ignored.
        int roomUserNotifyType = command.roomUserNotifyType;
        if (roomUserNotifyType == 0) {
            if (listener != null) {
                listener.reportStop("remove");
            }
            ToastUtilsKt.showToast(appContext.getString(R.string.party_kick_out_room_tip));
        } else if (roomUserNotifyType == 1) {
            Logger2.d(TAG, "onRoomUserNotifyCommand---CLEAN_USER");
            if (listener != null) {
                listener.reportUserCleared("User Clear By Socket Server");
                listener.reportStop("User Clear By Socket Server");
            }
            String errorText = appContext.getString(R.string.party_socket_server_login_failed_tip) + "("
                    + ResourceUtils.getString(R.string.common_error_code_tips) + " : "
                    + command.roomUserNotifyType + ")";
            ToastUtilsKt.showToast(errorText);
        } else if (roomUserNotifyType == 2) {
            ToastUtilsKt.showToast(ResourceUtils.getString(R.string.party_user_version_not_support) + "("
                    + ResourceUtils.getString(R.string.common_error_code_tips) + " : "
                    + command.roomUserNotifyType + ")");
        }
    }

    private void onSystemCommand(SystemCommand command) {
        // Only type 1 aimed at this user's id counts. The toast wording depends on whether the
        // user was singing.
        if (command.type == 1
                && command.uid == UriExtKt.toLongOrZero(UserManager.INSTANCE.getUserId())) {
            String tip = appContext.getString(R.string.party_login_other_device);
            if (singing) {
                tip = appContext.getString(R.string.party_login_other_device_singing);
            }
            if (listener != null) {
                listener.reportStop("login_other_device");
            }
            ToastUtilsKt.showToast(tip);
        } else {
            int type = command.type;
        }
    }

    protected void onRoomTinyCommand(RoomMessageCommand command) {
        // Type 1 stops the queue-removal timer and, unless this user sent it, shows the
        // removal-success toast on the main thread. Type 3 stores cut-sing time and limit. Type 9
        // replaces the announcement.
        switch (command.tinyType) {
            case 1: {
                stopQueueTimer();
                long myUid = 0L;
                try {
                    myUid = Long.parseLong(UserManager.INSTANCE.getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (command.fromUid == myUid) {
                    return;
                }
                disposables.add(AndroidSchedulers.mainThread().scheduleDirect(PartyPresenter::showSingerRemovedToast));
                break;
            }
            case 3:
                if (!TextUtils.isEmpty(command.tinyContent)) {
                    UserCutSingBean bean = JsonUtils.fromJson(command.tinyContent, UserCutSingBean.class);
                    if (bean != null) {
                        Log.d(TAG, "onRoomCommonCommand: cutSingLimit=" + bean.getCutSingLimit() + " cutSingTime=" + bean.getCutSingTime());
                        roomData.setCutsingTimeSeconds(bean.getCutSingTime());
                        roomData.setCutsingLimitType(bean.getCutSingLimit());
                    }
                }
                break;
            case 9: {
                PartyRoomAnnouncement announcement = JsonUtils.fromJson(command.tinyContent, PartyRoomAnnouncement.class);
                if (announcement != null) {
                    roomData.getRoom().setAnnouncement(announcement.notice);
                }
                break;
            }
            default:
                break;
        }
    }

    private static void showSingerRemovedToast() {
        ToastUtilsKt.showToastResId(R.string.party_queue_option_remove_singer_success);
    }

    protected void postRoomCommand(RoomMessageCommand command) {
        // Room commands are always handled on the main thread.
        disposables.add(AndroidSchedulers.mainThread().scheduleDirect(() -> handleRoomCommand(command)));
    }

    private void handleRoomCommand(RoomMessageCommand command) {
        // Commands arriving after onStop are dropped.
        if (command == null || !started) {
            return;
        }
        long fromUid = command.fromUid;
        String nickName = command.userInfo != null ? command.userInfo.nickName : "";
        int notifyType = command.notifyType;
        // Challenge result 3 also posts a paused announcement. Any result other than 0 shows the
        // result view.
        if (notifyType == 15) {
            if (command.giftChallengeItem != null) {
                if (command.giftChallengeItem.challengeResult == 3) {
                    dispatchMessage(new MessageAnnouncementBean(ResourceUtils.getString(R.string.ktv_gift_challenge_has_been_paused), 0));
                }
                if (command.giftChallengeItem.challengeResult != 0) {
                    view.showGiftChallengeResult(roomData.getSinger(), command.giftChallengeItem);
                }
            }
            return;
        }
        switch (notifyType) {
            case 0: {
                Log.d(TAG, "nickName:" + nickName + " Join Queue");
                // The queue is refreshed first. The join line needs a positive sender uid, user
                // info and a queue item, and its type depends on whether the item is a chorus.
                refreshQueueIfNeeded(command);
                if (fromUid > 0L && command.userInfo != null && command.queueItem != null) {
                    MessageUpQueueBean bean;
                    if (command.queueItem.isChorus()) {
                        bean = new MessageChorusUpQueueBean();
                    } else {
                        bean = new MessageSoloUpQueueBean();
                    }
                    bean.userBean = command.userInfo;
                    bean.queueItem = command.queueItem;
                    dispatchMessage(bean);
                }
                break;
            }
            case 1: {
                Log.d(TAG, "nickName:" + nickName + " Quit Queue");
                refreshQueueIfNeeded(command);
                if (fromUid > 0L && command.userInfo != null) {
                    MessageDownQueueBean bean = new MessageDownQueueBean();
                    UserInfo user = command.userInfo;
                    // When this user left the queue, the sing UI is cancelled and the quit is
                    // reported.
                    if (myUserId.equalsIgnoreCase("" + user.uid)) {
                        view.onSingCancel();
                        if (listener != null) {
                            listener.reportQuit("remove", getCurrentQueueItem());
                        }
                    }
                    bean.userBean = user;
                    dispatchMessage(bean);
                }
                break;
            }
            case 2: {
                Logger2.d(TAG, "nickName:" + nickName + " Start Sing");
                // The view shows the command's singer, and the stored queue takes the same singer
                // record.
                if (fromUid > 0L && command.userInfo != null) {
                    view.showSingerQueue(command.singer, roomData.getQueueItems());
                    MessageStartSingBean bean = new MessageStartSingBean();
                    bean.userBean = command.userInfo;
                    bean.songName = "";
                    if (command.singer != null) {
                        bean.songName = command.singer.song_name;
                    }
                    dispatchMessage(bean);
                }
                if (roomData.getQueue() != null) {
                    roomData.getQueue().singer = command.singer;
                    // The singer's own client only records the start. Every other client switches
                    // to the singer's stream type.
                    if (!myUserId.equalsIgnoreCase(String.valueOf(fromUid))) {
                        switchStream(command.singer.stream_type);
                        // As the chorus partner of someone else's singing, this user restarts
                        // publishing: type 1 through restartStream, type 2 with the URLs from
                        // stream_info.
                        if (command.singer.isChorus()
                                && myUserId.equalsIgnoreCase(String.valueOf(command.singer.queueExtra.chorus_uid))) {
                            if (streamType == 1) {
                                restartStream(fromUid);
                                resetNetworkErrors();
                            } else if (streamType == 2) {
                                KaxInfo info = KaxInfo.parse(command.singer.queueExtra.stream_info);
                                if (!TextUtils.isEmpty(info.audioPlay) && !TextUtils.isEmpty(info.pushPublish)) {
                                    restartStreamWithUrls(fromUid, info.audioPlay, info.pushPublish);
                                    resetNetworkErrors();
                                } else if (listener != null) {
                                    listener.reportStreamInfoInvalid();
                                }
                                Logger2.e(TAG, "kax aply: " + info.audioPlay);
                                Logger2.e(TAG, "kax pply: " + info.pushPlay);
                            }
                        } else {
                            // Listeners stop the old stream and, for kax, play pushPlay for a
                            // chorus or audioPlay for a solo. If the URL is missing, the invalid
                            // info is reported.
                            view.onSingerChanged(roomData.getSinger());
                            if (streamController != null) {
                                streamController.stop();
                                if (streamType == 2) {
                                    KaxInfo info = KaxInfo.parse(command.singer.queueExtra.stream_info);
                                    String playUrl;
                                    if (command.singer.isChorus()) {
                                        playUrl = info.pushPlay;
                                    } else {
                                        playUrl = info.audioPlay;
                                    }
                                    if (!TextUtils.isEmpty(playUrl)) {
                                        streamController.startStreamFor(false, inForeground, playUrl);
                                    } else if (listener != null) {
                                        listener.reportStreamInfoInvalid();
                                    }
                                }
                            }
                        }
                    } else {
                        ProcessTimeRecorder.getInstance().setStarted(true);
                        if (listener != null) {
                            listener.reportSingStart();
                        }
                    }
                }
                RxBus.getInstance().post(new SingCommandNotifyEvent(Singer.SingCommand.SINGING));
                // A challenge that starts with the song replaces any earlier result view.
                if (GiftChallengeHelper.INSTANCE.isChallengeStart(command)) {
                    view.hideGiftChallengeResult();
                    view.showGiftChallengeStart(command.singer, command.giftChallengeItem.info);
                }
                break;
            }
            case 3: {
                Log.d(TAG, "nickName:" + nickName + " Finish Sing");
                // A finish command disposes the pending init timeout. Local singing then stops
                // with the server's reason and without a status report.
                if (singerInitTimeout != null && !singerInitTimeout.isDisposed()) {
                    singerInitTimeout.dispose();
                }
                if (singing) {
                    stopSingWithServerCommand(command.finishReason);
                }
                // singWayFinsihMsg 1 posts the chorus summary with both singers' starlight.
                // Otherwise a solo summary is posted when the sender uid is positive.
                if (command.singWayFinsihMsg == 1) {
                    MessageChorusFinishSingBean bean = new MessageChorusFinishSingBean();
                    String singerName = command.singer != null ? command.singer.userName : command.fromNickName;
                    String chorusName = command.singer != null && command.singer.queueExtra != null
                            ? command.singer.queueExtra.chorusName : "";
                    bean.userBean = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(command.singerUidFinishMsg), singerName);
                    bean.isRoomOwner = myUserId.equals(String.valueOf(getRoom().creatorId));
                    bean.singer_starlight = command.starlightFinishMsg;
                    bean.room_creator_gold = command.roomFinishCreatorGoldMsg;
                    bean.chorusSinger = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(command.chorusUidFinishMsg), chorusName);
                    bean.chorus_starlight = command.chorusSingerStarlightFinishMsg;
                    dispatchMessage(bean);
                } else if (fromUid > 0L) {
                    MessageFinishSingBean bean = new MessageFinishSingBean();
                    bean.userBean = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(command.singerUidFinishMsg), command.fromNickName);
                    bean.isRoomOwner = myUserId.equals(String.valueOf(getRoom().creatorId));
                    bean.singer_starlight = command.starlightFinishMsg;
                    bean.room_creator_gold = command.roomFinishCreatorGoldMsg;
                    dispatchMessage(bean);
                }
                Singer singer = roomData.getSinger();
                // The stored singer is marked FINISH only when it is the sender. This user's queue
                // item is cleared when it belonged to that singer.
                if (singer != null && singer.uid == command.fromUid) {
                    singer.status = Singer.SingCommand.FINISH;
                    if (roomData.getCurrentQueueItem() != null && roomData.getCurrentQueueItem().uid == singer.uid) {
                        roomData.setCurrentQueueItem(null);
                    }
                    view.showSingerQueue(singer, roomData.getQueueItems());
                }
                view.refreshSingButton();
                if (streamController != null) {
                    streamController.stop();
                }
                break;
            }
            case 4:
                Log.d(TAG, "nickName:" + nickName + " Rank Update");
                refreshQueueIfNeeded(command);
                break;
            case 5:
                Log.d(TAG, "nickName:" + nickName + " Singer Init");
                // While singing, an init command re-arms the timeout, so the song ends if no
                // finish or start follows within retryDelayMs. The queue is then reloaded with
                // retries.
                if (singing) {
                    if (singerInitTimeout != null && !singerInitTimeout.isDisposed()) {
                        singerInitTimeout.dispose();
                    }
                    singerInitTimeout = AndroidSchedulers.mainThread().scheduleDirect(this::onSingerChangedTimeout, retryDelayMs, TimeUnit.MILLISECONDS);
                }
                if (listener != null) {
                    listener.release();
                }
                fetchQueueWithRetry(2);
                break;
            case 6: {
                Log.d(TAG, "nickName:" + nickName + " Give up");
                // The stored singer is marked GIVEUP and the page updated. A give-up by this user
                // is reported to the listener.
                if (roomData.getSinger() != null) {
                    try {
                        if (UserManager.INSTANCE.isCurrentUser(String.valueOf(roomData.getSinger().uid))) {
                            listener.reportGiveUp();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    roomData.getSinger().status = Singer.SingCommand.GIVEUP;
                    view.onSingerChanged(roomData.getSinger());
                }
                RoomManager.INSTANCE.getQueue(0).subscribe(queueCallback);
                // The give-up line is posted only for other users' give-ups.
                if (fromUid > 0L && !myUserId.equalsIgnoreCase("" + fromUid) && command.userInfo != null) {
                    MessageGiveUpBean bean = new MessageGiveUpBean();
                    bean.userBean = command.userInfo;
                    dispatchMessage(bean);
                }
                RxBus.getInstance().post(new SingCommandNotifyEvent(Singer.SingCommand.GIVEUP));
                break;
            }
            case 7:
                if (roomData.getSinger() != null) {
                    Singer singer = command.singer;
                    long chorusUid = command.singer.queueExtra != null ? command.singer.queueExtra.chorus_uid : 0L;
                    // The && binds tighter than ||, so the command is ignored when this user is
                    // neither the singer nor the chorus partner, or when the singing id differs
                    // from the stored singer's.
                    if (!TextUtils.equals(myUserId, String.valueOf(roomData.getSinger().uid))
                            && !TextUtils.equals(myUserId, String.valueOf(chorusUid))
                            || !TextUtils.equals(String.valueOf(singer.singing_id),
                            String.valueOf(roomData.getSinger().singing_id))) {
                        break;
                    }
                    onSingerKicked(fromUid, command.finishReason);
                }
                break;
            case 8:
                // Type 8 is an application for a queued chorus (singing id from the queue item),
                // and type 9 one for the chorus being sung.
                handleChorusApply(command.fromUid, command.queueItem.singing_id, false, command);
                break;
            case 9:
                handleChorusApply(command.fromUid, command.singer.singing_id, true, command);
                break;
            case 10:
                if (command.giftChallengeItem != null && command.giftChallengeItem.info != null) {
                    // Type 10 announces a new challenge, 12 a changed one, and 11 only posts the
                    // closed text.
                    String text = buildChallengeText(command.giftChallengeItem.info, false);
                    dispatchMessage(new MessageAnnouncementBean(text, 0));
                }
                break;
            case 11:
                if (command.giftChallengeItem != null && command.giftChallengeItem.info != null) {
                    dispatchMessage(new MessageAnnouncementBean(ResourceUtils.getString(R.string.ktv_gift_challenge_closed), 0));
                }
                break;
            case 12:
                if (command.giftChallengeItem != null && command.giftChallengeItem.info != null) {
                    String text = buildChallengeText(command.giftChallengeItem.info, true);
                    dispatchMessage(new MessageAnnouncementBean(text, 0));
                }
                break;
            default:
                break;
        }
    }

    private void onSingerChangedTimeout() {
        // Runs when no start or finish followed a singer-init command in time. Singing ends
        // without a status report.
        Logger2.d(TAG, "\u5ef6\u8fdf\u6267\u884c CODE_PARTY_GATEWAY_SINGER_CHANGED_ERROR");
        onSingError(false, "103002004", "exception");
    }

    private void refreshQueueIfNeeded(RoomMessageCommand command) {
        // When the user id doesn't parse, 0 is used. Changes by other users while the head pager
        // is busy are deferred through queueDirty. Everything else reloads the queue now.
        long myUid;
        try {
            myUid = Long.parseLong(UserManager.INSTANCE.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
            myUid = 0L;
        }
        if (view.isHeadPagerBusy() && command.fromUid != myUid) {
            queueDirty = true;
        } else {
            RoomManager.INSTANCE.getQueue(0).subscribe(queueCallback);
        }
    }

    /**
     * changed picks the header text. The time line uses the formatted challenge duration, and
     * failType 1 picks the guide line about leaving automatically.
     */
    private String buildChallengeText(GiftChallengeInfo info, boolean changed) {
        StringBuilder builder = new StringBuilder();
        if (changed) {
            builder.append(ResourceUtils.getString(R.string.ktv_gift_challenge_changed));
        } else {
            builder.append(ResourceUtils.getString(R.string.ktv_gift_challenge_open));
            builder.append("\ud83d\udc83\ud83d\udc83\ud83d\udc83");
        }
        builder.append("\n");
        builder.append(ResourceUtils.getString(R.string.ktv_gift_challenge_chat_time_tip,
                TimeFormatter.formatDuration(info.challengeTime)));
        builder.append("\u23f3\u23f3\u23f3");
        builder.append("\n");
        builder.append(ResourceUtils.getString(R.string.ktv_gift_challenge_chat_score_tip,
                Integer.valueOf(info.challengeScore)));
        builder.append(" \ud83c\udf81\ud83c\udf81\ud83c\udf81");
        if (info.failType == 1) {
            builder.append("\n");
            builder.append(ResourceUtils.getString(R.string.ktv_gift_challenge_guide_join_auto_leave_tip));
            builder.append("\ud83d\udcaa");
        } else {
            builder.append("\n");
            builder.append(ResourceUtils.getString(R.string.ktv_gift_challenge_guide_join_tip));
            builder.append("\ud83d\udcaa");
        }
        return builder.toString();
    }

    private void handleChorusApply(long uid, long singingId, boolean isSinging, RoomMessageCommand command) {
        // The map and list changes run on the computation thread. The view reacts on the main
        // thread only when something changed.
        Observable.fromCallable(() -> applyChorusRequest(singingId, uid, isSinging, command))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChorusApplyResult);
    }

    private Boolean applyChorusRequest(long singingId, long uid, boolean isSinging, RoomMessageCommand command) throws Exception {
        Singer singer = roomData.getSinger();
        // For the chorus being sung with a matching singing id, the applicant is marked ready,
        // whether or not they had applied before.
        if (singer != null && singer.isChorus() && singer.singing_id == singingId) {
            if (singer.queueExtra.chorus_applys_map == null) {
                singer.queueExtra.chorus_applys_map = new ConcurrentHashMap<>();
            }
            if (!singer.queueExtra.chorus_applys_map.containsKey(uid)) {
                singer.queueExtra.chorus_applys_map.put(uid, new QueueExtra.ChorusApply(true));
            } else {
                singer.queueExtra.chorus_applys_map.put(uid, new QueueExtra.ChorusApply(true));
            }
            return true;
        }
        // For a queued chorus, a command carrying a queue item replaces that item. Otherwise a
        // not-ready application is added.
        if (!isSinging) {
            List<QueueItem> list = roomData.getQueueItems();
            if (list == null) {
                return false;
            }
            if (command != null && command.queueItem != null) {
                return replaceQueueItem(command, list);
            }
            return addChorusApply(uid, singingId, list);
        }
        return false;
    }

    private void onChorusApplyResult(Boolean changed) throws Exception {
        // After a local change, the gateway's queue-changed flag is reset, the queue redrawn and
        // the sing UI cancelled.
        if (changed) {
            SmGatewayManager.getInstance().setQueueChanged(false);
            view.showSingerQueue(roomData.getSinger(), roomData.getQueueItems());
            view.onSingCancel();
        }
    }

    private boolean addChorusApply(long uid, long singingId, List<QueueItem> list) {
        // Only the first chorus item with the singing id is used. An applicant already listed
        // returns false and leaves the entry as it was.
        for (QueueItem item : list) {
            if (item == null || !item.isChorus() || item.singing_id != singingId) {
                continue;
            }
            if (item.queueExtra.chorus_applys_map == null) {
                item.queueExtra.chorus_applys_map = new ConcurrentHashMap<>();
            }
            if (!item.queueExtra.chorus_applys_map.containsKey(uid)) {
                item.queueExtra.chorus_applys_map.put(uid, new QueueExtra.ChorusApply(false));
                return true;
            }
            break;
        }
        return false;
    }

    private boolean replaceQueueItem(RoomMessageCommand command, List<QueueItem> list) {
        // Replaces the first chorus item with the command's singing id. Returns false when none
        // matches.
        int size = list.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            QueueItem item = list.get(i);
            if (item != null && item.isChorus() && item.singing_id == command.queueItem.singing_id) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            list.set(index, command.queueItem);
            return true;
        }
        return false;
    }

    public void recoverSinging() {
        // Playback stops first. If this user started the turn but has no start response, the turn
        // is given up and an error shown. Otherwise the view goes back to the sing page.
        if (streamController != null) {
            streamController.stop();
        }
        if (roomData.getSinger() != null && roomData.getSinger().isMeStartSinger() && roomData.getStartResponse() == null) {
            giveUpSing();
            view.showRoomError();
        } else {
            view.onTurnToSing();
        }
    }

    private int switchStream(int type) {
        // Returns 1 when the host activity is gone, after stopping the presenter. Returns 2 when
        // the reused floating-window controller is null, and 0 otherwise. The same type with an
        // existing controller is a no-op.
        Activity activity = view.getHostActivity();
        if (activity == null) {
            onStop();
            return 1;
        }
        int result = 0;
        if (type == currentStreamType && streamController != null) {
            return 0;
        }
        currentStreamType = type;
        // Stream info always comes from the room's first stream entry, parsed for the new type,
        // and the old controller is destroyed.
        streamInfo = StreamInfoUtils.parseStreamInfo(getRoom().streams.get(0), type);
        Logger2.d(TAG, "psiInfo = " + streamInfo);
        if (streamController != null) {
            streamController.destroy();
            streamController = null;
        }
        // 优先复用悬浮窗中的流控制器
        if (PartyFloatWindow.INSTANCE.hasStreamController()) {
            // A controller kept by the floating window is taken back so playback carries over. It
            // is marked not running and gets this presenter's log listener.
            streamController = PartyFloatWindow.INSTANCE.getStreamController();
            PartyFloatWindow.INSTANCE.setCurrentWindow(null);
            StreamController controller = streamController;
            controller.running = false;
            controller.setLogListener(listener);
            if (streamController == null) {
                result = 2;
            }
        } else {
            streamController = new StreamController(getRoomId(), myUserId, listener);
        }
        streamController.init(App.INSTANCE, streamInfo);
        if (listener != null) {
            listener.controller = streamController;
        }
        // Normalizes the type: for example, raw types 0 and 1 both give streamType 1, and only 2
        // gives 2.
        streamType = type == 2 ? 2 : 1;
        return result;
    }

    private void stopSingWithServerCommand(int reason) {
        Logger2.d(TAG, "stopSingWithServerCommand: reason = " + reason);
        String finishType;
        // Reason 2 is a normal end. 1001 and 1002 name the singer or the chorus partner who ended
        // it, and 1003 means removal. Other reasons show RoomManager's tip with the code. The song
        // then finishes without reporting.
        if (reason == 2) {
            view.stopSinging(ResourceUtils.getString(R.string.party_singer_singing_ending));
            finishType = "initiative";
        } else {
            String emptyName = " ";
            switch (reason) {
                case 1001: {
                    UserInfo userInfo = roomData.getSinger().getUserInfo();
                    view.stopSinging(ResourceUtils.getString(R.string.party_chorus_sing_finish_by_user,
                            userInfo != null ? userInfo.getShortNickName() : emptyName));
                    finishType = "initiative";
                    break;
                }
                case 1002: {
                    QueueExtra queueExtra = roomData.getSinger().queueExtra;
                    UserInfo info = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(queueExtra.chorus_uid), queueExtra.chorusName);
                    view.stopSinging(ResourceUtils.getString(R.string.party_chorus_sing_finish_by_user,
                            info != null ? info.getShortNickName() : emptyName));
                    finishType = "initiative";
                    break;
                }
                case 1003:
                    view.stopSinging(ResourceUtils.getString(R.string.party_room_singer_been_removed));
                    finishType = "remove";
                    break;
                default: {
                    String reasonText = RoomManager.INSTANCE.getTipOrDefault(reason,
                            ResourceUtils.getString(R.string.party_room_net_reason_stop_sing));
                    view.stopSinging(reasonText + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : "
                            + reason + ")");
                    finishType = "exception";
                    break;
                }
            }
        }
        finishSing(false, reason, finishType);
    }

    public void onSingError(boolean report, String errCode, String finishType) {
        Logger2.e(TAG, "onSingError()--->errCode = " + errCode);
        if (listener != null) {
            listener.reportSingError(errCode);
        }
        String reasonText = ResourceUtils.getString(R.string.party_room_net_reason_stop_sing);
        // The unstable-network tip is used only after socket errors set lastErrorCode to -3.
        String tip = this.lastErrorCode == -3 ? ResourceUtils.getString(R.string.network_is_unstable_tip) : reasonText;
        view.stopSinging(tip + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + errCode + ")");
        int reason = 3;
        // A numeric code becomes the finish reason. For example, "103002005" gives 103002005, and
        // an unparsable code keeps 3.
        try {
            reason = Integer.parseInt(errCode);
        } catch (Exception e) {
        }
        finishSing(report, reason, finishType);
    }

    public long getPlayPosition() {
        // Returns 0 without a player or room. Otherwise it is the player position minus
        // startTimeMs.
        return streamController != null && streamController.getPlayer() != null && getRoom() != null
                ? streamController.getPlayer().getPlayPosition() - startTimeMs : 0L;
    }

    @Override
    public void finishSing(boolean report, int reason, String finishType) {
        Logger2.d(TAG, "finishSing()--->");
        // Local state is reset only when a turn is active. Temp files are kept when this user is
        // the chorus secondary. Without a controller the stop callback never runs, so no status is
        // reported.
        boolean wasSinging = this.singing;
        if (wasSinging) {
            singerInitSent = false;
            this.singing = false;
            try {
                resetSingLog();
                if (!roomData.getSinger().isMeChorusSecondary() && songDownloader != null) {
                    songDownloader.deleteTempFilesAsync();
                }
                ProcessTimeRecorder.getInstance().put("result", Integer.valueOf(reason));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (streamController != null) {
            streamController.stopSinging(() -> onStreamStopped(wasSinging, report, reason));
        }
    }

    private void onStreamStopped(boolean wasSinging, boolean report, int reason) {
        // The server is told only when the turn was active, reporting was asked for, and this user
        // is still in the singer record. A normal end (reason 2) waits 3 seconds.
        if (wasSinging && report && roomData.getSinger() != null && roomData.getSinger().isMeInSinger()) {
            Scheduler scheduler = AndroidSchedulers.mainThread();
            scheduler.scheduleDirect(() -> sendFinishStatus(reason), reason == 2 ? 3L : 0L, TimeUnit.SECONDS);
        }
    }

    private void sendFinishStatus(int reason) {
        // Reasons 2, 1001 and 1002 are sent as they are, and any other reason as 3. For example,
        // 1003 sends 3.
        int status = reason != 2 && reason != 1001 && reason != 1002 ? 3 : reason;
        reportChorusStatus(roomData.getSingingId(), status);
    }

    private void onSingerKicked(long uid, int reason) {
        // A singing turn finishes with removal reason 1003 and a report. A turn not yet singing is
        // given up. The tip depends on whether the reason is 2001.
        if (roomData.getSinger().isSinging()) {
            finishSing(true, 1003, "remove");
        } else {
            giveUpSing();
        }
        RxBus.getInstance().post(new KickOutSingerEvent(true));
        String tip = reason != 2001 ? ResourceUtils.getString(R.string.party_room_singer_been_removed)
                : ResourceUtils.getString(R.string.finish_reason_challenge_kick_out);
        view.stopSinging(tip);
        SMGatewayRequester.getInstance().notifyKicked(uid, null);
    }

    @Override
    public boolean isFounder() {
        // Each role check returns false when no relation is loaded.
        return getRoomRelation() != null && getRoomRelation().isFounder();
    }

    @Override
    public boolean isCoFounder() {
        return getRoomRelation() != null && getRoomRelation().isCoFounder();
    }

    @Override
    public boolean isAdmin() {
        return getRoomRelation() != null && getRoomRelation().isAdmin();
    }

    @Override
    public long getRoomId() {
        // The room getters return 0 when no room is loaded.
        if (getRoom() != null) {
            return getRoom().id;
        }
        return 0L;
    }

    @Override
    public long getRoomLevel() {
        if (getRoom() != null) {
            return getRoom().level;
        }
        return 0L;
    }

    @Override
    public int getRoomMode() {
        if (getRoom() != null) {
            return getRoom().roomMode;
        }
        return 0;
    }

    public void updateUserRoles(RoomBean.RoomUserModel model) {
        // Finds the first online user whose uid matches. Roles are rebuilt in a fixed order from
        // the model flags. For example, owner plus admin gives [Founder, Admin]. This user's own
        // relation is updated too.
        Iterator<UserInfo> iterator = getOnlineUsers().iterator();
        UserInfo info;
        do {
            if (!iterator.hasNext()) {
                info = null;
                break;
            }
            info = iterator.next();
        } while (!TextUtils.equals(String.valueOf(info.uid), model.userID));
        if (info != null) {
            List<Integer> roles = new ArrayList<>();
            if (model.isOwner) {
                roles.add(Integer.valueOf(KTVMemberRole.Founder.getId()));
            }
            if (model.isCoOwner) {
                roles.add(Integer.valueOf(KTVMemberRole.CoFounder.getId()));
            }
            if (model.isAdmin()) {
                roles.add(Integer.valueOf(KTVMemberRole.Admin.getId()));
            }
            if (model.isBroad) {
                roles.add(Integer.valueOf(KTVMemberRole.ContractSinger.getId()));
            }
            info.roles = roles;
            if (myUserId.equals(model.userID)) {
                getRoomRelation().updateRoles(roles);
            }
        }
    }

    private RoomBean getRoom() {
        return roomData.getRoom();
    }

    private QueueItem getCurrentQueueItem() {
        return roomData.getCurrentQueueItem();
    }

    private RoomLogState getRoomStats() {
        return roomData.getLogExtras();
    }

    @Override
    public void setTargetUid(long targetUid) {
        this.targetUid = targetUid;
        SmGatewayManager.getInstance().setTargetUid(targetUid);
    }

    public long getTargetUid() {
        return targetUid;
    }

    public UserInfo getTargetUserInfo() {
        // Without a cached user, the target falls back to the singer when the uids match. In every
        // other case it gets the room creator's data with the Founder role.
        UserInfo info = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(targetUid));
        if (info == null) {
            UserInfo singerInfo;
            if (getRoomData().getSinger() != null) {
                singerInfo = getRoomData().getSinger().getUserInfo();
            } else {
                singerInfo = null;
            }
            info = new UserInfo();
            if (singerInfo != null && targetUid == singerInfo.uid) {
                info.uid = singerInfo.uid;
                info.nickName = singerInfo.nickName;
                info.profile_image = singerInfo.profile_image;
            } else {
                info.uid = getRoom().creatorId;
                info.nickName = getRoom().creatorName;
                info.profile_image = getRoom().creatorProfileImage;
                List<Integer> roles = new ArrayList<>();
                roles.add(Integer.valueOf(KTVMemberRole.Founder.getId()));
                info.roles = roles;
            }
        }
        return info;
    }

    public KtvRoomState getRoomData() {
        return roomData;
    }

    public long getCreatorId() {
        if (getRoom() != null) {
            return getRoom().creatorId;
        }
        return 0L;
    }

    @Override
    public void cancelDownload() {
        // Stops the download and any stream creation together, so a cancelled song cannot later
        // join the queue from onStreamCreated.
        if (songDownloader != null) {
            songDownloader.cancel();
        }
        if (streamCreator != null) {
            streamCreator.release();
            streamCreator = null;
        }
        if (streamTimeoutTask != null) {
            streamTimeoutTask.dispose();
            streamTimeoutTask = null;
        }
        roomData.setPending(false);
    }

    @Override
    public boolean isHost() {
        // MultiVoiceHost is mapped onto room data: host means founder, owner means co-founder,
        // host status means room level, and permission means room mode.
        return isFounder();
    }

    @Override
    public boolean isOwner() {
        return isCoFounder();
    }

    @Override
    public long getHostStatus() {
        return getRoomLevel();
    }

    @Override
    public boolean isRestricted() {
        return true;
    }

    @Override
    public int getMultiChatPermission() {
        return getRoomMode();
    }

    @Override
    public void kickUser(String uid) {
        try {
            // A uid that doesn't parse is caught here. A guardian error gets its own toast.
            RoomManager.INSTANCE.removeSinger(Long.valueOf(uid).longValue())
                    .subscribe(PartyPresenter::onUserRemoved, PartyPresenter::onUserRemoveFailed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onUserRemoved(SMGatewayResponse response) throws Exception {
        ToastUtilsKt.showToastResId(R.string.party_remove_room_success);
    }

    private static void onUserRemoveFailed(Throwable throwable) throws Exception {
        if (throwable instanceof RequestException
                && ((RequestException) throwable).errCode == RequestException.ERROR_GUARDIAN_ROOM) {
            ToastUtilsKt.showToastResId(R.string.party_remove_guardian_from_room_tips);
            return;
        }
        ToastUtilsKt.showToastResId(R.string.party_queue_option_remove_singer_failed);
    }

    @Override
    public void leaveQueue() {
        // The quit is reported as user-initiated before the queue item is withdrawn.
        if (listener != null) {
            listener.reportQuit("initiative", getCurrentQueueItem());
        }
        quitSingerQueue();
    }

    @Override
    public void startDownload(SMMediaBean bean) {
        // The song download and stream creation (state 1) start together. Whichever finishes
        // second goes on to the queue join.
        if (bean != null && appContext != null) {
            roomData.setPending(true);
            RecordingLogTracker.getInstance().put("song_id", bean.getSongId());
            RecordingLogTracker.getInstance().put("network", Integer.valueOf(NetworkUtil.getNetworkTypeCode(appContext)));
            view.onQueueStart();
            songDownloader = new RecordingPreparer(view.getHostActivity(), bean);
            songDownloader.setCallback(new RecordingPreparer.RecordingCallback() {
                @Override
                public void onProgress(int progress) {
                    Logger2.d(TAG, "onProgress: " + progress);
                    view.onQueueProgress(progress);
                    roomData.setPending(true);
                }

                @Override
                public void onSongReady(GetUserSongResponse res) {
                    Logger2.d(TAG, "onSuccess");
                    try {
                        RecordingLogTracker.getInstance().setEndTime(System.currentTimeMillis());
                        RecordingLogTracker.getInstance().put("result", "success");
                        RecordingLogTracker.getInstance().putAll(roomData.getBaseLogRecordParams());
                        EventLogger.getInstance()
                                .logEvent("party_room", "room_song", null, RecordingLogTracker.getInstance().getParams());
                        RecordingLogTracker.getInstance().reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }
                    roomData.setPendingResponse(res);
                    // For kax rooms the join waits for stream info on the main thread. Other types
                    // join the queue at once.
                    if (streamType == 2) {
                        AndroidSchedulers.mainThread().scheduleDirect(this::startStreamAfterDownload);
                    } else {
                        askMicro();
                    }
                    view.onQueueSuccess();
                    roomData.setPending(false);
                }

                // If the creator already delivered info, state 3 joins at once. Otherwise state 2
                // starts a creator if none is running and arms the 30-second timeout, and
                // onStreamCreated then calls askMicro.
                private void startStreamAfterDownload() {
                    createStreamState = 2;
                    if (pendingStreamInfo != null) {
                        createStreamState = 3;
                        askMicro();
                    } else {
                        if (streamCreator == null) {
                            if (roomData.getPendingMedia() != null) {
                                createStream(roomData.getPendingMedia().isChorus());
                            } else {
                                Logger2.e(TAG, "getDownloadMediaBean null");
                            }
                        }
                        streamTimeoutTask = AndroidSchedulers.mainThread().scheduleDirect(this::onCreateStreamTimeout, 30000L, TimeUnit.MILLISECONDS);
                    }
                }

                private void onCreateStreamTimeout() {
                    // Same as onStreamTimeout, except that no singing id is reported, because no
                    // turn exists yet.
                    streamTimeoutTask = null;
                    if (streamCreator != null) {
                        streamCreator.release();
                        streamCreator = null;
                    }
                    if (listener != null) {
                        listener.reportTimeout("103004201");
                    }
                    view.onSingError("103004201");
                }

                @Override
                public void onError(Exception e, String result, String message) {
                    // The failure is logged with the tracked song parameters, and any running
                    // creator is released so no stream is left open.
                    view.onSongDownloadFailed();
                    try {
                        RecordingLogTracker.getInstance().setEndTime(System.currentTimeMillis());
                        RecordingLogTracker.getInstance().put("result", result);
                        RecordingLogTracker.getInstance().putAll(roomData.getBaseLogRecordParams());
                        EventLogger.getInstance()
                                .logEvent("party_room", "room_song", null, RecordingLogTracker.getInstance().getParams());
                        ErrorReporter.getInstance().reportErrorWithParams(result, RecordingLogTracker.getInstance().getParams());
                        RecordingLogTracker.getInstance().reset();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } catch (OutOfMemoryError e2) {
                        System.gc();
                    }
                    if (streamCreator != null) {
                        streamCreator.release();
                        streamCreator = null;
                    }
                    roomData.setPending(false);
                }
            });
            RecordingLogTracker.getInstance().setStartTime(System.currentTimeMillis());
            songDownloader.prepare(this);
            createStreamState = 1;
            createStream(bean.isChorus());
        }
    }

    @Override
    public void shareRoom() {
        try {
            // Errors such as a missing room are caught here.
            ActivityJumpUtil.launchRoomShare(appContext, String.valueOf(getRoom().id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSinger(Singer singer) {
        // A null singer shows the failure toast without a request. Success starts the
        // queue-removal timer.
        if (singer == null) {
            ToastUtilsKt.showToastResId(R.string.party_queue_option_remove_singer_failed);
            return;
        }
        ResponseObserver<SMGatewayResponse> callback = new ResponseObserver<SMGatewayResponse>() {
            @Override
            public void onSuccess(SMGatewayResponse response) {
                startQueueTimer();
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof RequestException
                        && ((RequestException) throwable).errCode == RequestException.ERROR_GUARDIAN_QUEUE) {
                    ToastUtilsKt.showToastResId(R.string.party_queue_option_remove_guardian_tips);
                    return;
                }
                ToastUtilsKt.showToastResId(R.string.party_queue_option_remove_singer_failed);
            }

            @Override
            public void onFinish() {
            }
        };
        RoomManager.INSTANCE.removeSinger(singer.uid).subscribe(callback);
        disposables.add(callback.getDisposable());
    }

    public void kickQueue(QueueItem item) {
        Logger2.d("Quinn", "kickQueue()--->>queueItem = " + item);
        try {
            // A guardian error gets its own toast. Other failures share the generic removal-failed
            // toast.
            ResponseObserver<SMGatewayResponse> callback = new ResponseObserver<SMGatewayResponse>() {
                @Override
                public void onSuccess(SMGatewayResponse response) {
                    ToastUtilsKt.showToastResId(R.string.party_queue_option_remove_success);
                }

                @Override
                public void onError(Throwable throwable) {
                    if (throwable instanceof RequestException
                            && ((RequestException) throwable).errCode == RequestException.ERROR_GUARDIAN_QUEUE) {
                        ToastUtilsKt.showToastResId(R.string.party_queue_option_remove_guardian_tips);
                        return;
                    }
                    ToastUtilsKt.showToastResId(R.string.party_queue_option_remove_singer_failed);
                }

                @Override
                public void onFinish() {
                }
            };
            RoomManager.INSTANCE.dropQueueItem(item).subscribe(callback);
            disposables.add(callback.getDisposable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void modifyQueue(QueueItem item, int position) {
        Logger2.d("Quinn", "modifyQueue()--->>queueItem = " + item);
        try {
            // After the move succeeds, the queue is reloaded and its result goes to the shared
            // queueCallback. Loading is shown once the chain is subscribed and hidden on
            // completion or error.
            RoomManager.INSTANCE.moveQueueItem(item, position)
                    .flatMap((Function) ((Function<SMGatewayResponse, ObservableSource>) response -> reloadQueue(response)))
                    .doOnError((Consumer<Throwable>) this::onModifyQueueError)
                    .doOnComplete(view::hideLoading)
                    .subscribe(queueCallback);
            view.showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The move response is ignored. A full queue reload replaces it.
     */
    private static ObservableSource reloadQueue(SMGatewayResponse response) throws Exception {
        return RoomManager.INSTANCE.getQueue(0);
    }

    private void onModifyQueueError(Throwable throwable) throws Exception {
        ToastUtilsKt.showToastResId(R.string.party_room_move_up_queue_error);
        view.hideLoading();
    }

    public void reportAction() {
        if (listener != null) {
            listener.reportAction();
        }
    }

    public RoomRelationBean getRoomRelation() {
        return roomData.getRelation();
    }

    @Override
    public boolean isRoomOwner() {
        // Compares the creator id with the logged-in user id as strings, and is false with no room
        // or no user.
        return getRoom() != null && UserManager.INSTANCE.getUserId() != null
                && TextUtils.equals(String.valueOf(getRoom().creatorId), UserManager.INSTANCE.getUserId());
    }

    @Override
    public void onResume() {
        // When the player exists but isn't playing, the current time is reported as the
        // play-duration start.
        inForeground = true;
        if (streamController != null) {
            streamController.onForeground();
            if (streamController.getPlayer() != null && !streamController.getPlayer().getPlaying()) {
                if (listener != null) {
                    listener.reportPlayDuration(SystemClock.elapsedRealtime());
                }
            }
        }
    }

    @Override
    public void onPause() {
        inForeground = false;
        if (streamController != null) {
            streamController.onBackground();
        }
    }

    @Override
    public int getQueueSize() {
        List<QueueItem> items = roomData.getQueueItems();
        return items == null ? 0 : items.size();
    }

    @Override
    public GetQueueRes getQueueRes() {
        // Stamps the singer's current play position before returning, so every caller, including
        // the QueueResult posts, gets fresh lyric time.
        if (roomData.getSinger() != null) {
            roomData.getSinger().current_time = getPlayPosition();
            Logger2.d(TAG, "getLyricTime----" + roomData.getSinger().current_time);
        }
        return roomData.getQueue();
    }

    private void startQueueTimer() {
        // Each call pushes the activity mark forward. If a timer exists, nothing else happens.
        lastQueueActivityMs = SystemClock.elapsedRealtime();
        if (timer != null) {
            return;
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks start at once and repeat every 2 seconds, but do nothing until 10 seconds
                // after the last mark. For example, started at t, the first tick that acts runs at
                // t+10 s, shows the toast on the UI thread and stops the timer.
                if (SystemClock.elapsedRealtime() - lastQueueActivityMs < 10 * 1000) {
                    return;
                }
                if (view == null) {
                    stopQueueTimer();
                    return;
                }
                Activity activity = view.getHostActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtilsKt.showToastResId(R.string.party_queue_option_remove_singer_failed);
                        }
                    });
                }
                stopQueueTimer();
            }
        };
        try {
            timer.schedule(timerTask, 0, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopQueueTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void onRoomExpChanged(RoomExpBean data) {
        // The experience object is replaced on the calling thread, and the view is updated on the
        // main thread.
        RoomBean room = getRoom();
        if (room != null) {
            room.exp = data;
            disposables.add(AndroidSchedulers.mainThread().scheduleDirect(() -> pushRoomBean(room)));
        }
    }

    private void pushRoomBean(RoomBean room) {
        view.onRoomUpdated(room);
    }

    private void onRoomLevelChanged(RoomBean data) {
        RoomBean room = getRoom();
        if (room != null) {
            // Level and level image are copied. The update goes out on the main thread with event
            // type 259.
            room.level = data.level;
            room.levelImage = data.levelImage;
            disposables.add(AndroidSchedulers.mainThread().scheduleDirect(() -> onRoomUpdated(room)));
        }
    }

    private void onRoomUpdated(RoomBean room) {
        view.updateRoomInfo();
        RxBus.getInstance().post(new RoomInfoChangedEvent(room.id, room, 259));
    }

    private void onRoomTaskProcessor(RoomTaskProccesorBean data) {
        if (data != null) {
            disposables.add(AndroidSchedulers.mainThread().scheduleDirect(() -> pushRoomTaskProcessor(data)));
        }
    }

    private void pushRoomTaskProcessor(RoomTaskProccesorBean bean) {
        view.onTaskProgress(bean);
    }

    private void onRoomTask(RoomTaskBean data) {
        disposables.add(AndroidSchedulers.mainThread().scheduleDirect(() -> pushRoomTask(data)));
    }

    private void pushRoomTask(RoomTaskBean data) {
        view.onTaskUpdated(data);
    }

    private void onRoomTaskMessage(RoomTaskCommMessageBean data) {
        if (data != null) {
            // The sender's name comes from the cache. The message is dropped when the cache has no
            // user.
            UserInfo userBean = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(data.userId), data.userName);
            if (userBean != null) {
                data.userName = userBean.nickName;
                data.userBean = userBean;
                data.timeStamp = System.currentTimeMillis();
                dispatchMessage(data);
            }
        }
    }

    private void reportHorse(UserHorseBean.UserHorseData data) {
        if (data != null) {
            // The mount data is broadcast through the gateway. Responses and failures are ignored.
            SMGatewayRequester.getInstance().broadcastHorseData(data, new TypedResponseHandler() {
                @Override
                public void onFailure(int errorCode, String message) {
                }

                @Override
                public void onResponse(SMGatewayResponse response) {
                }
            });
        }
    }

    /**
     * Main gateway dispatch keyed by message code. Any exception from a handler is caught, so one
     * bad message doesn't stop later ones.
     */
    @Override
    public void handleMessage2(Message msg) {
        try {
            switch (msg.what) {
                case 700002:
                    if (listener != null) {
                        listener.reportStatus("live uid sdk exception: " + msg.obj);
                        listener.reportDebugInfo("live uid sdk exception: " + msg.obj);
                    }

                    ToastUtilsKt.showToast(ResourceUtils.getString(R.string.tip_unknown_error));
                    break;

                case 700003: {
                    if (listener != null) {
                        listener.reportStatus((String) msg.obj);
                        listener.reportDebugInfo((String) msg.obj);
                    }

                    String errorText = appContext.getString(R.string.network_is_unstable_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : 300001)";
                    ToastUtilsKt.showToast(errorText);
                    break;
                }

                case 700004: {
                    if (listener != null) {
                        listener.reportStatus("login exception: " + msg.obj);
                        listener.reportLoginError("login exception: " + msg.obj);
                    }
                    String tip = appContext.getString(R.string.party_error_later_retry);
                    ToastUtilsKt.showToast(tip);
                    break;
                }

                case 700005: {
                    String failReason = (String) msg.obj;
                    AppLogger.debug(TAG, " onLoginFailed() called with: " + failReason);
                    if (listener != null) {
                        if (!getRoomStats().reconnecting) {
                            listener.reportStatus(failReason);
                        } else {
                            listener.reportStop(failReason);
                        }
                        listener.reportLoginError(failReason);
                    }

                    String errorText = ResourceUtils.getString(R.string.network_is_unstable_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : 300003)";
                    ToastUtilsKt.showToast(errorText);
                    break;
                }

                case 700006:
                case 700007:
                    ToastUtilsKt.showToast(ResourceUtils.getString(R.string.network_is_unstable_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : 300004)");
                    if (listener != null) {
                        // For these codes, obj wraps an inner Message whose what and obj are
                        // reported to the listener.
                        Message innerMsg = (Message) msg.obj;
                        listener.reportStreamEvent(innerMsg.what, (String) innerMsg.obj);
                    }
                    break;

                case 700010:
                    handleJoinRoomResult((JoinRoomRes) msg.obj, false);
                    break;

                case 700011:
                    handleJoinRoomResult((JoinRoomRes) msg.obj, true);
                    break;

                case 700012:
                    handleJoinError((Throwable) msg.obj);
                    break;

                case 700013:
                    resetNetworkErrorsIfSinging();
                    break;

                case 700014:
                    onSocketError(((Integer) msg.obj).intValue());
                    break;

                case 700101:
                    onUsersEnter((List<UserInfo>) msg.obj);
                    break;

                case 700217:
                    onFamilyPrivilege((KtvFamilyRoomPrivilegeMsg) msg.obj);
                    break;

                case 700501:
                    onSystemCommand((SystemCommand) msg.obj);
                    break;

                case 721001:
                    onStreamInfo((GetSingerStreamInfoRes) msg.obj);
                    break;

                case 700103:
                    onUsersRoleChange((List<UserInfo>) msg.obj);
                    break;

                case 700104:
                    break;

                case 700105:
                    EffectManager.getInstance().loadUserEffects();
                    break;

                case 700106:
                    onUsersUpdateComplete((List<UserInfo>) msg.obj);
                    break;

                case 700202:
                    onRoomBarrage((IncrSyncRoomBarrage) msg.obj);
                    break;

                case 700203:
                    onRoomGift((IncrSyncRoomGift) msg.obj, false);
                    break;

                case 700204:
                    onGuardianAngel((GuardianBean) msg.obj);
                    break;

                case 700205:
                    onGiftBroadcast((GiftBroadcast) msg.obj);
                    break;

                case 700206:
                    onRoomExpChanged((RoomExpBean) msg.obj);
                    break;

                case 700207:
                    onRoomLevelChanged((RoomBean) msg.obj);
                    break;

                case 700208:
                    // The system danmu is skipped only when this user is singing and type 5 is
                    // special.
                    if (roomData.isMeSinging() && DanMuAnimator.isSpecialType(5)) {
                        break;
                    }

                    view.playDanMuAnim(5, null, "", false, null, (RoomSystemDanmuBean) msg.obj, null, null);
                    break;

                case 700209:
                    onRoomTaskProcessor((RoomTaskProccesorBean) msg.obj);
                    break;

                case 700210:
                    onRoomTask((RoomTaskBean) msg.obj);
                    break;

                case 700211:
                    onRoomTaskMessage((RoomTaskCommMessageBean) msg.obj);
                    break;

                case 700213:
                    onRoomProp((IncrSyncRoomProp) msg.obj);
                    break;

                case 700214:
                    onTaskEnergyReward((TaskEnergyReward) msg.obj);
                    break;

                case 700215:
                    onRedEnvelope((RedEnvelopeMsgBean) msg.obj);
                    break;

                case 900401:
                    onRoomTinyCommand((RoomMessageCommand) msg.obj);
                    break;

                case 900402:
                    onRoomUserNotify((RoomMessageCommand) msg.obj);
                    break;

                case 900403:
                    postRoomCommand((RoomMessageCommand) msg.obj);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFamilyPrivilege(KtvFamilyRoomPrivilegeMsg bean) {
        String familyPrivilegeName;
        // An open event announces the opening and plays the family gift only when the operator id
        // parses to a non-zero value different from this user's. A close event only posts the
        // closing announcement.
        if (bean == null) return;
        if (bean.isOpened()) {
            familyPrivilegeName = ResourceUtils.getString(R.string.ktv_family_privilege_open);
            if (bean.propInfo != null) {//礼物参数不为空
                long operateUserIdLong = 0;
                long myUserIdLong = 0;
                if (!TextUtils.isEmpty(bean.operateUserId)) {
                    try {
                        operateUserIdLong = Long.parseLong(bean.operateUserId);
                        myUserIdLong = Long.parseLong(UserManager.INSTANCE.getUserId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (operateUserIdLong != 0 && operateUserIdLong != myUserIdLong) {//发送人不是自己，则播放礼物动画
                    UserInfo operateUser = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(operateUserIdLong), "");
                    GiftPlayModel giftPlayModel = OnlineUtils.toGiftPlayModel(bean.propInfo, operateUser, operateUser);
                    view.playFamilyGift(giftPlayModel, bean.family);
                }
            }
        } else {
            familyPrivilegeName = ResourceUtils.getString(R.string.ktv_family_privilege_close);
        }
        dispatchMessage(new MessageAnnouncementBean(familyPrivilegeName, 0));
    }

    @Override
    public void handleBackgroundMessage(Message msg) {
        // Background dispatch. Join results only update starlight, gifts build the local chat line
        // and animation, and chat commands are parsed.
        try {
            switch (msg.what) {
                case 700010:
                case 700011:
                    onJoinRoomStarlight(msg);
                    break;

                case 700203:
                    onRoomGift((IncrSyncRoomGift) msg.obj, true);
                    break;
                case 900301:
                    handleRoomMessageDelayed((RoomMessageCommand) msg.obj);
                    break;
                default:

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onJoinRoomStarlight(Message message) {
        try {
            // Both join variants share this: only the room's starlight is stored.
            JoinRoomRes joinRoomRes = (JoinRoomRes) message.obj;
            roomData.setStars(joinRoomRes.starlight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void increaseRoomExp(GiftPlayModel giftPlayModel, boolean isLocal) {
        if (giftPlayModel == null) {
            return;
        }

        if (giftPlayModel.gift == null) {
            return;
        }

        if (giftPlayModel.gift.getPropsFormat() == null) {
            return;
        }

        // Gifts need a positive experience value. Local gifts add it to the total, for example 500
        // + 20 gives 520. Remote gifts take the server total from expInfo and are skipped without
        // it.
        int defaultValue = giftPlayModel.gift.getPropsFormat().getValue_exp();

        if (defaultValue <= 0) {
            Logger2.d(TAG, "increaseRoomExpLimit,\u589e\u52a0\u7ecf\u9a8c\u503c\u4e0a\u9650\u5f02\u5e38:" + defaultValue);
            return;
        }

        if (getRoom() != null && getRoom().exp != null) {
            if (isLocal) {
                getRoom().exp.setTotal(getRoom().exp.getTotal() + defaultValue);
                view.onExpGained(defaultValue);
            } else {
                if (giftPlayModel.expInfo != null) {
                    getRoom().exp.setTotal((int) giftPlayModel.expInfo.getTotal());
                    view.onExpGained(defaultValue);
                }
            }
        }

    }

    @Override
    public void refreshQueue() {
        // Reloads only when marked dirty and the shared callback exists. The flag is cleared
        // before the request.
        if (queueDirty && queueCallback != null) {
            queueDirty = false;
            RoomManager.INSTANCE.getQueue(0).subscribe(queueCallback);
        }
    }

    @Override
    public void loadRechargeDialog() {
        ApiSubscriber<GetRechargeConfigResponse> callback = new ApiSubscriber<GetRechargeConfigResponse>() {

            @Override
            public void onSuccess(GetRechargeConfigResponse response) {
                if (response == null) {
                    return;
                }

                // Only the dialog config for type 2 is shown, and a missing config shows nothing.
                RechargeDialogConfig config = response.getRechargeDialogConfig(2);
                if (config != null) {
                    view.showRechargeDialog(config);
                }
            }

            @Override
            public void showError(int code, String message) {

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFinish() {

            }
        };

        HttpClient.INSTANCE.getAPI().getRechargeDialog(2).compose(RxCache.passThroughTransformer())
                .subscribe(callback);
        disposables.add(callback.getDisposable());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 1 retries the queue fetch and 2 the singer status, with arg1 as the retries left.
        // Other codes return false so the Handler handles them.
        switch (msg.what) {

            case 1:
                fetchQueueWithRetry(msg.arg1);
                break;
            case 2:
                fetchSingerStatusWithRetry(msg.arg1);
                break;
            default:
                return false;
        }
        return true;
    }

    private void onRedEnvelope(RedEnvelopeMsgBean event) {
        view.onRedEnvelope(event);
    }

    @Override
    public void releaseController() {
        // Playback is paused and both the controller and RoomManager's listener go to the floating
        // window. switchStream takes the controller back later.
        if (this.streamController != null) {
            this.streamController.pause();
            PartyFloatWindow.INSTANCE.setCurrentWindow(this.streamController);
            RoomManager.INSTANCE.setListener(PartyFloatWindow.INSTANCE);
        }
    }

    @Override
    public boolean canMentionUser() {
        // Mentioning users is turned off for this host.
        return false;
    }

    @Override
    public String getCurrentPageName() {
        return "PartyPresenter";
    }

    @Override
    public String getSourceName() {
        return "PartyPresenter";
    }

    private class PhoneStateReceiver extends BroadcastReceiver {

        /**
         * Reacts to every phone-state broadcast, whatever the call state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果是来电
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                Logger2.d(TAG, "onReceive: ACTION_PHONE_STATE_CHANGED");
                // A singing user is forced to finish. When someone is singing, playback stops and
                // resumeOnCall is set for onIntEvent to reload later.
                if (singing) {
                    view.forceFinishSing("exception");
                }

                if (streamController != null && roomData.getSinger() != null
                        && roomData.getSinger().status == Singer.SingCommand.SINGING) {
                    streamController.stop();
                    resumeOnCall = true;
                }
            }
        }
    }
}
