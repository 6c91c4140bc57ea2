/*
 * Coordinates co-host calls in a live room for three roles taken from live state: anchor, in-call
 * participant and audience. It keeps a map of callers being connected or in a call, two call
 * windows inside a VideoCallView, and the dialogs and fragment used to start, replace or end
 * calls. Anchor taps reach onUserClicked, which checks push state, capacity and existing callers,
 * then invites or accepts users once a push engine is ready, sending subtype-coded LiveCallModel
 * signals through the current room server. Room messages arrive in handleMessage by integer code
 * and update the callers map, the heartbeat manager and the windows. attachContainer must run
 * before any path that touches callView, and destroy stops heartbeats, unbinds the call session
 * and drops pending handler callbacks.
 */
package com.lorrenia.livelib.room.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrenia.common.utils.Analytics;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.EmptyObserver;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.ext.UriExtKt;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveCallerBean;
import com.lorrenia.livelib.bean.LiveParticipantResponseBean;
import com.lorrenia.livelib.network.LiveApiRepository;
import com.lorrenia.livelib.room.call.HeartbeatManager;
import com.lorrenia.livelib.room.call.LiveCallManager;
import com.lorrenia.livelib.room.dialog.VideoCallInfoDialog;
import com.lorrenia.livelib.room.dialog.VideoCallListDialog;
import com.lorrenia.livelib.room.dialog.VideoCallRequestDialog;
import com.lorrenia.livelib.room.fragment.LiveVideoCallFragment;
import com.lorrenia.livelib.room.pk.LivePkManager;
import com.lorrenia.livelib.room.sdk.LiveCallModel;
import com.lorrenia.livelib.room.sdk.LiveEngine;
import com.lorrenia.livelib.room.sdk.LiveEngineSwitchHelper;
import com.lorrenia.livelib.room.sdk.StreamTypeHelper;
import com.lorrenia.livelib.room.server.CallSignalManager;
import com.lorrenia.livelib.room.server.LiveRoomServer;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.livelib.room.view.RoomVideoCallView;
import com.lorrenia.livelib.room.view.VideoCallView;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.model.LiveConnectUserModel;
import com.lorrenia.quasato.user.model.UserModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 管理Live视频通话
 */
