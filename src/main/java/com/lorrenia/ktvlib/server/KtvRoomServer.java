/*
 * Connects a KTV room client to a gateway server, joins the room and passes server pushes and
 * request results to a single ResponseCallback as integer event codes. connect(room) starts the
 * server from the room's host and port. A successful login either fetches stream info (first time)
 * or calls joinRoom (reconnect). joinRoom's success stores the token and starts the member
 * heartbeat and sync. Login failures and disconnects reconnect with the stored room until a shared
 * counter reaches three. Request methods wrap the shared SMGatewayRequester callbacks in RxJava
 * Observables observed on the main thread, while the seat methods report only through the
 * listener.
 */
package com.lorrenia.ktvlib.server;

import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorrenia.common.utils.Analytics;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.smgateway.GatewayClient;
import com.lorrenia.framework.smgateway.heartbeat.HeartBeat;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean;
import com.lorrenia.ktvlib.data.PartyRoomStats;
import com.lorrenia.ktvlib.network.RequestException;
import com.lorrenia.ktvlib.network.ResponseObserver;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.ktv.bean.KtvFamilyRoomPrivilegeMsg;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomExpIncBean;
import com.lorrenia.quasato.ktv.bean.RoomModeBean;
import com.lorrenia.quasato.ktv.bean.StreamTypeChangedBean;
import com.lorrenia.quasato.online.bean.EmojiMessageBean;
import com.lorrenia.quasato.online.bean.GiftBroadcast;
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean;
import com.lorrenia.quasato.online.bean.RoomSystemDanmuBean;
import com.lorrenia.quasato.online.bean.RoomTaskCommMessageBean;
import com.lorrenia.quasato.online.bean.RoomTaskProccesorBean;
import com.lorrenia.quasato.online.bean.TaskEnergyReward;
import com.lorrenia.quasato.online.smgateway.handler.ResponseCallback;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.request.BaseRoomRequest;
import com.lorrenia.quasato.online.smgateway.request.SMGatewayRequester;
import com.lorrenia.quasato.online.smgateway.server.GatewayServer;
import com.lorrenia.quasato.online.smgateway.server.RoomServer;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;
import com.lorrenia.quasato.online.smgateway.bean.Singer;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.BroadcastAnnouncementCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.GlobalCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.SystemCommand;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomBarrage;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomProp;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatChange;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatSong;
import com.lorrenia.quasato.online.smgateway.bean.multichat.ChangeSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.GetSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.JoinSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.ModifySeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.PullSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.QuitSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatAddSongRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatAutoPlayRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatDelSongRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatGetSongListRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatPlaySongRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongUpdateOp;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatUpdateSongRes;
import com.lorrenia.quasato.online.smgateway.bean.response.GetQueueRes;
import com.lorrenia.quasato.online.smgateway.bean.response.GetSingerStarlightRes;
import com.lorrenia.quasato.online.smgateway.bean.response.GetSingerStreamInfoRes;
import com.lorrenia.quasato.online.smgateway.bean.response.HeartbeatRes;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinQueueRes;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;
import com.lorrenia.quasato.online.smgateway.bean.response.TurntableStatusRes;
import com.lorrenia.quasato.online.smgateway.bean.response.UpdateSingerStatusRes;
import com.lorrenia.quasato.online.smgateway.bean.turntable.CreateTurntableRequest;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.voicex.bean.RoomLockUpdateBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;
import java.util.List;

public class KtvRoomServer extends RoomServer {

    /**
     * Room token from a successful join. It stays null until joinRoom's success callback stores
     * it, and createHeartbeat builds it into the heartbeat payload, so a heartbeat created before
     * the first join carries a null token.
     */
    private String token = null;

    /**
     * Room last passed to connect. Reconnects from onError and onDisconnect reuse it, and
     * joinRoom, fetchStreamInfo and logTaskReward read its id and other fields from here.
     */
    private RoomBean room;

    /**
     * The single receiver of every event this class emits; each emitting path checks it for null.
     * initRoomSyncManager, destroy and exitRoom clear it, after which results from late callbacks
     * are dropped.
     */
    private ResponseCallback listener;
    /**
     * Member heartbeat period in seconds, passed to setIntervalSeconds. connect overwrites it from
     * the room and falls back to 20 when the room sends 0.
     */
    private int userPingInterval = 20;
    /**
     * Singer heartbeat period in seconds, set like userPingInterval with a fallback of 10. The
     * heartbeat handler below reads this field once, when the field is initialized, so it receives
     * the initial 10 and not a later value from connect.
     */
    private int queuePingInterval = 10;
    private boolean roomJoined = false; //加入房间，区分第一次和断线重连
    private boolean sessionReady = false; //sessionReady，区分login状态还是joinroom状态
    /**
     * retryCount is shared by login failures and disconnects and is reset only by a successful
     * login. With maxRetryCount 3, failures 1 and 2 reconnect, and the third consecutive failure
     * of either kind reports an event and stops the server.
     */
    private int retryCount = 0,maxRetryCount = 3; //自动重连次数，成员变量
    /**
     * Listener holder that createHeartbeat attaches to the heartbeat sender. It relays each
     * heartbeat reply and failure to whatever listener is set at that moment, so a setListener
     * swap takes effect without rebuilding the heartbeat.
     */
    private HeartBeat.ListenerHolder heartbeat = new HeartBeat.ListenerHolder(new TypedResponseHandler<HeartbeatRes>(queuePingInterval) {
        @Override
        public void onResponse(HeartbeatRes heartbeatRes) {
            Logger2.log("KTVRoomServer", "RoomHeartbeat---onSuccess");
            if (listener != null)
                listener.onEvent(700013, heartbeatRes);

        }

        @Override
        public void onFailure(int code, String message) {
            Logger2.log("KTVRoomServer", "RoomHeartbeat---onFailed");
            // Only the failure code is passed on; the message text is not forwarded.
            if (listener != null)
                listener.onEvent(700014, code);

        }
    }, 33554691);

    /**
     * The room id goes to RoomServer; no connection is made until connect is called with a
     * RoomBean.
     */
    public KtvRoomServer(long roomId) {
        super(roomId);
    }