public class VideoCallDelegate extends LiveRoomPresenter implements
        LiveVideoCallFragment.VideoCallActionListener,
        RoomVideoCallView.RoomVideoCallListener {

    /**
     * Set when onJoin shows the call-type chooser; cleared by the dialog's own dismiss callback,
     * by startAudioCall and startVideoCall, and in onDestroy.
     */
    private VideoCallRequestDialog callRequestDialog;
    /**
     * Replacement picker shown by showUserSelectDialog when no caller slot is free; it lists the
     * current callers and is dismissed on selection or in onDestroy.
     */
    private VideoCallListDialog userSelectDialog;
    /**
     * Info dialog for a tapped window, created in onCallAction; dismissUserActionDialog only
     * dismisses it, and the dialog's onDialogDismissed callback is what sets this field back to
     * null.
     */
    private VideoCallInfoDialog userActionDialog;
    /**
     * Guards changes to callers in addCaller and removeCaller; other reads of callers, such as in
     * onUserClicked or disconnectAllCallers, run without it.
     */
    private final Object lock = new Object();
    /**
     * Created in the constructor only when a live model exists and set to null in destroy, so
     * several call sites check it for null before use.
     */
    private HeartbeatManager callEventHandler;
    //粉丝列表里点击了替换麦，在未上麦成功之前，把关闭状态保存起来，
    private String pendingUid = "";
    /**
     * The user who should take the freed slot once pendingUid hangs up; cleared by
     * acceptPendingUser or requestPendingUser after the delayed step runs.
     */
    private LiveConnectUserModel pendingUser;
    /**
     * Holds the replace flag passed to showUserSelectDialog: true makes resumeAfterReplace accept
     * pendingUser, false makes it invite pendingUser instead.
     */
    private boolean pendingVideo = true;
    /**
     * Written by the request dialog as "video" or "audio" and read by startCallByType on message
     * 54; any other value, including null, starts nothing.
     */
    private String connectType;// video audio
    /**
     * The no-argument Handler binds to the constructing thread's looper; it runs the delayed
     * accept and replacement steps, and destroy removes all of its callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Host view set by attachContainer; setupCallView replaces its children with a fresh
     * VideoCallView.
     */
    private FrameLayout container;
    /**
     * Holds the two call windows, index 0 and index 1; it is null until attachContainer runs, and
     * methods such as removeParticipantWindow and removeCallerByUid use it directly.
     */
    private VideoCallView callView;
    /**
     * Users who have applied to connect, keyed by numeric uid; rebuilt from scratch on each list
     * change in updateConnectedUsers.
     */
    private LongSparseArray<LiveConnectUserModel> connectedUsers = new LongSparseArray<>();
    /**
     * Users in a call or being connected, keyed by numeric uid; onUserClicked treats a size of 2
     * or more as no free slot, and removeCaller also tells the heartbeat manager when an entry
     * leaves.
     */
    private LongSparseArray<LiveCallerBean> callers = new LongSparseArray<>();
    /**
     * Push start records, at most one per uid because message 42 removes an older entry before
     * adding; read for call durations in onCallAction and onDisconnectConfirmed.
     */
    private final List<RoomVideoCallView.VideoCallTime> participantList = new ArrayList<>();
    /**
     * Held so releaseVideoCallFragment can dismiss it and showVideoCallFragment can reuse it while
     * it is still added.
     */
    private LiveVideoCallFragment videoCallFragment;

    /**
     * Sets up the heartbeat manager and registers this instance as the call session; destroy
     * clears that registration.
     */
    public VideoCallDelegate(Activity activity, LiveRoomCallback roomCallback) {
        super(activity, roomCallback);
        // Without a live model no heartbeat manager exists, so the handlers that check
        // callEventHandler for null skip heartbeat work.
        if (getLiveModel() != null) {
            // only the living side reacts to heartbeat timeouts
            if (isLiving()) {
                // The lambda passes each timed-out uid straight to handleHeartbeatTimeout; the
                // viewer's manager is built without a callback.
                callEventHandler = new HeartbeatManager(uid -> handleHeartbeatTimeout(uid));
            } else {
                callEventHandler = new HeartbeatManager();
            }
        }
        // bind call session
        LiveCallManager.Companion.getInstance().setCallSession(this);
    }

    /**
     * Ignores uids not in callers, so a timeout for a caller already removed does nothing;
     * otherwise it drops the caller, posts message 59 with the uid, logs the event immediately and
     * shows a toast.
     */
    private void handleHeartbeatTimeout(long uid) {
        if (callers == null || callers.get(uid) == null) {
            return;
        }
        Analytics.INSTANCE.logEvent("publish", "videocall_heartbeat_timeout", "uid=" + uid);
        // Removing first means a second timeout for the same uid stops at the guard above.
        removeCaller(String.valueOf(uid));
        sendLiveMessage(59, String.valueOf(uid));

        logHeartbeatTimeout(String.valueOf(uid));

        ToastUtilsKt.showLongToastResId(R.string.live_videocall_user_heartbeat_timeout);

    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
    }

    /**
     * Audience members who are not in a call fetch the participant list with ignoreRole true,
     * which skips their own entry and leaves the in-call flag untouched.
     */
    public void attachContainer(FrameLayout view) {
        this.container = view;
        setupCallView();
        if (!isLiving() && !isParticipant()) {
            fetchParticipants(true);
        }
    }

    /**
     * Clearing the container first keeps repeated attachContainer calls from stacking views; the
     * view type is passed at construction and set again by refreshViewType.
     */
    private void setupCallView() {
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        callView = new VideoCallView(activity, resolveViewType(), this);
        container.addView(callView);
        refreshViewType();
    }

    /**
     * Anchor is checked before participant, so a living user is ANCHOR even when the in-call flag
     * is also set.
     */
    private VideoCallView.CallViewType resolveViewType() {
        if (isLiving()) {
            return VideoCallView.CallViewType.ANCHOR;
        }
        if (isParticipant()) {
            return VideoCallView.CallViewType.PARTICIPANT;
        }
        return VideoCallView.CallViewType.AUDIENCE;
    }

    /**
     * Called whenever the role may have changed, such as after fetchParticipants updates the
     * in-call flag or before a window is filled.
     */
    private void refreshViewType() {
        callView.setType(resolveViewType());
        container.requestLayout();
    }

    private boolean isParticipant() {
        return LiveManager.INSTANCE.isInCall();
    }

    /**
     * Dismisses the request chooser, the replacement picker and the info dialog; heartbeat and
     * handler cleanup happen in destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callRequestDialog != null) {
            callRequestDialog.dismiss();
            callRequestDialog = null;
        }
        if (userSelectDialog != null) {
            userSelectDialog.dismiss();
            userSelectDialog = null;
        }
        dismissUserActionDialog();
    }

    /**
     * A publisher first runs sendCallStartSignal, which deletes its own connection through the API
     * and sends a subtype 13 event to the host; then heartbeats stop and the session and handler
     * callbacks are cleared.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (LiveManager.INSTANCE.isPublisher()) {
            sendCallStartSignal();
        }
        if (callEventHandler != null) {
            callEventHandler.stopAll();
        }
        callEventHandler = null;

        LiveCallManager.Companion.getInstance().setCallSession(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The anchor reports the new applicant count with message 73, where a null list counts as 0.
     */
    @Override
    public void onUsersChanged(List<LiveConnectUserModel> userList) {
        updateConnectedUsers(userList);
        if (isLiving()) {
            sendLiveMessage(73, Integer.valueOf(userList != null ? userList.size() : 0));
        }
    }

    /**
     * Entries that are null or whose uid converts to 0 or less are skipped; a duplicate uid keeps
     * the later entry because put overwrites.
     */
    private void updateConnectedUsers(List<LiveConnectUserModel> users) {
        connectedUsers.clear();
        if (users != null) {
            for (LiveConnectUserModel user : users) {
                if (user == null) {
                    continue;
                }
                long uid = StringUtils.toLong(user.userID);
                if (uid <= 0) {
                    continue;
                }
                connectedUsers.put(uid, user);
            }
        }
    }

    /**
     * Connected here means present in the applicant map, not in an active call; an empty uid gives
     * false.
     */
    private boolean isConnected(String uid) {
        return !TextUtils.isEmpty(uid)
                && connectedUsers != null
                && connectedUsers.get(StringUtils.toLong(uid)) != null;
    }

    private LiveConnectUserModel getConnectedUser(String uid) {
        if (!TextUtils.isEmpty(uid) && connectedUsers != null) {
            return connectedUsers.get(StringUtils.toLong(uid));
        }
        return null;
    }

    /**
     * A user already in a call is told it is connecting, a user already in the applicant list gets
     * a waiting toast only when living, and anyone else gets the call-type chooser, whose buttons
     * only record connectType and post message 53; the request itself is sent when message 54
     * reaches startCallByType.
     */
    @Override
    public void onJoin() {
        if (isParticipant()) {
            ToastUtilsKt.showToastResId(R.string.live_videocall_connecting);
        } else if (isConnected(UserPreferences.INSTANCE.getUserModel().userID)) {
            if (isLiving()) {
                ToastUtilsKt.showToastResId(R.string.live_videocall_waiting);
            }
        } else {
            callRequestDialog = new VideoCallRequestDialog(activity);
            callRequestDialog.setListener(new VideoCallRequestDialog.CallRequestListener() {
                @Override
                public void onVideoCall() {
                    connectType = "video";
                    sendLiveMessageWhat(53);
                }

                @Override
                public void onVoiceCall() {
                    connectType = "audio";
                    sendLiveMessageWhat(53);
                }

                @Override
                public void onDialogDismissed() {
                    callRequestDialog = null;
                }
            });
            callRequestDialog.show();
        }
    }

    /**
     * Delegates to sendCallStartSignal, which does nothing unless the user is a publisher.
     */
    @Override
    public void onQuit() {
        sendCallStartSignal();
    }

    /// start region: handle current live user call
    private void requestParticipant(LiveConnectUserModel user) {
        // With a usable push engine the invite goes out at once; otherwise a new engine is
        // requested and the invite runs only from its success callback, so an unsupported rtc type
        // or a failed switch sends no invite.
        Logger2.info("LiveRoomVideoCallDelegate", "requestParticipant," + user);
        Analytics.INSTANCE.logEvent("publish", "videoCall_requestParticipant", "uid=" + user.userID, "streamType=" + getLiveModel().stream_type);
        if (isPushEngineValid("videoCall_requestParticipant")) {
            requestParticipantInternal(user);
        } else {
            requestNewEngine("videoCall_request", () -> requestParticipantAfterEngine(user));
        }
    }

    private void requestParticipantAfterEngine(LiveConnectUserModel user) {
        Logger2.info("LiveRoomVideoCallDelegate", "requestParticipant -> requestNewEngine -> ok, goto requestParticipantInternal");
        requestParticipantInternal(user);
    }


    /**
     * Posts message 62, rejects users already in callers, then picks a window: index 0 if it is
     * empty, otherwise index 1 only when it is empty and index 0 holds a different user. When no
     * window is chosen nothing further happens.
     */
    private void requestParticipantInternal(LiveConnectUserModel user) {
        sendLiveMessageWhat(62);
        if (callers.get(UriExtKt.toLongOrZero(user.userID)) != null) {
            ToastUtilsKt.showToastResId(R.string.live_videocall_connecting);
            return;
        }
        RoomVideoCallView view = null;
        if (callView.getIndex0().isNoneFlag()) {
            view = callView.getIndex0();
        } else if (callView.getIndex1().isNoneFlag()
                && callView.getIndex0().getUserInfo() != null
                && callView.getIndex0().getUserInfo().uid != StringUtils.toLong(user.userID)) {
            // For example, if index 0 already shows uid 42 and the invitee is uid 42, index 1 is
            // not used and the invite is dropped.
            view = callView.getIndex1();
        }

        if (view != null) {
            // The window is bound to the invitee before the subtype 1 signal goes out.
            view.bindLiveConnectUser(user);
            //通知信令服务器
            LiveCallModel sessionCall = new LiveCallModel.LiveCallModelBuilder()
                    .setSubtype(1)
                    .setToUid(user.userID)
                    .setVideoFlag(true)
                    .setStreamType(getLiveModel().stream_type)
                    .setCreatorPeerInfo(getLiveModel().creatorPeerInfo)
                    .build();
            // The user enters callers only in the success callback of this signal, not when the
            // invite is sent.
            CallSignalManager.INSTANCE.getCurrent().sendCallModelWithCallback(sessionCall, new TypedResponseHandler() {
                @Override
                public void onFailure(int errCode, String errMessage) {
                }

                @Override
                public void onResponse(SMGatewayResponse response) {
                    addCaller(user.userID);
                }
            });
            updateCallViewState();
            // If the invitee had already applied, quitConnect deletes that pending application so
            // it does not stay in the list.
            if (isConnected(user.userID)) {
                quitConnect(getLiveId(), StringUtils.toLong(user.userID));
            }
        }
    }

    /**
     * Same engine check as the invite path; rtcVersion is captured now so the post-engine step
     * uses the value from this user object.
     */
    private void acceptParticipant(LiveConnectUserModel user) {
        Logger2.info("LiveRoomVideoCallDelegate", "acceptParticipant," + user);
        int rtcVersion = user.rtcVersion;
        Analytics.INSTANCE.logEvent("publish",
                "videoCall_acceptParticipant", "uid=" + user.userID, "streamType=" + getLiveModel().stream_type, "rtcVer=" + rtcVersion);
        if (isPushEngineValid("videoCall_acceptParticipant")) {
            acceptParticipantInternal(user);
        } else {
            requestNewEngine("videoCall_accept", () -> acceptParticipantAfterEngine(rtcVersion, user));
        }
    }

    private void acceptParticipantAfterEngine(int rtcVersion, LiveConnectUserModel user) {
        Logger2.info("LiveRoomVideoCallDelegate", "acceptParticipant -> requestNewEngine -> ok, goto acceptParticipantInternal");
        // The 2000 ms delay goes through handler, so destroy's removeCallbacksAndMessages cancels
        // it if the room closes first.
        if (rtcVersion <= 0) {
            // callers without an rtc version are accepted after a short delay
            Logger2.info("LiveRoomVideoCallDelegate", "acceptParticipant,delay it ...");
            handler.postDelayed(() -> acceptParticipantDelayed(user), 2000);
        } else {
            acceptParticipantInternal(user);
        }
    }

    private void acceptParticipantDelayed(LiveConnectUserModel user) {
        acceptParticipantInternal(user);
    }

    /**
     * Sends a subtype 3 accept, adds the caller, deletes the application and schedules a 5 second
     * check. The caller is added before any answer, so the duplicate guard at the top blocks a
     * second accept for the same uid.
     */
    private void acceptParticipantInternal(LiveConnectUserModel user) {
        Logger2.info("LiveRoomVideoCallDelegate", "acceptParticipantInternal," + user);
        if (callers.get(UriExtKt.toLongOrZero(user.userID)) != null) {
            ToastUtilsKt.showToastResId(R.string.live_videocall_connecting);
            return;
        }
        LiveCallModel liveCallModel = new LiveCallModel.LiveCallModelBuilder()
                .setSubtype(3)
                .setToUid(user.userID)
                .setStreamType(getLiveModel().stream_type)
                .setCreatorPeerInfo(getLiveModel().creatorPeerInfo)
                .setVideoFlag("video".equals(user.connectType))
                .build();

        // connectType is set on the built model directly, next to the boolean video flag, which is
        // true only for exactly "video".
        liveCallModel.connectType = user.connectType;
        sendCallEvent(liveCallModel);
        addCaller(user.userID);
        quitConnect(getLiveId(), StringUtils.toLong(user.userID));

        // This runs on the Rx main-thread scheduler rather than handler, so destroy's handler
        // cleanup does not cancel the check.
        AndroidSchedulers.mainThread().scheduleDirect(() -> checkAcceptTimeout(user), 5, TimeUnit.SECONDS);
    }

    /**
     * After 5 seconds a caller still reported as connecting counts as timed out: its entry is
     * removed and its waiting window reset. Callers that moved on or were already removed are left
     * alone.
     */
    private void checkAcceptTimeout(LiveConnectUserModel user) {
        LiveCallerBean liveCallerBean = callers.get(UriExtKt.toLongOrZero(user.userID));
        if (liveCallerBean != null && liveCallerBean.isConnecting()) {
            ToastUtilsKt.showLongToastResId(R.string.live_videocall_anchor_accept_user_timeout);
            removeCaller(user.userID);
            removeCallerByUid(UriExtKt.toLongOrZero(user.userID));
        }
    }

    /**
     * Accepts only the stream types 3T, zorro, zego and zego_hybrid, and also fails while the
     * switch helper reports it is publishing. It reads stream_type, whereas requestNewEngine
     * checks rtc_type.
     */
    private boolean isPushEngineValid(String scene) {
        String streamType = getLiveModel().stream_type;
        if (streamType.compareTo("3T") != 0 && streamType.compareTo("zorro") != 0
                && streamType.compareTo("zego") != 0 && streamType.compareTo("zego_hybrid") != 0) {
            return false;
        }
        // an engine switch is still in progress
        if (LiveEngineSwitchHelper.Companion.getInstance().isPublishing()) {
            Analytics.INSTANCE.logEvent("publish", "checkPushEngineValid_changing",
                    "scene=" + scene, "streamType=" + LiveEngineSwitchHelper.Companion.getInstance().getStreamType());
            return false;
        }
        return true;
    }

    /**
     * Checks rtc_type against the same four names and rejects an empty value; an unknown type is
     * only logged and the callback never runs.
     */
    private void requestNewEngine(final String scene, final Runnable callback) {
        Logger2.info("LiveRoomVideoCallDelegate", "requestNewEngine, createNewLiveStreamInfo begin...");
        String streamType = getLiveModel().rtc_type;
        if (TextUtils.isEmpty(streamType) || (streamType.compareTo("3T") != 0
                && streamType.compareTo("zorro") != 0
                && streamType.compareTo("zego") != 0
                && streamType.compareTo("zego_hybrid") != 0)) {
            Analytics.INSTANCE.logEvent("publish", "requestNewEngine_unknown_type", "error=invalid_stream_type", "streamType=" + streamType);
            return;
        }
        // Only the success branch runs callback; the error branch just logs, so the queued invite
        // or accept is dropped.
        LiveEngineSwitchHelper.Companion.getInstance().requestPublish(scene, streamType)
                .withOnSuccess(() -> callback.run())
                .withOnError(() -> Logger2.info("LiveRoomVideoCallDelegate", "requestNewEngine, failed..."));

    }

    /**
     * Full means both windows are occupied and at least one is still waiting. Two windows both
     * already connected are not full by this test; that case falls through to the caller-count
     * check in onUserClicked.
     */
    private boolean isVideoCallFull() {
        boolean result = callView.getIndex1().isWaitingFlag() || callView.getIndex0().isWaitingFlag();
        return !callView.getIndex0().isNoneFlag() && !callView.getIndex1().isNoneFlag() && result;
    }

    //主播点击了【发起邀请】或【接受】
    @Override
    public void onUserClicked(LiveConnectUserModel user, int actionType) {
        // actionType 1 accepts an applicant and 2 invites a user. The click is refused while
        // pushing, for an invite to an unsupported version, or when full; otherwise an existing
        // caller gets a toast, fewer than two callers lead to a direct accept or invite, and two
        // or more open the replacement picker.
        if (user == null) {
            return;
        }
        // While isPushing is true the click is logged as aborted and refused with the
        // request-timeout toast.
        if (getLiveRoomSdk().isPushing()) {
            Analytics.INSTANCE.logEvent("publish", "SignalLost_VideoCallAbort", "uid=" + user.userID);
            ToastUtilsKt.showToastResId(R.string.live_videocall_anchor_request_user_timeout);
            return;
        }

        if (actionType == 2 && !user.canConnect) {
            ToastUtilsKt.showToastResId(R.string.live_videocall_user_version_not_support);
            return;
        }

        // The fragment is closed before the capacity check, so even a refused click hides it.
        releaseVideoCallFragment();
        if (isVideoCallFull()) {
            ToastUtilsKt.showToastResId(R.string.live_videocall_is_full);
            return;
        }

        // replace starts true and only turns false in the replacement branch, for an invite to
        // someone who has not applied.
        boolean replace = true;

        logConnectEvent(actionType, user);

        if (callers != null && callers.get(UriExtKt.toLongOrZero(user.userID)) != null) {
            ToastUtilsKt.showToastResId(R.string.live_videocall_connecting);
            // Accepting a user who is already a caller still deletes their pending application.
            if (actionType == 1) {
                //接受邀请
                quitConnect(getLiveId(), StringUtils.toLong(user.userID));
            }
        } else if (callers != null && callers.size() < 2) {
            // Fewer than two callers leaves room to connect without removing anyone.
            if (actionType == 2) {
                //主播发起邀请上麦
                LiveConnectUserModel isAlreadyApplied = getConnectedUser(user.userID);

                // An invite to someone who already applied becomes an accept using the stored
                // applicant model, which carries their chosen connectType.
                if (isAlreadyApplied != null) {
                    //主播收到已经申请上麦的粉丝，直接同意上麦
                    acceptParticipant(isAlreadyApplied);
                } else {
                    //主播上麦邀请
                    requestParticipant(user);
                }
            } else if (actionType == 1) {
                //主播同意上麦
                acceptParticipant(user);
            }
        } else {
            //替换上下麦
            if (actionType != 1) {
                // Both slots are taken here. For an invite, an existing application supplies
                // connectType and keeps replace true; without one replace becomes false, so the
                // replacement later invites rather than accepts.
                LiveConnectUserModel isAlreadyApplied = getConnectedUser(user.userID);
                if (isAlreadyApplied != null) {
                    //主播收到已经申请上麦的粉丝，把connectType直接赋值
                    user.connectType = isAlreadyApplied.connectType;
                } else {
                    replace = false;
                }
            }

            showUserSelectDialog(user, replace);
        }
    }

    /**
     * True when either window is in any state other than none, waiting included; false before
     * attachContainer.
     */
    public boolean hasActiveParticipant() {
        if (callView == null) {
            return false;
        }
        return !callView.getIndex0().isNoneFlag() || !callView.getIndex1().isNoneFlag();
    }

    /**
     * actionType 1 logs accept_connect and every other value logs request_connect.
     */
    private void logConnectEvent(int actionType, LiveConnectUserModel user) {
        Map<String, Object> params = new HashMap<>();
        params.put("network", NetworkUtil.getNetworkType(App.INSTANCE));
        params.put("live_id", getLiveId());
        params.put("broadcaster_id", getHostIdLong());
        params.put("user_id", user.userID);
        params.put("media_type", user.connectType);
        String logType = actionType == 1 ? "accept_connect" : "request_connect";
        EventLogger.getInstance().logEvent("live_room", logType, null, params);
    }

    /**
     * Uses the immediate logging call rather than logEvent.
     */
    private void logHeartbeatTimeout(String uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("network", NetworkUtil.getNetworkType(App.INSTANCE));
        params.put("live_id", getLiveId());
        params.put("broadcaster_id", getHostIdLong());
        params.put("user_id", uid);
        EventLogger.getInstance().logEventImmediate("live_room", "video_call_hb_out", null, params);
    }

    /**
     * The index field is taken from getCallType of the push record.
     */
    private void logPushSuccess(RoomVideoCallView.VideoCallTime videoCallTime, String streamType) {
        Map<String, Object> params = new HashMap<>();
        params.put("network", NetworkUtil.getNetworkType(App.INSTANCE));
        params.put("live_id", getLiveId());
        params.put("broadcaster_id", getHostIdLong());
        params.put("media_type", videoCallTime.isVideo() ? "video" : "audio");
        params.put("stream_type", streamType);
        params.put("index", videoCallTime.getCallType());
        EventLogger.getInstance().logEventImmediate("live_room", "video_call_success", null, params);
    }

    /**
     * A null user still logs the base fields, without media type or user id.
     */
    private void logReplaceParticipant(LiveConnectUserModel user) {
        Map<String, Object> params = new HashMap<>();
        params.put("network", NetworkUtil.getNetworkType(App.INSTANCE));
        params.put("live_id", getLiveId());
        params.put("broadcaster_id", getHostIdLong());
        if (user != null) {
            params.put("media_type", user.connectType);
            params.put("user_id", user.userID);
        }
        trackEvent("live_room", "replace", params);
    }

    /**
     * Logged only while a current room server exists; duration arrives in seconds from
     * onDisconnectConfirmed.
     */
    private void logDisconnect(boolean isVideo, long duration) {
        if (CallSignalManager.INSTANCE.getCurrent() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("user_id", UserManager.INSTANCE.getCurrentUserId());
            params.put("duration", duration);
            params.put("stream_type", getLiveModel().stream_type);
            if (isVideo) {
                params.put("media_type", "video");
            } else {
                params.put("media_type", "audio");
            }
            trackEvent("live_room", "disconnect", params);
        }
    }


    /**
     * Choosing an existing caller ends that call: it leaves callers, a subtype 11 event is sent
     * and message 34 posted, and the newcomer plus canConnect are stored as pending until
     * resumeAfterReplace sees the matching hang-up.
     */
    private void showUserSelectDialog(LiveConnectUserModel user, boolean canConnect) {
        userSelectDialog = new VideoCallListDialog(activity);
        userSelectDialog.showCallers(callers, user);
        userSelectDialog.setListener(new VideoCallListDialog.CallUserSelectListener() {
            @Override
            public void onCallUserSelected(UserModel userModel, LiveConnectUserModel callUserModel) {
                userSelectDialog.dismiss();
                removeCaller(userModel.userID);
                LiveCallModel liveCallModel = new LiveCallModel.LiveCallModelBuilder()
                        .setSubtype(11)
                        .setToUid(userModel.userID)
                        .setVideoFlag(true)
                        .build();
                sendCallEvent(liveCallModel);
                sendLiveMessage(34, userModel.userID);
                //设置待处理的对象
                pendingUid = userModel.userID;
                // The three pending fields form one replacement; a second selection before the
                // hang-up overwrites the first.
                pendingUser = callUserModel;
                pendingVideo = canConnect;
                logReplaceParticipant(callUserModel);
            }
        });
    }

    /**
     * Only a hang-up from pendingUid continues the replacement, 1500 ms later, by accepting or
     * inviting pendingUser according to pendingVideo. pendingUid is cleared at once, while
     * pendingUser stays until the delayed step reads it.
     */
    private void resumeAfterReplace(String userId) {
        if (pendingUser != null && !TextUtils.isEmpty(userId) && userId.equals(pendingUid)) {
            //已经挂断，可以处理
            if (pendingVideo) {
                handler.postDelayed(() -> acceptPendingUser(), 1500);
            } else {
                handler.postDelayed(() -> requestPendingUser(), 1500);
            }
            pendingUid = "";
        }
    }

    /**
     * pendingUser is read when the delayed step runs, not when it was scheduled, and is then
     * cleared.
     */
    private void acceptPendingUser() {
        acceptParticipant(pendingUser);
        pendingUser = null;
    }

    private void requestPendingUser() {
        requestParticipant(pendingUser);
        pendingUser = null;
    }
    /// end region

    /// start region: handle current user call
    @Override
    public void handleMessage(Message msg) {
        // Several codes share handling, such as 38 with 85, 71 with 76 and 4001 with 6004. Some
        // branches return instead of breaking, which only skips the rest of that branch.
        switch (msg.what) {
            case 7:
                // Clears waiting and connecting windows and this user's own window, refetches
                // participants without touching the in-call flag, and marks the call application
                // inactive.
                resetWindowsState();
                removeSelfWindow();
                fetchParticipants(true);
                setCallActive(false);
                break;
            case 18:
                // Disposes pending requests and closes the fragment, then resets connected windows
                // and afterwards waiting or connecting ones.
                disposeAll();
                releaseVideoCallFragment();
                clearFinishedWindows();
                resetWindowsState();
                break;
            case 26:
                if (msg.obj instanceof LiveCallModel) {
                    LiveCallModel liveCallModel = (LiveCallModel) msg.obj;
                    // Subtypes 2 and 3 add the sender to callers; for a non-anchor any call model
                    // here also clears the applied state.
                    if (liveCallModel.subtype == 2 || liveCallModel.subtype == 3) {
                        addCaller(liveCallModel.fromUid);
                    }
                    if (!isLiving()) {
                        setCallActive(false);
                    }
                }
                break;
            case 27:
                if (msg.obj instanceof String) {
                    ToastUtilsKt.showLongToastResId(R.string.live_videocall_user_refuse_anchor_request);
                    // A refused invite is removed from callers and its waiting window is cleared
                    // before message 63 is posted.
                    removeCaller((String) msg.obj);
                    removeCallerByUid(UriExtKt.toLongOrZero((String) msg.obj));
                    sendLiveMessageWhat(63);
                }
                break;
            case 32:
                if (msg.obj != null) {
                    // obj is cast to Long and handed to the heartbeat manager as a caller uid.
                    callEventHandler.addCaller((Long) msg.obj);
                }
                break;
            case 33:
                if (msg.obj instanceof LiveCallModel) {
                    LiveCallModel liveCallModel = (LiveCallModel) msg.obj;
                    // A model without callerUid is only logged, with any logging exception
                    // swallowed, and then the message is dropped.
                    if (TextUtils.isEmpty(liveCallModel.callerUid)) {
                        try {
                            AppLogger.debug("LiveRoomVideoCallDelegate",
                                    "LiveId:" + getLiveId()
                                            + ",callerUid:" + liveCallModel.callerUid
                                            + ",fromUid:" + liveCallModel.fromUid
                                            + ",currentUserId:" + UserManager.INSTANCE.getCurrentUserId()
                                            + ",posIndex:" + liveCallModel.posIndex
                                            + ",isVideoFlag:" + liveCallModel.isVideoFlag
                                            + ",connectType:" + liveCallModel.connectType);
                        } catch (Exception e) {
                        }
                        return;
                    }
                    Logger2.debug("LiveRoomVideoCallDelegate", "yuxin debug test MSG_ROOM_PSI_MSG_PARTICIPANT_JOIN_NOTIFY_AUDIENCE:" + liveCallModel.posIndex + "," + liveCallModel.callerUid);
                    // Audience-side join: posIndex picks the window, which is filled without a
                    // loading state and without user info.
                    addParticipantWindow(new RoomVideoCallView.VideoCallModel(liveCallModel.posIndex, liveCallModel.callerUid, liveCallModel.isVideoFlag, null), false);
                }
                break;
            case 35:
                if (callEventHandler != null) {
                    // Passes the host id to the heartbeat manager.
                    callEventHandler.startCallerHeartbeat(getHostIdLong());
                }
                break;
            case 36:
                if (callEventHandler != null) {
                    callEventHandler.stopCallerHeartbeat();
                }
                break;
            case 37:
                if (msg.obj != null) {
                    // The uid string is converted to a long before the heartbeat manager records
                    // it.
                    callEventHandler.onCallerHeartbeat(UriExtKt.toLongOrZero((String) msg.obj));
                }
                break;
            case 38:
            case 85:
                if (msg.obj != null) {
                    removeCaller((String) msg.obj);
                }
                break;
            case 39:
                if (msg.obj instanceof RoomVideoCallView.VideoCallModel) {
                    RoomVideoCallView.VideoCallModel videoCallModel = (RoomVideoCallView.VideoCallModel) msg.obj;
                    if (TextUtils.isEmpty(videoCallModel.getUid())) {
                        return;
                    }
                    // Since && binds tighter than ||, loading shows for the anchor, or for a
                    // participant only when the window is their own.
                    boolean showLoading = isLiving() || isParticipant() && UserManager.INSTANCE.getCurrentUserId().equals(videoCallModel.getUid());
                    Logger2.debug("LiveRoomVideoCallDelegate", "yuxin debug test MSG_ROOM_PSI_MSG_PARTICIPANT_ADD:" + videoCallModel.getFlag() + "," + videoCallModel.getUid() + ",showLoading:" + showLoading);
                    addParticipantWindow(videoCallModel, showLoading);
                    LiveCallerBean liveCallerBean = callers.get(UriExtKt.toLongOrZero(videoCallModel.getUid()));
                    // A known caller is switched to connected, the state checkAcceptTimeout looks
                    // at.
                    if (liveCallerBean != null) {
                        liveCallerBean.changeConnected();
                    }
                }
                break;
            case 40:
                int flag = msg.arg1;
                Logger2.debug("LiveRoomVideoCallDelegate", "yuxin debug test MSG_ROOM_PSI_MSG_PARTICIPANT_REMOVE:" + flag);
                // arg1 is the window index: 0 selects index 0 and any other value index 1.
                removeParticipantWindow(flag);
                break;
            case 41:
                if (msg.obj instanceof LiveCallModel) {
                    LiveCallModel liveCallModel = (LiveCallModel) msg.obj;
                    if (TextUtils.isEmpty(liveCallModel.callerUid)) {
                        return;
                    }
                    Logger2.debug("LiveRoomVideoCallDelegate", "yuxin debug test MSG_ROOM_PSI_MSG_PARTICIPANT_QUIT_NOTIFY_AUDIENCE:" + liveCallModel.posIndex + "," + liveCallModel.callerUid);
                    removeParticipantWindow(liveCallModel.posIndex);
                }
                break;
            case 42:
                if (msg.obj instanceof RoomVideoCallView.VideoCallTime) {
                    // While a PK is active the push record is dropped entirely rather than kept
                    // for later.
                    if (LivePkManager.Companion.getInstance().isPkActive()) {
                        //pk结束前，不执行排麦上麦
                        return;
                    }
                    Logger2.info("LiveRoomVideoCallDelegate", "participant_push_start_time");
                    RoomVideoCallView.VideoCallTime videoCallTime = (RoomVideoCallView.VideoCallTime) msg.obj;
                    // The loop breaks right after removing the older record, so iteration never
                    // continues over the changed list.
                    for (RoomVideoCallView.VideoCallTime videoCallTimeChild : participantList) {
                        if (videoCallTimeChild.getUid().equals(videoCallTime.getUid())) {
                            participantList.remove(videoCallTimeChild);
                            break;
                        }
                    }
                    // addCaller does nothing if the gateway has no info for the uid or the uid is
                    // already present.
                    addCaller(videoCallTime.getUid());

                    participantList.add(videoCallTime);
                    addPushedParticipant(videoCallTime);
                    updateCallViewState();
                }
                break;
            case 43:
                if (msg.obj instanceof String) {
                    String quitUid = (String) msg.obj;
                    // Only the push record is dropped here; windows and callers change through
                    // other messages.
                    if (!participantList.isEmpty()) {
                        for (RoomVideoCallView.VideoCallTime videoCallTime : participantList) {
                            if (videoCallTime.getUid().equals(quitUid)) {
                                //移除列表
                                participantList.remove(videoCallTime);
                                break;
                            }
                        }
                    }
                }
                break;
            case 44:
                // Resets the window showing this uid, checking index 0 first.
                removeParticipantByUid((String) msg.obj);
                break;
            case 47:
                Logger2.info("LiveRoomVideoCallDelegate", "psi_msg_disconnect");
                // Removes the current user from callers; arg1 0 shows the broadcaster-cancel
                // toast, 1 the PK disconnect toast, other values none.
                removeCaller(UserManager.INSTANCE.getCurrentUserId());

                if (msg.arg1 == 0) {
                    ToastUtilsKt.showToastResId(R.string.live_connect_broadcaster_cancel);
                } else if (msg.arg1 == 1) {
                    ToastUtilsKt.showToastResId(R.string.live_room_video_call_disconnect_by_pk);
                }
                break;
            case 49:
                if (msg.obj instanceof LiveCallModel) {
                    boolean isTimeout = false;
                    try {
                        // Boolean.valueOf returns false for null or any text other than a
                        // case-insensitive "true", so only that text counts as a timeout.
                        isTimeout = Boolean.valueOf(((LiveCallModel) msg.obj).message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only viewers see these toasts.
                    if (!isLiving()) {
                        if (isTimeout) {
                            ToastUtilsKt.showToastResId(R.string.live_videocall_anchor_request_user_timeout);
                        } else {
                            ToastUtilsKt.showToastResId(R.string.live_connect_broadcaster_cancel);
                        }
                    }
                }
                break;
            case 50:
                resumeAfterReplace((String) msg.obj);
                break;
            case 54:
                startCallByType();
                break;
            case 60:
                if (callRequestDialog != null) {
                    callRequestDialog.dismiss();
                }
                break;
            case 71:
            case 76:
                // Only a non-anchor participant leaves here: windows are reset, message 48 is
                // posted and its own window cleared.
                if (!isLiving() && isParticipant()) {
                    resetWindowsState();
                    leaveAsParticipant();
                }
                break;
            case 78:
                // arg1 is passed through as the disconnect type of each subtype 9 event.
                disconnectAllCallers(msg.arg1);
                break;
            case 84:
                Logger2.info("LiveRoomVideoCallDelegate", "live_participant_hide_view");
                resetWindowsState();
                removeSelfWindow();
                break;
            case 3005:
                dismissUserActionDialog();
                break;
            case 4001:
            case 6004:
                // Besides closing the info dialog, these codes clear the applied state.
                dismissUserActionDialog();
                setCallActive(false);
                break;
            case 5004:
                showVideoCallFragment();
                break;
            case 6002:
                // Unlike attachContainer, this uses ignoreRole false, so the in-call flag is
                // recomputed from the server list.
                fetchParticipants(false);
                break;
            default:
                break;
        }
    }

    /**
     * Adds only when the gateway returns user info for the uid, so unknown users never enter
     * callers; an existing entry is kept along with its state.
     */
    private void addCaller(String uid) {
        synchronized (lock) {
            UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(StringUtils.toLong(uid), "");
            if (userInfo != null) {
                // Recreates the map if it is null so the lookups below always have a map.
                callers = callers == null ? new LongSparseArray<>() : callers;
                LiveCallerBean liveCallerBean = callers.get(UriExtKt.toLongOrZero(uid));
                if (liveCallerBean == null) {
                    liveCallerBean = new LiveCallerBean(userInfo);
                    // append falls back to an ordinary put when the key is not the largest, so the
                    // sparse array stays sorted.
                    callers.append(UriExtKt.toLongOrZero(uid), liveCallerBean);
                }
            }
        }
    }

    /**
     * Removes the uid from callers and, only if it was present, from the heartbeat manager; any
     * exception is printed and swallowed, so callers of this method never see it.
     */
    private void removeCaller(String uid) {
        try {
            synchronized (lock) {
                if (callers != null && callers.get(UriExtKt.toLongOrZero(uid)) != null) {
                    callers.remove(UriExtKt.toLongOrZero(uid));
                    if (callEventHandler != null) {
                        callEventHandler.removeCaller(UriExtKt.toLongOrZero(uid));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /// end region

    /// start region: dialog or fragment controller
    public void releaseVideoCallFragment() {
        // After the field is cleared, the next showVideoCallFragment builds a new instance.
        if (videoCallFragment != null) {
            videoCallFragment.dismissFragment();
            videoCallFragment = null;
        }
    }

    /**
     * A new fragment is built only if none is held or the held one is not added; caller count and
     * publisher flag are set at creation and not refreshed on reuse. For the anchor every show
     * resets the rtc idle timer.
     */
    private void showVideoCallFragment() {
        if (videoCallFragment == null || !videoCallFragment.isAdded()) {
            videoCallFragment = LiveVideoCallFragment.newInstance(callers == null ? 0 : callers.size());
            videoCallFragment.setListener(this);
            videoCallFragment.setJoined(LiveManager.INSTANCE.isPublisher());
            // Assumes activity is a FragmentActivity; the cast throws otherwise.
            commitFragment(((FragmentActivity) activity).getSupportFragmentManager(), videoCallFragment, LiveVideoCallFragment.class.getName());
        }
        if (isLiving()) {
            LiveEngineSwitchHelper.Companion.getInstance().resetRtcIdleTime();
        }
    }

    /**
     * Adds the fragment into live_videocall_layout the first time and only shows it afterwards;
     * commitAllowingStateLoss lets the commit run even after state was saved, at the cost of the
     * change possibly being lost on restore.
     */
    private void commitFragment(FragmentManager fragmentManager, Fragment fragment, String name) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.alpha_fade_in, R.anim.alpha_fade_out);
        if (!fragment.isAdded()) {
            ft.add(R.id.live_videocall_layout, fragment, name);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Leaves the field as is; the dialog's dismiss callback clears it.
     */
    private void dismissUserActionDialog() {
        if (userActionDialog != null) {
            userActionDialog.dismiss();
        }
    }

    public boolean isVideoCallFragmentShown() {
        return videoCallFragment != null && videoCallFragment.isAdded();
    }
    /// end region

    /// start region: handle business
    private void startCallByType() {
        // Runs on message 54 with the type chosen in onJoin.
        if (TextUtils.equals(connectType, "video")) {
            //视频
            startVideoCall();
        } else if (TextUtils.equals(connectType, "audio")) {
            //电台
            startAudioCall();
        }
    }

    private void startAudioCall() {
        joinConnectRequest(getLiveId(), "audio");
        callRequestDialog = null;
    }

    private void startVideoCall() {
        joinConnectRequest(getLiveId(), "video");
        callRequestDialog = null;
    }

    /**
     * A live id of 0 aborts before anything changes. Otherwise the applied state is set and the
     * success toast shown before the API call, and on success a subtype 12 event goes to the host
     * with the waitlist count plus one as its message.
     */
    private void joinConnectRequest(long liveId, String type) {
        if (liveId == 0) {
            return;
        }
        setCallActive(true);

        ToastUtilsKt.showToastResId(R.string.live_connect_join_success);
        ApiSubscriber<EmptyResponse> subscriber = new ApiSubscriber<EmptyResponse>() {
            @Override
            public void onData(EmptyResponse data) {
                onSuccess(data);
            }

            public void onSuccess(EmptyResponse bean) {
                // Without a fragment the count stays 0; with a fragment reporting 3 waiters, the
                // message is "4".
                int waitingCount = 0;
                if (videoCallFragment != null) {
                    waitingCount = videoCallFragment.getWaitlistCount() + 1;
                }
                LiveCallModel call = new LiveCallModel.LiveCallModelBuilder()
                        .setSubtype(12)
                        .setToUid(String.valueOf(getHostIdLong()))
                        .setMessage(String.valueOf(waitingCount))
                        .setFromUid(UserManager.INSTANCE.getCurrentUserId())
                        .build();
                sendCallEvent(call);
            }

            @Override
            public void showError(int errorCode, String message) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onNetworkError() {
            }
        };
        LiveApiRepository.INSTANCE.addLiveConnect(liveId, type)
                .subscribe(subscriber);
        addDisposable(subscriber.getDisposable());
    }

    /**
     * For a publisher it deletes the user's own connection and sends a subtype 13 event from the
     * user to the host; for anyone else it does nothing.
     */
    public void sendCallStartSignal() {
        if (LiveManager.INSTANCE.isPublisher()) {
            quitConnect(getLiveId(), StringUtils.toLong(UserManager.INSTANCE.getCurrentUserId()));
            LiveCallModel liveCallModel = new LiveCallModel.LiveCallModelBuilder()
                    .setSubtype(13)
                    .setToUid(String.valueOf(getHostIdLong()))
                    .setFromUid(UserManager.INSTANCE.getCurrentUserId())
                    .build();
            sendCallEvent(liveCallModel);

        }
    }

    /**
     * Ignored when either id is 0. The anchor posts message 73 with -1 and others get a quit
     * toast; both clear the applied state and send the delete request, whose result the empty
     * observer ignores.
     */
    private void quitConnect(long liveId, long userId) {
        if (liveId == 0 || userId == 0) {
            return;
        }
        if (isLiving()) {
            sendLiveMessage(73, Integer.valueOf(-1));
        }
        if (!isLiving()) {
            //通用退出麦提示
            ToastUtilsKt.showToastResId(R.string.live_connect_quit_success);
        }
        setCallActive(false);
        LiveApiRepository.INSTANCE.deleteLiveConnect(liveId, userId)
                .subscribe(new EmptyObserver<>());
    }

    /**
     * Timeout toasts differ by role. The anchor also posts message 63 and, with user info, sends a
     * subtype 14 event whose message is "true" or "false"; every role then posts message 47 with
     * the current user id and drops the hung-up caller.
     */
    @Override
    public void onHangUp(UserInfo userInfo, boolean isTimeout) {
        if (isTimeout) {
            if (isLiving()) {
                ToastUtilsKt.showLongToastResId(R.string.live_videocall_anchor_accept_user_timeout);
            } else {
                ToastUtilsKt.showLongToastResId(R.string.live_videocall_anchor_request_user_timeout);
            }
        }
        if (isLiving()) {
            sendLiveMessageWhat(63);

            if (userInfo != null) {
                LiveCallModel liveCallModel = new LiveCallModel.LiveCallModelBuilder()
                        .setSubtype(14)
                        .setMessage(String.valueOf(isTimeout))
                        .setToUid(String.valueOf(userInfo.uid))
                        .build();
                sendCallEvent(liveCallModel);
            }
        }
        sendLiveMessage(47, UserManager.INSTANCE.getCurrentUserId());


        if (userInfo != null) {
            removeCaller(String.valueOf(userInfo.uid));
        }
    }

    /**
     * callType 1, 3 and 4 open the info dialog and 2 posts message 4 with the user info; other
     * values do nothing. Type 3 resets the duration, the others start a timer from the matching
     * push record.
     */
    @Override
    public void onCallAction(int callType, UserInfo userInfo) {
        if (callType == 4 || callType == 1 || callType == 3) {
            userActionDialog = new VideoCallInfoDialog(activity);
            userActionDialog.setUserInfo(userInfo);
            userActionDialog.show();
            userActionDialog.setCallType(callType);
            if (callType == 3) {
                userActionDialog.resetDuration();
            } else {
                // With no records or no user info the dialog is dismissed right after showing; if
                // records exist but none matches, no timer starts and the dialog stays open.
                if (!participantList.isEmpty() && userInfo != null) {
                    for (RoomVideoCallView.VideoCallTime videoCallTime : participantList) {
                        if (videoCallTime.getUid().equals(String.valueOf(userInfo.uid))) {
                            userActionDialog.startTimer(videoCallTime.getStartTime());
                        }
                    }
                } else {
                    userActionDialog.dismiss();
                }
            }
            userActionDialog.setListener(new VideoCallInfoDialog.CallInfoListener() {
                @Override
                public void onClose() {
                    // Guards against a close after onDialogDismissed already cleared the field.
                    if (userActionDialog == null)
                        return;
                    userActionDialog.dismiss();
                }

                @Override
                public void onEndCall(UserInfo userInfo) {
                    confirmDisconnectUser(userInfo);
                }

                @Override
                public void onDialogDismissed() {
                    userActionDialog = null;
                }
            });
        } else if (callType == 2) {
            sendLiveMessage(4, userInfo);
        }
    }

    /**
     * Built only while the activity is alive; only the positive button acts, and cancelling does
     * nothing.
     */
    private void confirmDisconnectUser(UserInfo userInfo) {
        if (!ActivityHelper.isActivityDestroyed(activity)) {
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity);
            dialog.content(ResourceUtils.getString(R.string.live_videocall_text_confirm));
            dialog.positiveText(ResourceUtils.getString(R.string.txt_confirm));
            dialog.negativeText(ResourceUtils.getString(R.string.live_cancel));
            dialog.autoDismiss(true);
            dialog.cancelable(true);
            dialog.onPositive((materialDialog, dialogAction) -> onDisconnectConfirmed(userInfo, materialDialog, dialogAction));
            dialog.show();
        }
    }

    /**
     * Logs a disconnect for each record matching the uid with whole seconds, e.g. a start 95,400
     * ms ago gives 95. The anchor then removes the caller, sends subtype 9 and posts message 34; a
     * viewer leaves the call and closes the dialog.
     */
    private void onDisconnectConfirmed(UserInfo userInfo, MaterialDialog dialog, DialogAction which) {
        for (RoomVideoCallView.VideoCallTime videoCallTime : participantList) {
            if (videoCallTime != null && userInfo != null && StringUtils.toLong(videoCallTime.getUid()) == userInfo.uid) {
                long duration = (System.currentTimeMillis() - videoCallTime.getStartTime()) / 1000L;
                logDisconnect(videoCallTime.isVideo(), duration);
            }
        }
        if (isLiving()) {
            //作为主播挂断观众
            if (userInfo != null) {
                removeCaller(String.valueOf(userInfo.uid));
                LiveCallModel liveCallModel = new LiveCallModel.LiveCallModelBuilder()
                        .setSubtype(9)
                        .setToUid(String.valueOf(userInfo.uid))
                        .build();
                sendCallEvent(liveCallModel);
                sendLiveMessage(34, String.valueOf(userInfo.uid));
            }

        } else {
            //作为观众，下麦
            leaveAsParticipant();
            dismissUserActionDialog();
        }
    }

    /**
     * Posts message 48 with this user's id, then clears this user's window and caller entry.
     */
    private void leaveAsParticipant() {
        sendLiveMessage(48, UserManager.INSTANCE.getCurrentUserId());
        removeSelfWindow();
    }

    /**
     * Resets every window whose caller uid equals the current user's, so both are cleared if both
     * show this user, then removes the user from callers.
     */
    public void removeSelfWindow() {
        UserInfo userInfo = UserInfo.parseFromUserModel(UserManager.INSTANCE.getCurrentUser());
        if (callView.getIndex0() != null && userInfo.uid == callView.getIndex0().getCallerUid()) {
            callView.getIndex0().reset();
        }
        if (callView.getIndex1() != null && userInfo.uid == callView.getIndex1().getCallerUid()) {
            callView.getIndex1().reset();
        }
        if (userInfo != null) {
            removeCaller(String.valueOf(userInfo.uid));
        }
    }

    @Override
    public void onCameraClick() {
        sendLiveMessageWhat(3006);
    }

    /**
     * Requests the participant list for all active stream types and redraws the windows from it.
     * With ignoreRole false it first checks whether this user is listed: when video calls are
     * enabled, a user flagged in-call but absent posts message 97, otherwise the viewer is
     * released, and the flag is updated and message 90 posted. With ignoreRole true the user's own
     * entry is skipped instead.
     */
    private void fetchParticipants(boolean ignoreRole) {
        ApiSubscriber<LiveParticipantResponseBean> subscriber = new ApiSubscriber<LiveParticipantResponseBean>() {
            @Override
            public void onData(LiveParticipantResponseBean liveParticipantResponseBean) {
                onSuccess(liveParticipantResponseBean);
            }

            public void onSuccess(LiveParticipantResponseBean bean) {
                boolean role = false;
                if (!ignoreRole) {
                    for (LiveParticipantResponseBean.UserListBean u : bean.getUser_list()) {
                        if (TextUtils.equals(u.userID, UserManager.INSTANCE.getCurrentUserId())) {
                            role = true;
                        }
                    }
                    if (LiveManager.INSTANCE.isVideoCallEnabled()) {
                        if (LiveManager.INSTANCE.isInCall() && !role) {
                            sendLiveMessageWhat(97);
                        } else {
                            LiveEngine sdk = getLiveRoomSdk();
                            if (sdk != null) {
                                sdk.releaseViewer();
                            }
                        }
                        LiveManager.INSTANCE.setInCall(role);
                        sendLiveMessageWhat(90);
                    }
                }
                // Non-anchors clear both windows before refilling; the anchor keeps its windows
                // and only overlays the list.
                if (!isLiving()) {
                    callView.getIndex0().reset();
                    callView.getIndex1().reset();
                }
                dismissUserActionDialog();
                refreshViewType();
                for (LiveParticipantResponseBean.UserListBean u : bean.getUser_list()) {
                    UserInfo userInfo = UserInfo.parseFromUserModel(u);
                    // followState becomes 1 when the list marks the user as followed, else 0.
                    userInfo.followState = u.isFollowed ? 1 : 0;
                    //跳过自己
                    if (ignoreRole) {
                        if (TextUtils.equals(u.userID, UserManager.INSTANCE.getCurrentUserId())) {
                            continue;
                        }
                    }
                    RoomVideoCallView.VideoCallModel videoCallModel
                            = new RoomVideoCallView.VideoCallModel(u.getIndex(), u.userID, u.isVideo(), userInfo);

                    addParticipantWindow(videoCallModel, false);
                }
            }

            @Override
            public void showError(int errorCode, String message) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onNetworkError() {
            }
        };
        // Joins the active stream types with commas, e.g. [3T, zego] becomes "3T,zego".
        StringBuilder streamTypes = new StringBuilder();
        List<String> activeStreamTypes = StreamTypeHelper.INSTANCE.getActiveStreamTypes();
        for (int i = 0; i < activeStreamTypes.size(); i++) {
            streamTypes.append(i == 0 ? activeStreamTypes.get(i) : "," + activeStreamTypes.get(i));
        }

        LiveApiRepository.INSTANCE.getApi().getParticipants(getLiveId(), streamTypes.toString())
                .compose(RxCache.passThroughTransformer()).subscribe(subscriber);
        addDisposable(subscriber.getDisposable());
    }

    /**
     * The role is refreshed before filling so the layout matches, and message 68 reports the
     * layout afterwards.
     */
    private void addParticipantWindow(RoomVideoCallView.VideoCallModel videoCallModel, boolean showLoading) {
        refreshViewType();

        Logger2.debug("LiveRoomVideoCallDelegate", "yuxin debug test addParticipantWindow:" + videoCallModel.getFlag() + "," + videoCallModel.getUid());

        RoomVideoCallView view = findWindowFor(videoCallModel);
        Logger2.debug("LiveRoomVideoCallDelegate", resolveViewType() + ",videoCallModel.nick=" + (videoCallModel.getUserInfo() != null ? videoCallModel.getUserInfo().nickName : null));

        if (view != null) {
            view.updateVideoCall(videoCallModel, showLoading);
        }
        updateCallViewState();
    }

    /**
     * flag 0 picks index 0 and any other flag index 1; the chosen window is returned even if busy.
     * For the anchor, when it waits for a different user, that caller is moved to the other window
     * with its remaining countdown. Example: waiting on index 0 for uid 7 while uid 9 joins with
     * flag 0 moves uid 7 to index 1 and returns index 0 for uid 9.
     */
    private RoomVideoCallView findWindowFor(RoomVideoCallView.VideoCallModel model) {
        if (model == null) {
            return null;
        }
        RoomVideoCallView window;
        RoomVideoCallView firstWindow;
        RoomVideoCallView secondWindow;
        if (model.getFlag() == 0) {
            firstWindow = callView.getIndex0();
            secondWindow = callView.getIndex1();
        } else {
            firstWindow = callView.getIndex1();
            secondWindow = callView.getIndex0();
        }

        window = firstWindow;
        if (isLiving() && firstWindow.isWaitingFlag()) {
            //主播界面如果是正在上麦等待，挂载到另外一积槽位
            UserInfo callerInfo = firstWindow.getUserInfo();
            if (callerInfo != null && !model.getUid().equals(String.valueOf(callerInfo.uid))) {
                secondWindow.bindCaller(callerInfo, firstWindow.getCurrentCountDownTime());
            }
        }
        return window;
    }

    /**
     * callType 0 lands in index 0 and anything else in index 1; the opposite window is reset first
     * if it is waiting for this same uid, so one user does not show twice. The success is then
     * logged immediately.
     */
    private void addPushedParticipant(RoomVideoCallView.VideoCallTime videoCallTime) {
        if (videoCallTime == null) {
            return;
        }
        RoomVideoCallView waitingView;
        RoomVideoCallView noWaiting;
        if (videoCallTime.getCallType() == 0) {
            waitingView = callView.getIndex1();
            noWaiting = callView.getIndex0();
        } else {
            waitingView = callView.getIndex0();
            noWaiting = callView.getIndex1();
        }
        if (waitingView != null && waitingView.isWaitingFlag()) {
            if (UriExtKt.toLongOrZero(videoCallTime.getUid()) == waitingView.getCallerUid()) {
                waitingView.reset();
            }

        }
        noWaiting.onLiveConnectSuccess(videoCallTime);
        logPushSuccess(videoCallTime, getLiveModel().stream_type);

        Logger2.debug("LiveRoomVideoCallDelegate", "onPushParticipantSuccess uid=" + videoCallTime.getUid() + ";isVideo=" + videoCallTime.isVideo());
    }

    /**
     * Only clears a window in waiting state for this uid, index 0 checked first; connected windows
     * stay.
     */
    private void removeCallerByUid(long uid) {
        if (callView.getIndex0().isWaitingFlag() && uid == callView.getIndex0().getCallerUid()) {
            callView.getIndex0().reset();
        } else if (callView.getIndex1().isWaitingFlag() && uid == callView.getIndex1().getCallerUid()) {
            callView.getIndex1().reset();
        }
        dismissUserActionDialog();
        updateCallViewState();
    }

    /**
     * Clears the first window showing this uid, whatever its state.
     */
    private void removeParticipantByUid(String uid) {
        if (callView.getIndex0() != null && UriExtKt.toLongOrZero(uid) == callView.getIndex0().getCallerUid()) {
            callView.getIndex0().reset();
        } else if (callView.getIndex1() != null && UriExtKt.toLongOrZero(uid) == callView.getIndex1().getCallerUid()) {
            callView.getIndex1().reset();
        }
    }

    /**
     * The caller uid is read before reset so the right caller leaves callers; the later log reads
     * it after reset.
     */
    private void removeParticipantWindow(int index) {
        Logger2.debug("LiveRoomVideoCallDelegate", "yuxin debug test removeParticipantWindow:" + index);
        RoomVideoCallView view;
        if (index == 0) {
            view = callView.getIndex0();
        } else {
            view = callView.getIndex1();
        }
        removeCaller(String.valueOf(view.getCallerUid()));
        view.reset();
        Logger2.debug("LiveRoomVideoCallDelegate", "index=" + index + "; getCallerUid=" + view.getCallerUid());
        refreshViewType();
        dismissUserActionDialog();
        updateCallViewState();
    }

    /**
     * Posts message 68 with arg 1 and the index 0 width in dual layout, otherwise with 0.
     */
    private void updateCallViewState() {
        if (callView != null) {
            if (callView.isDualLayout()) {
                sendLiveMessage(68, 1, callView.getIndex0().getWidth());
            } else {
                sendLiveMessage(68, Integer.valueOf(0));
            }
        }
    }

    /**
     * Returns live_connection when either window is connected; waiting or connecting windows still
     * count as plain live.
     */
    public String getCallStatusTag() {
        if (callView != null && (callView.getIndex0().isConnectedFlag() || callView.getIndex1().isConnectedFlag())) {
            return "live_connection";
        }
        return "live";
    }

    /**
     * Waiting windows are hung up with false and connecting ones reset; connected windows stay,
     * which clearFinishedWindows handles.
     */
    private void resetWindowsState() {
        if (callView != null) {
            RoomVideoCallView view = callView.getIndex0();
            if (view.isWaitingFlag()) {
                view.hangUp(false);
            } else if (view.isConnectingFlag()) {
                view.reset();
            }
            view = callView.getIndex1();
            if (view.isWaitingFlag()) {
                view.hangUp(false);
            } else if (view.isConnectingFlag()) {
                view.reset();
            }
            dismissUserActionDialog();
            updateCallViewState();
        }
    }

    /**
     * For every caller sends a subtype 9 event with the given type and posts message 34, after
     * first resetting waiting and connecting windows.
     */
    private void disconnectAllCallers(int type) {
        resetWindowsState();

        if (callers != null && callers.size() > 0) {
            List<String> uid = new ArrayList<>();
            //通知取消所有的连麦
            for (int i = 0; i < callers.size(); i++) {
                String u = String.valueOf(callers.keyAt(i));
                LiveCallModel liveCallModel = new LiveCallModel.LiveCallModelBuilder()
                        .setSubtype(9)
                        .setDisconnectType(type)
                        .setToUid(u)
                        .build();
                sendCallEvent(liveCallModel);

                sendLiveMessage(34, u);
                uid.add(u);
            }
            // remove after the loop so the indices above stay valid
            for (String removeUId : uid) {
                removeCaller(removeUId);
            }
        }
    }

    /**
     * Resets only connected windows, then reports the layout with message 68.
     */
    private void clearFinishedWindows() {
        if (callView != null) {
            RoomVideoCallView view = callView.getIndex0();
            if (view.isConnectedFlag()) {
                view.reset();
            }
            view = callView.getIndex1();
            if (view.isConnectedFlag()) {
                view.reset();
            }
            updateCallViewState();
        }
    }

    /**
     * Updates the applied flag and posts message 91 every time, even when the value is unchanged.
     */
    private void setCallActive(boolean active) {
        LiveManager.INSTANCE.setCallApplied(active);
        sendLiveMessageWhat(91);
    }
    /// end region

    /// start region: signaling wrapper
    private void sendCallEvent(LiveCallModel liveCallModel) {
        // With no current room server the event is dropped without any report.
        LiveRoomServer roomServer = CallSignalManager.INSTANCE.getCurrent();
        if (roomServer != null) {
            roomServer.sendCallModel(liveCallModel);
        }
    }
    /// end region
}