    /**
     * Replaces the receiver for all later events. Callbacks already in flight report to whichever
     * listener is set when they finish.
     */
    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }


    /**
     * Resets for another connection. It asks the gateway to leave without waiting for the reply,
     * stops the server at once and clears roomJoined so the next login takes the first-join path.
     * sessionReady is left unchanged here.
     */
    public void initRoomSyncManager() {

        leaveRoom();
        stopServer();
        listener = null;
        roomJoined = false;

    }

    /**
     * Final teardown: sends a leave without waiting for it, resets the gateway through RoomServer
     * and drops the listener. Unlike initRoomSyncManager, it does not touch roomJoined.
     */
    public void destroy() {
        leaveRoom();
        resetGateway();
        listener = null;
    }

    /**
     * 退出房间并断开连接，已加入房间时先通知服务端离开
     */
    public void exitRoom() {
        // Heartbeat and sync are stopped first and the listener is cleared, so nothing from those
        // paths is reported after the exit begins.
        stopHeartbeat();
        stopRoomSync();
        listener = null;
        roomJoined = false;
        // A leave is sent only if a join once succeeded. The server is then stopped from both the
        // success and the failure callback, so stopServer runs after the reply whatever it is.
        // Without a join, the server stops at once.
        if (sessionReady) {
            getGatewayInstance().leaveRoom(new TypedResponseHandler<SMGatewayResponse>(1000L) {
                @Override
                public void onResponse(SMGatewayResponse smGatewayResponse) {
                    stopServer();
                }

                @Override
                public void onFailure(int code, String message) {
                    stopServer();
                }
            });
        } else {
            stopServer();
        }
    }

    /**
     * 根据房间的网关地址建立连接
     */
    public void connect(RoomBean room) {
        // The room is stored before it is validated, so even a rejected room is the one later
        // reconnect attempts use. A null room or a null gateway gives host null and port -1, which
        // fails the check below.
        this.room = room;
        int group = room != null ? room.group : 0;
        int port;
        String host;
        if (room != null && room.gateway != null) {
            port = room.gateway.port;
            host = room.gateway.host;
        } else {
            host = null;
            port = -1;
        }
        // An empty host and the -1 sentinel are both rejected. A ping interval of 0 from the room
        // means the default: roomUserPingInterval 0 gives 20 seconds and 15 gives 15. The server
        // then starts on the host, the port and the room's group.
        if (!TextUtils.isEmpty(host) && -1 != port) {
            userPingInterval = room.roomUserPingInterval == 0 ? 20 : room.roomUserPingInterval;
            queuePingInterval = room.roomQueuePingInterval == 0 ? 10 : room.roomQueuePingInterval;
            startServer(host, port, group);
        } else if (listener != null) {
            String msgStr = "host ip error, address=" + host + ",port=" + port;
            listener.onEvent(700003, msgStr);
        }
    }

    /**
     * 启动房间成员心跳
     */

    public void startMemberHeartbeat() {
        // Uses pingType 0 and the member interval. This variant turns beats on before starting,
        // while startSingerHeartbeat starts with beats turned off.
        setHeartbeatRequest(createHeartbeat(0, userPingInterval, "member"));

        // createHeartbeat returns null when there is no client or sender, so the stored request is
        // checked before it is enabled and started.
        if (getHeartbeatRequest() != null) {
            getHeartbeatRequest().setBeatEnabled(true);
            getHeartbeatRequest().startBeat();
        }
    }


    /**
     * 启动麦位心跳
     */
    public void startSingerHeartbeat() {
        // Uses pingType 1 and queuePingInterval. Both variants reconfigure the same sender taken
        // from the gateway client, so calling this after startMemberHeartbeat replaces the member
        // settings rather than adding a second heartbeat.
        setHeartbeatRequest(createHeartbeat(1, queuePingInterval, "singer"));

        if (getHeartbeatRequest() != null) {
            getHeartbeatRequest().setBeatEnabled(false);
            getHeartbeatRequest().startBeat();
        }
    }

    /**
     * 创建心跳发送器
     */
    private HeartBeat createHeartbeat(int pingType, int intervalSeconds, String name) {
        // The client is read from the GatewayServer singleton on every call; without a client or
        // its sender there is nothing to configure.
        GatewayClient client = GatewayServer.INSTANCE.getClient();
            if (client == null) return null;

            HeartBeat sender = client.sender;
            if (sender == null )
                return null;

            // The sender is shared, so it is reset before its name, payload, type and interval are
            // set. The payload is built from getRoomType, the current token (null before a join)
            // and the ping type.
            sender.reset();
            sender.setName(getClass().getSimpleName() + ":" + name);
            sender.setPayload(buildHeartbeatRequest(getRoomType(), token, pingType));
            sender.setType(33554691);
            sender.setIntervalSeconds(intervalSeconds);
            // The heartbeat holder field is attached after configuration, and the same holder
            // object is added on every call.
            sender.getListeners().add(heartbeat);

        return sender;
    }

    /**
     * Both overrides return 0. getRoomType's value goes into every heartbeat payload that
     * createHeartbeat builds.
     */
    @Override
    public int getClientVersion() {
        return 0;
    }

    @Override
    public int getRoomType() {
        return 0;
    }

    /* ------------------------------------------------- sm-kit sync ------------------------------------------------ */

    @Override
    public BaseRoomRequest createSyncListener() {
        // Sync uses the same requester singleton that sends every request in this class.
        return getGatewayInstance();
    }

    @Override
    public void onReset() {
        // RoomServer's reset runs first, then the start of a login attempt is logged.
        super.onReset();
        Analytics.INSTANCE.logEvent("gateway", "gateway_OnLogin_Start");
    }

    @Override
    public void onLoginSucceed() {
        // Clearing the counter here means only consecutive failures count toward maxRetryCount in
        // onError and onDisconnect.
        retryCount = 0;
        // First join: records the connect cost, fetches stream info and emits 700001. joinRoom is
        // not called on this path.
        if (!roomJoined) { //首次加入房间
            // Connect cost is the time elapsed since socketConnectStartTime. The stream-info timer
            // starts right before fetchStreamInfo, so its cost excludes the connect.
            PartyRoomStats.socketConnectCostTime=SystemClock.elapsedRealtime()-PartyRoomStats.socketConnectStartTime;//连接成功
            // The room's sync and command packets reach this server through RoomServer's gateway
            // listener (its RoomSyncClient); startSync runs once the room is joined.
            PartyRoomStats.streamInfoStartTime=SystemClock.elapsedRealtime();
            fetchStreamInfo();
            if (listener != null)
                listener.onEvent(700001,null);
        } else { //断线重连加入房间
            // roomJoined is true here only when onError or onDisconnect copied a true sessionReady
            // into it, so a reconnect after a successful join goes straight to joinRoom.
            joinRoom();
        }
        Analytics.INSTANCE.logEvent("gateway", "gateway_OnLogin_Succeed");
    }

    @Override
    public void onError(int err, String errmsg) {
        // Each failed login uses one attempt; see retryCount for the three-attempt budget.
        retryCount++;
        if (retryCount>=maxRetryCount) {
            String msgStr = "login_failed_status_" + err + " ,_msg_" + errmsg + " ,_retryCnt_" + retryCount;
            if (listener != null)
                listener.onEvent(700005, msgStr);

            // An exception inside stopServer is only printed, so the analytics call below still
            // runs.
            try {
                stopServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            // Copying sessionReady decides the next login's path. If a join already succeeded,
            // onLoginSucceed rejoins; otherwise it repeats the first-join steps. connect then
            // retries with the stored room.
            roomJoined =  sessionReady;
            connect(room);
        }
        Analytics.INSTANCE.logEvent("gateway",
            "gateway_OnLogin_Failed",
            "error="+err,
            "desc="+errmsg);
    }

    @Override
    public void onDisconnect(int err, String errmsg) {
        Analytics.INSTANCE.logEvent("gateway",
            "gateway_OnLogout",
            "error="+err,
            "desc="+errmsg);

        String msgStr = "dis_connect_network_logout_status_" + err + ", _msg_" + errmsg + ", _retryCnt_" + retryCount;
        // Heartbeats stop on every disconnect and start again only through joinRoom's success or
        // an explicit heartbeat start.
        stopHeartbeat();
        // The Message carries the gateway error as what and the built text as obj; both disconnect
        // events pass it in this form.
        Message msg = new Message();
        msg.what = err;
        msg.obj = msgStr;
        // With no network the disconnect is reported and nothing more happens: no attempt is
        // counted and no reconnect is tried.
        if (!NetworkUtils.isNetworkAvailable(App.INSTANCE)) {
            if (listener != null)
                listener.onEvent(700006, msg);
        } else {
            // With a network present, a disconnect uses the same budget as login failures. For
            // example, one login failure followed by two disconnects reaches 3 and stops the
            // server.
            retryCount++;
            if (retryCount>=maxRetryCount) {
                if (listener != null)
                    listener.onEvent(700007, msg);
                try {
                    stopServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                roomJoined =  sessionReady;
                connect(room);
            }

        }
    }

    /**
     * Requests stream info for room.id, which is passed as getSingerStreamInfo's uid argument, and
     * forwards either the result or the error. Nothing is requested when room is null.
     */
    private void fetchStreamInfo() {
        ResponseObserver<GetSingerStreamInfoRes> streamInfoResponseObserver = new ResponseObserver<GetSingerStreamInfoRes>() {
            @Override
            public void onNext(GetSingerStreamInfoRes res) {
                if (listener != null) {
                    // A roomMode other than 0 or 1 is only logged, and the response is forwarded
                    // either way. The cost stat is recorded only when a listener exists.
                    if(res.roomMode!=0&&res.roomMode!=1) Logger2.log("KTVRoomServer","服务端长连接返回房间类型不正常:"+res.roomMode);
                    listener.onEvent(700008, res);
                    PartyRoomStats.socketStreamInfoCostTime=SystemClock.elapsedRealtime()-PartyRoomStats.streamInfoStartTime;
                }
            }

            @Override
            public void onError(Throwable err) {
                if (listener != null) {
                    listener.onEvent(700009, err);
                }
            }

            @Override
            public void onComplete() {

            }
        };
        if (room != null) {
            getSingerStreamInfo(room.id).subscribe(streamInfoResponseObserver);
        }

    }

    /**
     * Joins the stored room. On success it brings the session up: it flags sessionReady, keeps the
     * token, starts the member heartbeat and calls startSync(0).
     */
    public void joinRoom() {
        Logger2.log("KTVRoomServer", "upwardJoinKTVRoom: " + room);
        Analytics.INSTANCE.logEvent("gateway",
            "gateway_JoinKTVRoom_Begin",
            "roomId="+room.id);
        ResponseObserver<JoinRoomRes> joinRoomResponseObserver = new ResponseObserver<JoinRoomRes>() {
            @Override
            public void onNext(JoinRoomRes res) {
                // Order matters here: the token must be stored before startMemberHeartbeat so that
                // the heartbeat payload carries it.
                sessionReady = true;
                token = res.token;
                startMemberHeartbeat();
                startSync(0);

                // Only the first join is timed and announced with 700010; rejoins after a
                // reconnect finish silently. roomJoined is set afterwards, so this test sees the
                // old value.
                if (!roomJoined)
                    if (listener != null) {
                        PartyRoomStats.socketJoinRoomCostTime=SystemClock.elapsedRealtime()-PartyRoomStats.joinRoomStartTime;
                        PartyRoomStats.socketTotalCostTime=SystemClock.elapsedRealtime()-PartyRoomStats.socketConnectStartTime;
                        listener.onEvent(700010, res);
                    }
                roomJoined = true;
                Analytics.INSTANCE.logEvent("gateway",
                    "gateway_JoinRoom_Success",
                    "roomId="+room.id);
            }

            @Override
            public void onError(Throwable err) {
                // Only RequestException carries a gateway code. Other errors skip the message
                // lookup and analytics but still reach the listener below.
                if (err instanceof RequestException) {
                    int errCode = ((RequestException) err).errCode;
                    String errMsg = "";
                    // Three codes get their own string resources, 100005 gets an empty message,
                    // and any other code gets the unstable-network text with "(300002)" appended.
                    // This text feeds only analytics; the listener receives the raw error.
                    switch (errCode) {
                        case 102002:
                            errMsg = ResourceUtils.getString(R.string.party_join_failed_room_full);
                            break;
                        case 102001:
                            errMsg = ResourceUtils.getString(R.string.ktvlib_join_room_failed_kick_out);
                            break;
                        case 102004:
                            errMsg = ResourceUtils.getString(R.string.party_join_failed_no_permission);
                            break;
                        case 100005:
                            errMsg = "";
                            break;
                        default:
                            errMsg = ResourceUtils.getString(R.string.network_is_unstable_tip)+"(300002)";
                            break;
                    }
                    // In debug mode the raw code is also shown in a toast.
                    if (AppConfig.INSTANCE.isDebugMode()) {
                        ToastUtilsKt.showToast("joinRoom error code : "+errCode);
                    }
                    Analytics.INSTANCE.logEvent("gateway",
                        "gateway_JoinRoom_Fail",
                        "error="+errCode,
                        "desc="+errMsg,
                        "roomId="+room.id);
                }

                // Join cost and total cost are recorded for every failure, whether first join or
                // rejoin, followed by the page-open report.
                if (listener != null) {
                    PartyRoomStats.socketJoinRoomCostTime=SystemClock.elapsedRealtime()-PartyRoomStats.joinRoomStartTime;
                    PartyRoomStats.socketTotalCostTime=SystemClock.elapsedRealtime()-PartyRoomStats.socketConnectStartTime;
                    listener.onEvent(700012, err);
                    PartyRoomStats.INSTANCE.reportPageOpen();
                }

            }

            @Override
            public void onComplete() {

            }
        };
        if (room != null) {
            // setSyncVersion runs with the room id before the join is sent. The join carries the
            // room's password and the current user's name.
            setSyncVersion(room.id);
            // The gateway knows the user from its login; the join names the user as the room shows it.
            requestJoinRoom(room.id, room.getPassword(), UserManager.getUserName()).subscribe(joinRoomResponseObserver);
        }

    }

    /**
     * Each subscription sends one request, on the subscribing thread, and observeOn moves the
     * result to the Android main thread. A disposed emitter drops the reply, and a failure becomes
     * RequestException(code, message). The wrappers below follow the same pattern.
     */
    public Observable<GetSingerStreamInfoRes> getSingerStreamInfo(long uid) {
        return Observable.create(new ObservableOnSubscribe<GetSingerStreamInfoRes>() {
            @Override
            public void subscribe(ObservableEmitter<GetSingerStreamInfoRes> emitter) throws Exception {
                getGatewayInstance().getSingerStreamInfo(uid, new TypedResponseHandler<GetSingerStreamInfoRes>() {
                    @Override
                    public void onResponse(GetSingerStreamInfoRes getSingerStreamInfoRes) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(getSingerStreamInfoRes);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });

            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Used by joinRoom. Success emits once and completes; on failure, the codes it carries are
     * what joinRoom's error switch inspects.
     */
    public Observable<JoinRoomRes> requestJoinRoom(long roomId, String roomPwd, String nickName) {
        return Observable.create(new ObservableOnSubscribe<JoinRoomRes>() {
            @Override
            public void subscribe(ObservableEmitter<JoinRoomRes> emitter) throws Exception {
                getGatewayInstance().joinRoom(roomId, roomPwd, nickName, new TypedResponseHandler<JoinRoomRes>() {
                    @Override
                    public void onResponse(JoinRoomRes joinRoomRes) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(joinRoomRes);
                            emitter.onComplete();
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

    }

    /**
     * sm-gateway接入相关
     */
    public Observable<GetQueueRes> getQueue(final int sqs) {
        // sqs is not sent with the request; it is only placed into the RequestException on
        // failure. A null reply becomes a plain Exception instead of an item.
        return Observable.create(new ObservableOnSubscribe<GetQueueRes>() {
            @Override
            public void subscribe(ObservableEmitter<GetQueueRes> emitter) throws Exception {

                getGatewayInstance().getQueue(new TypedResponseHandler<GetQueueRes>() {
                    @Override
                    public void onResponse(GetQueueRes getQueueRes) {
                        if (!emitter.isDisposed())
                            if (getQueueRes != null) {
                                emitter.onNext(getQueueRes);
                                emitter.onComplete();
                            } else {
                                emitter.onError(new Exception("GetQueueRes is null"));
                            }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(sqs, code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }


    //获取房间主播信息
    public Observable<GetSingerStarlightRes> getSingerStarlight(long uid) {
        // Same wrapper pattern around getSingerStarlight for the given uid.
        return Observable.create(new ObservableOnSubscribe<GetSingerStarlightRes>() {
            @Override
            public void subscribe(ObservableEmitter<GetSingerStarlightRes> emitter) throws Exception {

                getGatewayInstance().getSingerStarlight(uid, new TypedResponseHandler<GetSingerStarlightRes>() {
                    @Override
                    public void onResponse(GetSingerStarlightRes res) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(res);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Passes all five arguments straight to the requester's joinQueue and reads the reply as
     * JoinQueueRes.
     */
    public Observable<JoinQueueRes> joinQueue(long uid, int channelType, String name, int recordType, int index) {
        return Observable.create(new ObservableOnSubscribe<JoinQueueRes>() {
            @Override
            public void subscribe(ObservableEmitter<JoinQueueRes> emitter) throws Exception {
                getGatewayInstance().joinQueue(uid, channelType, name, recordType, index, new TypedResponseHandler<JoinQueueRes>() {
                    @Override
                    public void onResponse(JoinQueueRes res) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(res);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Also uses the requester's joinQueue. Its five arguments are filled from the item's song_id,
     * duration, song_name, sing_way and sing_part, in that order, and the reply is read as a plain
     * SMGatewayResponse.
     */
    public Observable<SMGatewayResponse> addQueueItem(QueueItem queueItem) {
        return Observable.create(new ObservableOnSubscribe<SMGatewayResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SMGatewayResponse> emitter) throws Exception {
                getGatewayInstance().joinQueue(queueItem.song_id, queueItem.duration, queueItem.song_name, queueItem.sing_way, queueItem.sing_part, new TypedResponseHandler<SMGatewayResponse>() {
                    @Override
                    public void onResponse(SMGatewayResponse res) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(res);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Sends the whole QueueItem to kickQueue.
     */
    public Observable<SMGatewayResponse> removeQueueItem( QueueItem item) {
        return Observable.create(new ObservableOnSubscribe<SMGatewayResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SMGatewayResponse> emitter) throws Exception {
                getGatewayInstance().kickQueue(item, new TypedResponseHandler<SMGatewayResponse>() {
                    @Override
                    public void onResponse(SMGatewayResponse res) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(res);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 移除正在唱歌的歌手
     */
    public Observable<SMGatewayResponse> removeSinger( Singer singer) {
        // Only the singer's singing_id is sent to kickSinger.
        return Observable.create(new ObservableOnSubscribe<SMGatewayResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SMGatewayResponse> emitter) throws Exception {
                getGatewayInstance().kickSinger(singer.singing_id, new TypedResponseHandler<SMGatewayResponse>() {
                    @Override
                    public void onResponse(SMGatewayResponse res) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(res);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 排序
     */
    public Observable<SMGatewayResponse> moveQueueItem( QueueItem queueItem, int index) {
        // Sends the item together with the target index to modifyQueue.
        return Observable.create(new ObservableOnSubscribe<SMGatewayResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SMGatewayResponse> emitter) throws Exception {
                getGatewayInstance().modifyQueue(queueItem, index, new TypedResponseHandler<SMGatewayResponse>() {
                    @Override
                    public void onResponse(SMGatewayResponse res) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(res);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Forwards all six status fields to updateSingerStatus; hasVideo and singerStatus are plain
     * ints sent as given.
     */
    public Observable<UpdateSingerStatusRes> updateSingerStatus(int channelType, long singerId, String singerSongName, long singingId, int hasVideo, int singerStatus) {
        return Observable.create(new ObservableOnSubscribe<UpdateSingerStatusRes>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateSingerStatusRes> emitter) throws Exception {
                getGatewayInstance().updateSingerStatus(channelType, singerId, singerSongName, singingId, hasVideo, singerStatus, new TypedResponseHandler<UpdateSingerStatusRes>() {
                    @Override
                    public void onResponse(UpdateSingerStatusRes res) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(res);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget leave: the result is only logged, and callers such as initRoomSyncManager
     * and destroy carry on without waiting for it.
     */
    public void leaveRoom() {
        getGatewayInstance().leaveRoom(new TypedResponseHandler<SMGatewayResponse>() {
            @Override
            public void onResponse(SMGatewayResponse smGatewayResponse) {
                Logger2.log("KTVRoomServer", "leaveRoom---onSuccess");
            }

            @Override
            public void onFailure(int code, String message) {
                Logger2.log("KTVRoomServer", "leaveRoom---onFailed");
            }
        });

    }

    /**
     * 退排麦
     */
    public Observable<SMGatewayResponse> leaveQueue( long uid) {
        // Leaves the queue for the given uid through sendLeaveQueue, using the usual wrapper.
        return Observable.create(new ObservableOnSubscribe<SMGatewayResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SMGatewayResponse> emitter) throws Exception {
                getGatewayInstance().sendLeaveQueue(uid, new TypedResponseHandler<SMGatewayResponse>() {
                    @Override
                    public void onResponse(SMGatewayResponse res) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(res);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });

            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /*合唱排麦请求*/
    public Observable<SMGatewayResponse> setChorusEnabled(boolean isEnable, long singingId, long roomSeatId) {
        // The boolean is sent to applyChorus as 1 or 0; quitChorus sends 2 through the same call.
        return Observable.create(new ObservableOnSubscribe<SMGatewayResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SMGatewayResponse> emitter) throws Exception {
                getGatewayInstance().applyChorus(singingId, roomSeatId, isEnable ? 1 : 0, new TypedResponseHandler<SMGatewayResponse>() {
                    @Override
                    public void onResponse(SMGatewayResponse smGatewayResponse) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(smGatewayResponse);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

        /**
         * Not wrapped in an Observable: the applyChorus result is only logged, so callers get no
         * success or failure signal.
         */
        public void quitChorus(QueueItem queueDetail) {
        final long singingId = queueDetail.uid;
        final long uid = queueDetail.singing_id;
        getGatewayInstance().applyChorus(singingId, uid, 2, new TypedResponseHandler<SMGatewayResponse>() {
            @Override
            public void onResponse(SMGatewayResponse smGatewayResponse) {
                Logger2.log("KTVRoomServer", "quitChorus---onSuccess");
            }

            @Override
            public void onFailure(int code, String message) {
                Logger2.log("KTVRoomServer", "quitChorus---onFailed");
            }
        });

    }

    /**
     * 清除合唱
     *
     * @param songs
     */
    public void clearChorus(List<QueueItem> songs) {
        // Sends the whole list to sendClearChorus in one request; a failure only logs its code and
        // message.
        getGatewayInstance().sendClearChorus(songs, new TypedResponseHandler<SMGatewayResponse>() {
            @Override
            public void onResponse(SMGatewayResponse smGatewayResponse) {
                Logger2.log("KTVRoomServer", "clearChorus---onSuccess");
            }

            @Override
            public void onFailure(int code, String message) {
                Logger2.log("KTVRoomServer", "clearChorus---onFailed:" + code + ",msg:" + message);
            }
        });
    }

    /**
     * 取消自动PK
     */
    private void cancelGiftChallengeInternal(long uid, String channelName, long remainTime, ObservableEmitter emitter) throws Exception {
        // Receives a raw ObservableEmitter from cancelGiftChallenge. A null reply ends the stream
        // with an error instead of an item.
        getGatewayInstance().sendCancelGiftChallenge(uid, channelName, remainTime, new TypedResponseHandler<SMGatewayResponse>() {
            @Override
            public void onResponse(SMGatewayResponse res) {
                if (!emitter.isDisposed()) {
                    if (res != null) {
                        emitter.onNext(res);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Exception("cancelGiftChallenge failed"));
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (!emitter.isDisposed())
                    emitter.onError(new RequestException(code, message));
            }
        });
    }

    /**
     * The lambda only delegates; Observable.create passes any exception thrown by the internal
     * call to the subscriber's onError.
     */
    public Observable<SMGatewayResponse> cancelGiftChallenge( long uid, String channelName, long remainTime) {
        return Observable.<SMGatewayResponse>create(emitter -> {
            cancelGiftChallengeInternal(uid, channelName, remainTime, emitter);
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The turntable calls share one shape: a disposed emitter returns early, a null reply becomes
     * an Exception naming the call, and a failure code becomes RequestException.
     */
    public Observable<SMGatewayResponse>  createTurntable( CreateTurntableRequest request){
        return Observable.create(new ObservableOnSubscribe<SMGatewayResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SMGatewayResponse> emitter) throws Exception {
                getGatewayInstance().createTurntable(request, new TypedResponseHandler<SMGatewayResponse>() {
                    @Override
                    public void onResponse(SMGatewayResponse turntableDetail) {
                        if (emitter.isDisposed()) return;

                        if (turntableDetail != null) {
                            emitter.onNext(turntableDetail);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("createTurntable returns null"));
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Closes the turntable with this id, using the same reply rules as createTurntable.
     */
    public Observable<SMGatewayResponse>  closeTurntable( String turntableId){
        return Observable.create(new ObservableOnSubscribe<SMGatewayResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SMGatewayResponse> emitter) throws Exception {
                getGatewayInstance().sendCloseTurntable(turntableId, new TypedResponseHandler<SMGatewayResponse>() {
                    @Override
                    public void onResponse(SMGatewayResponse turntableDetail) {
                        if (emitter.isDisposed()) return;

                        if (turntableDetail != null) {
                            emitter.onNext(turntableDetail);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("closeTurntable returns null"));
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Starts the turntable with this id, using the same reply rules as createTurntable.
     */
    public Observable<SMGatewayResponse> beginTurntable( String turntableId) {
        return Observable.create(new ObservableOnSubscribe<SMGatewayResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SMGatewayResponse> emitter) throws Exception {
                getGatewayInstance().sendBeginTurntable(turntableId, new TypedResponseHandler<SMGatewayResponse>() {
                    @Override
                    public void onResponse(SMGatewayResponse turntableDetail) {
                        if (emitter.isDisposed()) return;

                        if (turntableDetail != null) {
                            emitter.onNext(turntableDetail);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("beginTurntable returns null"));
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Joins the turntable with this id, using the same reply rules as createTurntable.
     */
    public Observable<SMGatewayResponse>  joinTurntable( String turntableId){
        return Observable.create(new ObservableOnSubscribe<SMGatewayResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SMGatewayResponse> emitter) throws Exception {
                getGatewayInstance().sendJoinTurntable(turntableId, new TypedResponseHandler<SMGatewayResponse>() {
                    @Override
                    public void onResponse(SMGatewayResponse response) {
                        if (emitter.isDisposed()) return;

                        if (response != null) {
                            emitter.onNext(response);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("joinTurntable returns null"));
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Same shape, but the reply is typed as TurntableStatusRes.
     */
    public Observable<TurntableStatusRes> getTurntableStatus( String turntableId) {
        return Observable.create(new ObservableOnSubscribe<TurntableStatusRes>() {
            @Override
            public void subscribe(ObservableEmitter<TurntableStatusRes> emitter) throws Exception {
                getGatewayInstance().fetchTurntableStatus(turntableId, new TypedResponseHandler<TurntableStatusRes>() {
                    @Override
                    public void onResponse(TurntableStatusRes response) {
                        if (emitter.isDisposed()) return;

                        if (response != null) {
                            emitter.onNext(response);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("getTurntableStatus returns null"));
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!emitter.isDisposed())
                            emitter.onError(new RequestException(code, message));
                    }
                });
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The event fires once for each entry that is the current user, each time with the full list.
     * A list without the current user produces nothing, and null entries are skipped.
     */
    @Override
    public void onExtrasChanged(List<UserInfo> userInfos) {
        if (listener != null) {
            for (UserInfo userInfo : userInfos) {
                if (userInfo != null && UserManager.isCurrentUser(String.valueOf(userInfo.uid))) {
                    listener.onEvent(700105, userInfos);
                }
            }

        }

    }

    /**
     * Not an override: it emits 700100 with no payload for whoever calls it.
     */
    public void onUserListRefreshed() {
        if (listener != null) {
            listener.onEvent(700100, null);
        }
    }

    /**
     * The user-list callbacks below forward the list unchanged, each under its own code.
     * onUserListChanged drops totalUsers and passes only the list.
     */
    @Override
    public void onUsersAdded(List<UserInfo> userInfos) {
        if (listener != null) {
            listener.onEvent(700101, userInfos);
        }

    }

    @Override
    public void onUsersRemoved(List<UserInfo> userInfos) {
        if (listener != null) {
            listener.onEvent(700102, userInfos);
        }
    }

    /**
     * Only the count is forwarded, boxed as the payload.
     */
    @Override
    public void onUserNumChanged(int count) {
        if (listener != null)
            listener.onEvent(700107, count);
    }

    @Override
    public void onRolesChanged(List<UserInfo> userInfos) {
        if (listener != null)
            listener.onEvent(700103, userInfos);
    }

    @Override
    public void onUserListChanged(List<UserInfo> userInfos, int totalUsers) {
        if (listener != null) {
            listener.onEvent(700106, userInfos);
        }
    }

    @Override
    public void onUsersKicked(List<UserInfo> userInfos) {
        if (listener != null) {
            listener.onEvent(700104, userInfos);
        }
    }

    @Override
    protected void onRoomReady() {

    }

    /**
     * Shares 700213 with onProp, but here the payload is the command's roomProp, so the listener
     * must check the payload type.
     */
    public void onRoomPropChanged(RoomMessageCommand command) {
        if (listener != null) {
            listener.onEvent(700213, command.roomProp);
        }
    }

    /**
     * super runs first, so RoomServer handles the announcement before the listener sees it.
     * onSystemCommand and onGlobalCommand use the same order; the other push handlers do not call
     * super.
     */
    @Override
    public void onBroadcastAnnouncement(BroadcastAnnouncementCommand announcement) {
        super.onBroadcastAnnouncement(announcement);
        if (listener != null) {
            listener.onEvent(700601, announcement);
        }
    }

    /**
     * server => client
     *
     * @param gifts
     */
    @Override
    public void onGift(IncrSyncRoomGift gifts) {
        // The incremental sync pushes (gift, prop, seat change, seat song, barrage) are forwarded
        // as received, without filtering.
        if (listener != null)
            listener.onEvent(700203, gifts);
    }

    /**
     * Same code as onRoomPropChanged, here with an IncrSyncRoomProp payload.
     */
    @Override
    public void onProp(IncrSyncRoomProp prop) {
        if (listener != null)
            listener.onEvent(700213, prop);
    }

    @Override
    protected void onSeatChange(IncrSyncRoomSeatChange changeSeat) {
        if (listener != null)
            listener.onEvent(720101, changeSeat);
    }

    @Override
    protected void onSeatSong(IncrSyncRoomSeatSong seatSong) {
        if (listener != null)
            listener.onEvent(720102, seatSong);
    }

    protected void onUserIdUpdated(long uid) {

    }

    @Override
    public void onBarrage(IncrSyncRoomBarrage barrage) {
        if (listener != null)
            listener.onEvent(700202, barrage);
    }

    /** A room event's notice: its name (msg_type) and its JSON content (sys_extra). */
    @Override
    public void onRoomEvent(RoomMessageCommand command) {
        // Splits the command into its msgType and sysExtra and hands both to the string switch
        // below.
        onRoomEvent(command.msgType, command.sysExtra);
    }

    public void onRoomEvent(String event, String content) {
        // Returning before the switch avoids parsing JSON that no receiver would get.
        if (listener == null) {
            return;
        }
        // A null event throws NullPointerException from the string switch, and unknown names fall
        // to default and are ignored. Most cases parse content into a bean with JsonUtils and pass
        // that bean on.
        switch (event) {
            case "guardian_become":
                GuardianBean guardianBean = JsonUtils.fromJson(content, GuardianBean.class);
                listener.onEvent(700204, guardianBean);
                break;
            case "big_gift":
                GiftBroadcast giftBroadcast = JsonUtils.fromJson(content, GiftBroadcast.class);
                listener.onEvent(700205, giftBroadcast);
                break;
            case "room_level_exp":
                RoomExpIncBean incBean = JsonUtils.fromJson(content, RoomExpIncBean.class);
                listener.onEvent(700206, incBean);
                break;
            case "room_level_upgrade":
                RoomBean roomBean = JsonUtils.fromJson(content, RoomBean.class);
                listener.onEvent(700207, roomBean);
                break;
            case "send_html_msg":
            // Both notice types parse into the same bean and share 700208.
            case "system_notice_msg":
                RoomSystemDanmuBean danmuBean = JsonUtils.fromJson(content, RoomSystemDanmuBean.class);
                listener.onEvent(700208, danmuBean);
                break;
            case "room_task_level_progress":
                RoomTaskProccesorBean processBean = JsonUtils.fromJson(content, RoomTaskProccesorBean.class);
                listener.onEvent(700209, processBean);
                break;
            case "room_task_level_changed":
                RoomTaskBean roomTaskBean = JsonUtils.fromJson(content, RoomTaskBean.class);
                listener.onEvent(700210, roomTaskBean);
                break;
            case "room_task_level_reward_message":
                RoomTaskCommMessageBean messageBean = JsonUtils.fromJson(content, RoomTaskCommMessageBean.class);
                listener.onEvent(700211, messageBean);
                // The reward message is logged after it has been forwarded.
                logTaskReward(content);
                break;
            case "room_mode_change":
                RoomModeBean roomModeBean = JsonUtils.fromJson(content, RoomModeBean.class);
                listener.onEvent(700212, roomModeBean);
                break;
            case "task_energy_reward":
                TaskEnergyReward reward = JsonUtils.fromJson(content, TaskEnergyReward.class);
                listener.onEvent(700214, reward);
                break;
            case "red_envelope_msg":
                RedEnvelopeMsgBean redEnvelopeBean = JsonUtils.fromJson(content, RedEnvelopeMsgBean.class);
                listener.onEvent(700215, redEnvelopeBean);
                break;
            case "stream_type_changed":
                StreamTypeChangedBean streamTypeChangedBean = JsonUtils.fromJson(content, StreamTypeChangedBean.class);
                Logger2.log("KTVRoomServer", "stream type changed:" + streamTypeChangedBean.getStreamType());
                listener.onEvent(700216, streamTypeChangedBean);
                break;
            // The background update is passed on as the raw JSON string, without parsing.
            case "room_bg_update":
                Logger2.log("KTVRoomServer", "收到房间背景变更广播消息" + content);
                listener.onEvent(700219, content);
                break;
            case "ktv_room_family_privilege_msg": {
                KtvFamilyRoomPrivilegeMsg msg = JsonUtils.fromJson(content, KtvFamilyRoomPrivilegeMsg.class);
                Logger2.log("KTVRoomServer", "收到家族特权广播消息" + msg.isOpened());
                listener.onEvent(700217, msg);
            }
                break;
            case "room_lock_update": {
                RoomLockUpdateBean lockUpdate = JsonUtils.fromJson(content, RoomLockUpdateBean.class);
                Logger2.log("KTVRoomServer", "收到房间加锁状态广播消息" + lockUpdate.getRoomLock());
                listener.onEvent(700218, lockUpdate);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Logs the reward in two steps on one map. First it logs room_id and room_index (0 when no
     * room is set); then it adds the task fields and logs the map as a string through AppLogger.
     * Any exception is swallowed, so logging cannot break event dispatch.
     */
    private void logTaskReward(String content) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("room_id", room != null ? room.id : 0);
            params.put("room_index", room != null ? room.index : 0);
            EventLogger.getInstance().logEvent("party_room", "task", "", params);

            params.put("task_type", "party_task");
            params.put("commMsgType", "room_task_level_reward_message");
            params.put("commMsgContent", content);
            AppLogger.log("KTVRoomServer", params.toString());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSystemCommand(SystemCommand message) {
        super.onSystemCommand(message);
        if (listener != null)
            listener.onEvent(700501, message);
    }

    /**
     * Room message commands are forwarded whole; chat, notify, user notify, common and extra each
     * have their own code.
     */
    @Override
    protected void onRoomChat(RoomMessageCommand action) {
        if (listener != null)
            listener.onEvent(900301, action);
    }

    @Override
    protected void onKtvNotify(RoomMessageCommand action) {
        if (listener != null)
            listener.onEvent(900403, action);
    }

    @Override
    protected void onRoomUserNotify(RoomMessageCommand action) {
        if (listener != null)
            listener.onEvent(900402, action);
    }

    @Override
    protected void onRoomCommon(RoomMessageCommand action) {
        if (listener != null)
            listener.onEvent(900401, action);
    }

    @Override
    public void onRoomExtra(RoomMessageCommand action) {
        if (listener != null)
            listener.onEvent(900404, action);
    }

    @Override
    public void onGlobalCommand(GlobalCommand message) {
        super.onGlobalCommand(message);
        if (listener != null)
            listener.onEvent(900405, message);
    }


    /* ------------------------------------------------- sm-kit sync end-------------------------------------------- */


    /**
     * 发送麦位信息
     */
    public void applySeatItem(SeatItem item, long id) {
        // Broadcasts the seat item with the given id. Like the other seat calls, it reports only
        // through the listener, and a failure is wrapped in a Message with the code as what and
        // the text as obj.
        getGatewayInstance().broadcastSeatUser(item, id, new TypedResponseHandler<SMGatewayResponse>() {
            @Override
            public void onResponse(SMGatewayResponse response) {
                if (listener != null)
                    listener.onEvent(720013, response);
            }

            @Override
            public void onFailure(int code, String message) {
                Message msg = new Message();
                msg.what = code;
                msg.obj = message;
                if (listener != null)
                    listener.onEvent(720014, msg);
            }
        });
    }

    /**
     * 获取麦位
     */
    private int seatRetryCount = 0;

    /**
     * seatRetryCount above counts getSeat failures and is shared by overlapping calls. It resets
     * on success and after giving up.
     */
    private final int maxSeatRetryCount = 3;

    public void getSeat() {
        getGatewayInstance().getSeatStatus(new TypedResponseHandler<GetSeatRes>() {
            @Override
            public void onResponse(GetSeatRes getSeatRes) {
                // A success resets the counter, so the next run of failures starts from zero.
                seatRetryCount = 0;
                if (listener != null)
                    listener.onEvent(720001, getSeatRes);
            }

            @Override
            public void onFailure(int code, String message) {
                // Failures retry at once with no delay: failures 1 and 2 call getSeat again, and
                // failure 3 reports 720002 and resets to 0. Each reported failure therefore stands
                // for three attempts.
                seatRetryCount++;
                if (seatRetryCount >= maxSeatRetryCount) {
                    Message msg = new Message();
                    msg.what = code;
                    msg.obj = message;
                    if (listener != null)
                        listener.onEvent(720002, msg);
                    seatRetryCount = 0;
                } else {
                    getSeat();
                }
            }
        });
    }

    /**
     * 加入麦位
     */
    public void joinSeat(int seatIndex, int status) {
        // Passes seatIndex and status to the requester's updateSeat; the reply is read as
        // JoinSeatRes.
        getGatewayInstance().updateSeat(seatIndex, status, new TypedResponseHandler<JoinSeatRes>() {
            @Override
            public void onResponse(JoinSeatRes joinSeatRes) {
                if (listener != null)
                    listener.onEvent(720003, joinSeatRes);
            }

            @Override
            public void onFailure(int code, String message) {
                Message msg = new Message();
                msg.what = code;
                msg.obj = message;
                if (listener != null)
                    listener.onEvent(720004, msg);
            }
        });
    }

    /**
     * 退出麦位
     */
    public void quitSeat(int seatRank) {
        // Sends seatRank through setSeatMode and reads the reply as QuitSeatRes.
        getGatewayInstance().setSeatMode(seatRank, new TypedResponseHandler<QuitSeatRes>() {
            @Override
            public void onResponse(QuitSeatRes quitSeatRes) {
                if (listener != null)
                    listener.onEvent(720005, quitSeatRes);

            }

            @Override
            public void onFailure(int code, String message) {
                Message msg = new Message();
                msg.what = code;
                msg.obj = message;
                if (listener != null)
                    listener.onEvent(720006, msg);
            }
        });
    }

    /**
     * 踢出麦位
     */
    public void pullSeat(int seatRank, long userId) {
        // Sends seatRank and userId through setSeatUser and reads the reply as PullSeatRes.
        getGatewayInstance().setSeatUser(seatRank, userId, new TypedResponseHandler<PullSeatRes>() {
            @Override
            public void onResponse(PullSeatRes pullSeatRes) {
                if (listener != null)
                    listener.onEvent(720007, pullSeatRes);

            }

            @Override
            public void onFailure(int code, String message) {
                Message msg = new Message();
                msg.what = code;
                msg.obj = message;
                if (listener != null)
                    listener.onEvent(720008, msg);
            }
        });
    }

    /**
     * 座位更换
     */
    public void changeSeat(int seatRank1, int seatRank2) {
        // Sends both ranks to setSeatMicState and reads the reply as ChangeSeatRes.
        getGatewayInstance().setSeatMicState(seatRank1, seatRank2, new TypedResponseHandler<ChangeSeatRes>() {
            @Override
            public void onResponse(ChangeSeatRes changeSeatRes) {
                if (listener != null)
                    listener.onEvent(720009, changeSeatRes);
            }

            @Override
            public void onFailure(int code, String message) {
                Message msg = new Message();
                msg.what = code;
                msg.obj = message;
                if (listener != null)
                    listener.onEvent(720010, msg);
            }
        });
    }

    /**
     * 座位打开/关闭扬声器
     */
    public void modifySeat(int seatRank, int openVoice) {
        // Sends openVoice as given through setSeatAudio and reads the reply as ModifySeatRes.
        getGatewayInstance().setSeatAudio(seatRank, openVoice, new TypedResponseHandler<ModifySeatRes>() {
            @Override
            public void onResponse(ModifySeatRes modifySeatRes) {
                if (listener != null)
                    listener.onEvent(720011, modifySeatRes);
            }

            @Override
            public void onFailure(int code, String message) {
                Message msg = new Message();
                msg.what = code;
                msg.obj = message;
                if (listener != null)
                    listener.onEvent(720012, msg);
            }
        });
    }

    /**
     * 发送表情信息
     */
    public void sendEmoji(EmojiMessageBean messageBean) {
        // Fire-and-forget: both callbacks are empty, so no one sees success or failure.
        getGatewayInstance().broadcastEmoji(messageBean, new TypedResponseHandler<SMGatewayResponse>() {
            @Override
            public void onResponse(SMGatewayResponse message) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 更新房间点唱点歌状态
     */

    private void requestSeatAutoPlay(boolean autoPlay, ObservableEmitter emitter) throws Exception {
        // The seat song requests notify both the subscriber and the listener. The listener hears
        // only while the emitter is live, and on success only after onComplete.
        getGatewayInstance().setAutoPlay(autoPlay, new TypedResponseHandler<SeatAutoPlayRes>() {
            @Override
            public void onResponse(SeatAutoPlayRes res) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(res);
                    emitter.onComplete();
                    if (listener != null)
                        listener.onEvent(723001, res);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (!emitter.isDisposed()) {
                    // The failure goes to the subscriber as RequestException and to the listener
                    // as a pooled Message from buildMessage.
                    emitter.onError(new RequestException(code, message));
                    if (listener != null)
                        listener.onEvent(723002, buildMessage(code, message));
                }
            }
        });
    }


    /**
     * Delegates to requestSeatAutoPlay inside create, so the request is sent each time the
     * Observable is subscribed.
     */
    public Observable<SeatAutoPlayRes> setSeatAutoPlay( boolean autoPlay) {
        return Observable.<SeatAutoPlayRes>create(emitter -> {
            requestSeatAutoPlay(autoPlay, emitter);
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 从播放列表中选择指定点歌并播放
     */

    private void requestPlaySeatSong(int itemId, ObservableEmitter emitter) throws Exception {
        // Each seat song request pairs a success code with the next code for failure; here they
        // are 723003 and 723004.
        getGatewayInstance().playSeatSong(itemId, new TypedResponseHandler<SeatPlaySongRes>() {
            @Override
            public void onResponse(SeatPlaySongRes res) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(res);
                    emitter.onComplete();
                    if (listener != null)
                        listener.onEvent(723003, res);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new RequestException(code, message));
                    if (listener != null)
                        listener.onEvent(723004, buildMessage(code, message));
                }
            }
        });
    }


    /**
     * Sends one request per subscription, with the result observed on the main thread.
     */
    public Observable<SeatPlaySongRes> playSeatSong( int itemId) {
        return Observable.<SeatPlaySongRes>create(emitter -> {
            requestPlaySeatSong(itemId, emitter);
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }


    /**
     * 删除点歌列表中指定歌曲
     */

    private void requestDeleteSeatSong(int itemId, ObservableEmitter emitter) throws Exception {
        // Deletes the song with this id; the listener gets 723005 or 723006.
        getGatewayInstance().deleteSeatSong(itemId, new TypedResponseHandler<SeatDelSongRes>() {
            @Override
            public void onResponse(SeatDelSongRes res) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(res);
                    emitter.onComplete();
                    if (listener != null)
                        listener.onEvent(723005, res);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new RequestException(code, message));
                    if (listener != null)
                        listener.onEvent(723006, buildMessage(code, message));
                }
            }
        });
    }


    /**
     * Sends one request per subscription, with the result observed on the main thread.
     */
    public Observable<SeatDelSongRes> deleteSeatSong( int itemId) {
        return Observable.<SeatDelSongRes>create(emitter -> {
            requestDeleteSeatSong(itemId, emitter);
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }


    /**
     * 在点歌列表中添加歌曲
     */

    private void requestAddSeatSong(SeatSongItem seatSongItem, ObservableEmitter emitter) throws Exception {
        // Sends the whole SeatSongItem; the listener gets 723007 or 723008.
        getGatewayInstance().addSeatSong(seatSongItem, new TypedResponseHandler<SeatAddSongRes>() {
            @Override
            public void onResponse(SeatAddSongRes res) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(res);
                    emitter.onComplete();
                    if (listener != null)
                        listener.onEvent(723007, res);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new RequestException(code, message));
                    if (listener != null)
                        listener.onEvent(723008, buildMessage(code, message));
                }
            }
        });
    }

    /**
     * Sends one request per subscription, with the result observed on the main thread.
     */
    public Observable<SeatAddSongRes> addSeatSong( SeatSongItem seatSongItem) {
        return Observable.<SeatAddSongRes>create(emitter -> {
            requestAddSeatSong(seatSongItem, emitter);
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }


    /**
     * 获取房间主播的点歌列表
     */

    private void requestSeatSongList(ObservableEmitter emitter) throws Exception {
        // Takes no arguments; the requester decides which list is returned. The listener gets
        // 723009 or 723010.
        getGatewayInstance().getSeatSongList(new TypedResponseHandler<SeatGetSongListRes>() {
            @Override
            public void onResponse(SeatGetSongListRes res) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(res);
                    emitter.onComplete();
                    if (listener != null)
                        listener.onEvent(723009, res);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new RequestException(code, message));
                    if (listener != null)
                        listener.onEvent(723010, buildMessage(code, message));
                }
            }
        });
    }

    /**
     * Sends one request per subscription, with the result observed on the main thread.
     */
    public Observable<SeatGetSongListRes> getSeatSongList() {
        return Observable.<SeatGetSongListRes>create(emitter -> {
            requestSeatSongList(emitter);
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }


    /**
     * 变更点歌状态(替换歌曲)
     */

    private void requestUpdateSeatSong(int itemId, int index, SeatSongUpdateOp op, ObservableEmitter emitter) throws Exception {
        // Sends the item id, the target index and the update operation together; the reply is read
        // as SeatUpdateSongRes.
        getGatewayInstance().updateSeatSong(itemId, index, op, new TypedResponseHandler<SeatUpdateSongRes>() {
            @Override
            public void onResponse(SeatUpdateSongRes res) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(res);
                    emitter.onComplete();
                    if (listener != null)
                        listener.onEvent(723011, res);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new RequestException(code, message));
                    if (listener != null)
                        listener.onEvent(723012, buildMessage(code, message));
                }
            }
        });
    }


    /**
     * Sends one request per subscription, with the result observed on the main thread.
     */
    public Observable<SeatUpdateSongRes> updateSeatSong( int itemId, int index, SeatSongUpdateOp op) {
        return Observable.<SeatUpdateSongRes>create(emitter -> {
            requestUpdateSeatSong(itemId, index, op, emitter);
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Message.obtain takes a Message from Android's pool; the code goes in what and the text
     * travels as obj.
     */
    private Message buildMessage(int what, String text) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = text;
        return msg;
    }

    /**
     * Every request in this class goes through this shared singleton, which is fetched again on
     * each call.
     */
    public SMGatewayRequester getGatewayInstance() {
        return SMGatewayRequester.getInstance();
    }

}
