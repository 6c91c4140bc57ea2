/*
 * Runs the viewer side of a live room's video. It starts playback of the host's stream, polls the
 * server for the room's live status, and turns stream-engine callbacks into numbered room
 * messages. Incoming room messages reach handleMessage, which switches rooms, shows the host's
 * call invitation, and moves the viewer into or out of a video or audio call. Joining a call first
 * sets pendingCallType and then runs changeToParticipant, which starts either a camera preview or
 * audio-only mode; endCall undoes this and reconnects the viewer stream. Call state lives in
 * LiveManager.INSTANCE's in-call flag, and timed work runs on the VideoHandler, whose queued
 * messages are cleared on a room switch, on message 4001 and in destroy.
 */
package com.lorrenia.livelib.room.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrenia.common.utils.Analytics;
import com.lorrenia.common.utils.stats.StreamStats;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.ext.UriExtKt;
import com.lorrenia.live.module.audioeffect.CallEvent;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveExitBean;
import com.lorrenia.livelib.bean.LiveLyricNotifyBean;
import com.lorrenia.livelib.bean.LiveStatusResponse;
import com.lorrenia.livelib.event.LiveLabelEvent;
import com.lorrenia.livelib.network.LiveApiRepository;
import com.lorrenia.livelib.room.LiveWatchHelper;
import com.lorrenia.livelib.room.LiveWatchLogger;
import com.lorrenia.livelib.room.dialog.VideoCallReceiveDialog;
import com.lorrenia.livelib.room.pk.LivePkManager;
import com.lorrenia.livelib.room.sdk.LiveCallModel;
import com.lorrenia.livelib.room.sdk.LiveEngine;
import com.lorrenia.livelib.room.sdk.StreamEventListener;
import com.lorrenia.livelib.room.sdk.StreamTypeHelper;
import com.lorrenia.livelib.room.server.CallSignalManager;
import com.lorrenia.livelib.room.server.LiveRoomServer;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.livelib.room.view.RoomVideoCallView;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.live.video.PreviewScheduler;
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.stvideosdk.core.camera.CameraCallback;
import com.lorrenia.stvideosdk.core.exception.STCameraException;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Relies on the base controller for the live model, the engine and outgoing room messages. As a
 * StreamEventListener it is passed to startViewerStream in playLive, so engine callbacks arrive
 * here.
 */
public class RoomVideoDelegate extends BaseLiveRoomController implements StreamEventListener {
    /**
     * These are the what codes of VideoHandler's own messages. They are instance fields, so the
     * handler reads them through the delegate it holds.
     */
    private final int msgLiveStatus = 4;
    private final int msgSetState = 5;
    private final int msgMonitor = 6;
    /**
     * Interval between monitor reports, in milliseconds; each handled monitor message posts the
     * next one this far ahead.
     */
    private final int monitorIntervalMs = 30000;

    private ViewGroup videoLayout = null;
    private long delayMs = 10000;

    /**
     * Guards onResume so the engine's onResume runs only on the first resume that finds an engine.
     */
    private boolean hasStarted = false;
    private PreviewScheduler recorder;
    /**
     * Which kind of call changeToParticipant should set up; 0 means none has been chosen. Video
     * and audio are set when the viewer accepts the host's invitation, participant and broadcast
     * when the host accepts the viewer (message 26).
     */
    private int pendingCallType = 0;
    private final int callTypeVideo = 1;
    private final int callTypeAudio = 2;
    private final int callTypeParticipant = 3;
    private final int callTypeBroadcast = 4;
    /**
     * Set when a call request was under way as a call ended or was cut off (messages 47, 48, 49).
     * While it is set, message 57 does not switch into a call, and messages 57 and 58 clear it.
     */
    private boolean pendingRequest = false;
    /**
     * Builder of the error dialog now on screen; while it is non-null, showErrorMessage adds no
     * second dialog.
     */
    private MaterialDialog.Builder errorDialog;

    private VideoCallReceiveDialog callDialog;

    private VideoHandler handler;

    /**
     * Holds the delegate through a WeakReference so queued delayed messages do not keep it alive;
     * once the delegate is collected, arriving messages are dropped.
     */
    private static class VideoHandler extends Handler {

        private WeakReference<RoomVideoDelegate> ref;

        public VideoHandler(RoomVideoDelegate delegate) {
            this.ref = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomVideoDelegate delegate = ref.get();
            if (delegate != null) {
                if (msg.what == delegate.msgLiveStatus) {
                    delegate.checkLiveStatus();
                } else if (msg.what == delegate.msgSetState) {
                    // msgSetState carries the video status in arg1.
                    delegate.setVideoStatusVisibility(msg.arg1);
                } else if (msg.what == delegate.msgMonitor) {
                    // The monitor message re-posts itself, so once one arrives a report goes out
                    // every 30 seconds until the handler's messages are cleared or the delegate is
                    // collected.
                    reportMonitor(delegate);
                    sendEmptyMessageDelayed(delegate.msgMonitor, delegate.monitorIntervalMs);
                }
            }
        }

        /**
         * Reports the data and network bitrate of the current video as a monitor event; it does
         * nothing when there is no engine or no stats.
         */
        private void reportMonitor(RoomVideoDelegate delegate) {
            if (delegate.getLiveRoomSdk() != null) {
                StreamStats stats = delegate.getLiveRoomSdk().getVideoInfo();
                if (stats != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("databr", stats.dataBitrate);
                    map.put("netbr", stats.netBitrate);
                    delegate.trackEvent("live_room", "monitor", map);
                }
            }
        }
    }

    /**
     * The handler is bound to this delegate and is kept until destroy sets it to null.
     */
    public RoomVideoDelegate(Activity activity, LiveRoomCallback callback) {
        super(activity, callback);
        this.handler = new VideoHandler(this);
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /** Without video the host's picture stands in the video's place. */
    public void setShowCover(boolean show) {
        View cover = activity.findViewById(R.id.anchor_mask_imageview);
        // Does nothing when the layout has no cover view.
        if (cover != null) {
            cover.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * prepareLive checks the model and starts the status poll; playback starts only when needPlay
     * is true.
     */
    public void startWatch(boolean needPlay) {
        prepareLive(needPlay);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
    }

    /**
     * Dispatches room messages by their what code; engine is read once up front and may be null,
     * so most cases check it before use.
     */
    @Override
    public void handleMessage(Message message) {
        LiveEngine engine = getLiveRoomSdk();
        switch (message.what) {

            // Room switch: an open invitation dialog is closed and all queued handler work is
            // dropped before prepareLive runs again without playing, which also schedules a fresh
            // status check.
            case 18:
                AppLogger.log("switch_live_call", "switch_room_stream on videoDelegate");
                if (callDialog != null && callDialog.isShowing()) {
                    callDialog.dismiss();
                }
                if (this.handler != null) {
                    this.handler.removeCallbacksAndMessages(null);
                }
                prepareLive(false);

                // switchRoom returning false makes a new viewer stream start through playLive;
                // with no engine neither runs. Call state is cleared afterwards in every case.
                if (engine != null && !engine.switchRoom(getLiveModel(), LiveManager.INSTANCE.isInCall())) {
                    playLive();
                }
                updateCallState(false);
                break;

            // Host invitation: the live model may first be updated from the call's peer info and
            // stream type, then the dialog shows with the host's avatar.
            case 25:
//                出现对话框,加载主播头像
                if (message.obj instanceof LiveCallModel) {
                    updateModelFromCall((LiveCallModel) message.obj, "broadcast_request");
                }
                callDialog = new VideoCallReceiveDialog(activity);
                callDialog.show();
                // getLiveModel() and its creator must be non-null here for the avatar.
                callDialog.loadAvatars(getLiveModel().creator.avatar);
                callDialog.setListener(new VideoCallReceiveDialog.CallReceiveListener() {
                    @Override
                    public void onAcceptVideo() {
//                        视频通话
                        pendingCallType = callTypeVideo;
                        // Accepting only records the call kind and posts message 56; the call
                        // itself is set up later by changeToParticipant.
                        sendLiveMessageWhat(56);
                    }

                    @Override
                    public void onAcceptVoice() {
                        pendingCallType = callTypeAudio;
                        sendLiveMessageWhat(56);
                    }

                    // The host hears that the invitation was refused.
                    private void onRequestCall() {
                        // Sends a subtype 4 call model from the current user to the host, the same
                        // signal sendLiveCallRequest builds.
                        LiveCallModel callModel = new LiveCallModel
                                .LiveCallModelBuilder()
                                .setSubtype(4)
                                .setToUid(String.valueOf(getHostIdLong())) //主播的uid
                                .setFromUid(UserManager.getCurrentUserId())
                                .setCallerUid(UserManager.getCurrentUserId())
                                .build();

                        sendCallModel(callModel);
                    }

                    @Override
                    public void onReject() {
                        // The refusal signal goes to the host before message 60 is posted.
                        onRequestCall();
                        sendLiveMessageWhat(60);
                    }

                    @Override
                    public void onDialogDismissed() {
                    }
                });
                break;
            case 26:
                if (message.obj instanceof LiveCallModel) {
                    LiveCallModel callModel = (LiveCallModel) message.obj;
                    // Only subtype 3 is handled; any other subtype falls through to the break.
                    if (callModel.subtype != 2 && callModel.subtype == 3) {
//                        收到主播接受连麦请求的消息
                        if (LivePkManager.Companion.getInstance().isPkActive()) {
                            Analytics.INSTANCE.logEvent("viewer", "live_call_accept_but_in_pk_status");
                            return;
                        }
                        AppLogger.log("switch_live_call","phone_accept to changeToParticipant");
                        // A non-empty stream type the app does not support makes the call be
                        // ignored; an empty stream type is accepted.
                        if ((!TextUtils.isEmpty(callModel.streamType))
                                && !StreamTypeHelper.INSTANCE.containsStreamType(callModel.streamType)) {
                            Logger2.warn("LiveRoomVideoDelegate", "videocall ignore, not support streamtype: " + callModel.streamType);
                            Analytics.INSTANCE.logEvent("viewer", "live_call_accept_but_not_support", "streamType=" + callModel.streamType);
                            return;
                        }
                        // May change the live model's peer info and stream type and reload the
                        // scene before the call starts.
                        updateModelFromCall(callModel, "broadcast_accept");

                        if ((!TextUtils.isEmpty(callModel.streamType))
                                && !StreamTypeHelper.INSTANCE.containsStreamType(callModel.streamType)) {
                            Logger2.warn("LiveRoomVideoDelegate", "videocall ignore, not support streamtype: " + callModel.streamType);
                            Analytics.INSTANCE.logEvent("viewer", "live_call_accept_but_not_support", "streamType=" + callModel.streamType);
                            return;
                        }
                        // Any connectType other than "video", null included, is treated as an
                        // audio-only broadcast.
                        if ("video".equals(callModel.connectType)) {
                            pendingCallType = callTypeParticipant;
                            changeToParticipant();
                        } else {
                            pendingCallType = callTypeBroadcast;
                            changeToParticipant();
                        }
                    }
                }
                break;
            case 58:
                // The viewer's call request goes out and the pending flag is cleared.
                sendLiveCallRequest();
                this.pendingRequest = false;
                break;
            case 57:
                // The host's request starts a call only when no request of the viewer is pending
                // and no PK is active; the pending flag is cleared either way. The call kind is
                // whatever pendingCallType already holds.
                if (!this.pendingRequest && !LivePkManager.Companion.getInstance().isPkActive()) {
                    AppLogger.log("switch_live_call", "anchor_request to changeToParticipant");
                    changeToParticipant();
                }

                this.pendingRequest = false;
                break;
            case 47:
            // Both codes mark a running call request as pending. When in a call with an engine,
            // they post message 44 with the message text and end the call; obj must be a String or
            // null here.
            case 48: {
                LiveRoomCallback callback = getRoomProxy();
                if (callback != null && callback.isCallRequesting()) {
                    this.pendingRequest = true;
                }
                if (LiveManager.INSTANCE.isInCall() && engine != null) {
                    sendLiveMessage(44, (String) message.obj);
                    endCall();
                }
                break;
            }
            case 49: {
                // Closes an open invitation dialog and marks a running call request as pending,
                // without ending any call.
                if (callDialog != null && callDialog.isShowing()) {
                    callDialog.dismiss();
                }
                LiveRoomCallback callback = getRoomProxy();
                if (callback != null && callback.isCallRequesting()) {
                    this.pendingRequest = true;
                }
                break;
            }
            case 3006:
                if (engine != null) {
                    engine.toggleActive();
                }
                break;
            case 3007:
                if (engine != null) {
                    engine.startVideo();
                }
                break;
            case 3008:
                if (engine != null) {
                    engine.stopVideo();
                    // arg1 equal to 1 picks the flip tip; any other value picks the common tip.
                    ToastUtilsKt.showLongToastResId(message.arg1 == 1 ? R.string.live_switch_mirror_flip_tip : R.string.live_switch_mirror_common_tip);
                }
                break;
            case 5006:
                // obj must be a CallEvent; its soundPath becomes the engine's output path.
                if (engine != null && message.obj != null) {
                    engine.setOutputPath(((CallEvent) message.obj).soundPath);
                }
                break;
            case 3010:
                if (engine != null) {
                    // arg1 equal to 1 only stops the engine; any other value releases it.
                    if (message.arg1 == 1) {
                        engine.stop();
                    } else {
                        engine.release();
                    }
                }
                break;
            case 4001:
                // Releases the engine and drops all queued handler work, which also stops status
                // polling and monitor reports.
                if (engine != null) {
                    engine.release();
                }
                if (this.handler != null) {
                    this.handler.removeCallbacksAndMessages(null);
                }
                break;
            case 22:
                if (this.recorder != null) {
                    this.recorder.resetEncoderConfig();
                }
                break;
            case 97:
                if (engine != null) {
                    this.endCall();
                }
                break;
            case 71:
                if (engine != null) {
                    // A scene change first ends a running call and posts 84. The scene name is obj
                    // when it is a String, otherwise "unknown".
                    if (LiveManager.INSTANCE.isInCall()) {
                        endCall();
                        sendLiveMessageWhat(84);
                    }

                    if (message.obj != null && message.obj instanceof String) {
                        engine.setScene(getLiveModel(), getLiveModel().creatorPeerInfo, (String) message.obj);
                    } else {
                        engine.setScene(getLiveModel(), getLiveModel().creatorPeerInfo, "unknown");
                    }
                }
                break;
            case 29:
                if (LiveManager.INSTANCE.isInCall() && engine != null) {
                    endCall();
                }
                break;
            default:
                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Later resumes skip the engine's onResume because hasStarted stays true.
        if (getLiveRoomSdk() != null && !hasStarted) {
            getLiveRoomSdk().onResume();
            hasStarted = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void destroy() {
        // Clears queued work and resets the global in-call flag, then drops the handler so later
        // callbacks that check for it no longer reschedule.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        LiveManager.INSTANCE.setInCall(false);
        this.handler = null;
        videoLayout = null;
        super.destroy();
    }

    private void prepareLive(boolean needPlay) {
        // The start time is recorded before the model is checked. Without a live model the room
        // exits with code 10020101 and nothing else runs.
        startTime = System.currentTimeMillis();
        LiveModel liveModel = getLiveModel();
        if (liveModel == null) {
            Logger2.error("LiveRoomVideoDelegate", "why live model null ?!!!!");
            exitWithCode(10020101);
            return;
        }

        delayMs = UriExtKt.toLongOrZero(liveModel.creator.userID);
        startWatching(needPlay);
    }

    private void startWatching(boolean needPlay) {
        Logger2.info("LiveRoomVideoDelegate", "liveWatch");
        LiveModel model = getLiveModel();
        LiveWatchHelper.onLiveWatch(model);

        Logger2.info("LiveRoomVideoDelegate", "liveWatch," + getLiveModel().creatorPeerInfo);
        // The video layout is looked up before playLive, which hands it to the engine.
        videoLayout = activity.findViewById(R.id.fram_room_video_layout);
        if (needPlay) {
            playLive();
        }
        if (null != this.handler) {
            // The first status check runs 500 ms later and then keeps itself going.
            handler.postDelayed(() -> checkLiveStatus(), 500);
        }
    }

    private void playLive() {
        boolean success = false;
        // Any exception, a null engine included, counts as failure. The stack trace prints only in
        // debug mode, and failure exits with code 10080101.
        try {
            success = getLiveRoomSdk().startViewerStream(activity, getLiveModel(), getLiveModel().creatorPeerInfo, videoLayout, this);
        } catch (Exception e) {
            if (AppConfig.INSTANCE.isDebugMode()) {
                e.printStackTrace();
            }
        }

        if (!success)
            exitWithCode(10080101);
    }

    /**
     * Logs the watch result with the source name; onBitrateChanged passes 1 or 5.
     */
    private void reportResult(int result) {
        LiveModel liveModel = getLiveModel();
        LiveWatchLogger.INSTANCE.logWatchResult(liveModel, getSourceName(), result);
    }

    /**
     * 直播状态的定时检查
     */
    private void checkLiveStatus() {

        // With no live id yet, the check is retried after 10 seconds without calling the server.
        if (getLiveId() <= 0) {
            handler.sendEmptyMessageDelayed(msgLiveStatus, 10000L);
            return;
        }

        ResponseCallback<LiveStatusResponse> callback = new ResponseCallback<LiveStatusResponse>() {
            @Override
            public void onSuccess(LiveStatusResponse response) {
                Logger2.info("LiveRoomVideoDelegate", "liveStatus, status = " + response.data.status);

                // Status 1 keeps polling every 30 seconds; any other value releases the engine and
                // ends the room.
                if (response.data.status == 1) {
//                    正常状态, 继续timer
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(msgLiveStatus, 30000L);
                    }
                } else {
//                    直播结束，不是正常状态
                    LiveEngine engine = getLiveRoomSdk();
                    if (engine != null) {
                        Logger2.info("LiveRoomVideoDelegate", "liveStatus,false,force stop play");
                        engine.release();
                    }
//                    告知用户，直播结束
                    if (activity != null) {
                        setEndType(2);
                        // Status -4 posts message 4002 with LiveExitBean(true). Other statuses
                        // exit with code 10010101 and the status as response code; for example,
                        // status 0 gives LiveExitBean(false, 10010101, 0).
                        if(response.data.status == -4){
                            sendLiveMessage(4002, new LiveExitBean(true));
                        }else{
                            sendExit(10010101, response.data.status);
                        }
                    }
                }
            }

            @Override
            public void showError(int code, String msg) {
                // Errors retry after 10 seconds, as in the missing-id case; codes -3 and -5 are
                // retried without an error report.
                if (activity != null) {
                    if (handler != null)
                        handler.sendEmptyMessageDelayed(msgLiveStatus, 10000L);
                    if (code != -3 && code != -5) {
                        reportLiveError("104001025", "code:" + code + "; msg:" + msg);
                    }
                }
            }
        };

        ModelCallback<LiveStatusResponse> modelCallback = new ModelCallback<>(callback);
        LiveApiRepository.INSTANCE.getLiveStatus(this.getLiveId(), modelCallback);
        // The request's disposable is registered through addDisposable so it is tied to this
        // controller.
        addDisposable(modelCallback.getDisposable());
    }


    /**
     * Builds a subtype 4 request from the current user to the host and sends it through the
     * current signal server.
     */
    private void sendLiveCallRequest() {
//        向主播发送连麦消息
        LiveCallModel callModel = new LiveCallModel
                .LiveCallModelBuilder()
                .setSubtype(4)
                .setToUid(String.valueOf(getHostIdLong())) //主播的uid
                .setFromUid(UserManager.getCurrentUserId())
                .setCallerUid(UserManager.getCurrentUserId())
                .build();

        sendCallModel(callModel);
    }


    /**
     * Exits with response code 0.
     */
    private void exitWithCode(int code) {
        sendExit(code, 0);
    }

    private void sendExit(int code, int responseCode) {
        // Posts message 4001 carrying LiveExitBean(false, code, responseCode).
        LiveExitBean liveExitBean = new LiveExitBean(false, code, responseCode);
        sendLiveMessage(4001, liveExitBean);
    }


    /**
     * Marks the user as in a call first, then builds a camera preview. Its scheduler becomes the
     * engine's video controller and gets the engine's encoder; resumeViewer is called on the
     * engine last.
     */
    private void startPreview() {

        updateCallState(true);

        final SMRecordingPreviewView recordingPreviewView = new SMRecordingPreviewView(activity);
        recordingPreviewView.setVisibility(View.VISIBLE);

        // stream_type must be non-null. "zorro" gets camera size 240 and anything else 176; the
        // hardware camera flag is off only for "zego" and "zego_hybrid".
        int cameraSize = getLiveModel().stream_type.equals("zorro") ? 240 : 176;
        boolean isCameraHW = !getLiveModel().stream_type.equals("zego") && !getLiveModel().stream_type.equals("zego_hybrid");

        // The last argument runs when the preview is ready and leads to notifyPreviewReady on the
        // main thread.
        recorder = new PreviewScheduler(recordingPreviewView, isCameraHW, cameraSize, 320, 350, () -> openCameraAsync());
        recorder.setErrorListener(new CameraCallback() {
            @Override
            public void onSwitchCameraFailed(STCameraException exception) {
                // Camera callbacks may come off the main thread, so each one moves its handling to
                // the main thread before showing a toast.
                AndroidSchedulers.mainThread().scheduleDirect(() -> handleSwitchError(exception));
            }

//            切换摄像头出错
            private static void handleSwitchError(STCameraException e) {
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.live_preview_camera_switch_failed) +
                        String.format(Locale.ENGLISH, "(code: %d)", e.getCode()));
            }

            @Override
            public void onOpenCameraFailed(STCameraException e) {
                AndroidSchedulers.mainThread().scheduleDirect(() -> handleOpenError(e));
            }

//            打开摄像头出错
            private void handleOpenError(STCameraException e) {
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.live_preview_camera_open_failed) +
                        String.format(Locale.ENGLISH, "(code: %d)", e.getCode()));
                endCall();
            }

            @Override
            public void onToggleFlashlightFailed(STCameraException e) {
                AndroidSchedulers.mainThread().scheduleDirect(() -> handleFlashError(e));
            }

//            打开闪关灯出错
            private static void handleFlashError(STCameraException e) {
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.live_preview_flash_open_failed) +
                        String.format(Locale.ENGLISH, "(code: %d)", e.getCode()));
            }

            @Override
            public void onSetPreviewTextureCallback(final STCameraException exception) {
                AndroidSchedulers.mainThread().scheduleDirect(() -> handleStartError(exception));
            }

//            打开摄像头
            private void handleStartError(STCameraException e) {
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.live_preview_camera_open_failed) +
                        String.format(Locale.ENGLISH, "(code: %d)", e.getCode()));
                endCall();
            }
        });
        setRecorder(recorder);
        // getLiveRoomSdk() must be non-null here, since its encoder is read without a check.
        recorder.setEncoderCallback(getLiveRoomSdk().getEncoder());

        releasePlayer();

    }

    private void openCameraAsync() {
        // Hops to the main thread before touching the recorder.
        AndroidSchedulers.mainThread().scheduleDirect(() -> notifyPreviewReady());
    }

    private void notifyPreviewReady() {
        // endCall may have cleared the recorder before the preview became ready; the null check
        // then skips setting the level.
        if (recorder != null) {
            recorder.setBeautyLevel(20001);
        }
    }


    private void updateModelFromCall(final LiveCallModel callModel, final String scene) {
        // Nothing in the model changes unless the call carries non-empty peer info; otherwise only
        // a reload=none event is logged.
        if (callModel != null && !TextUtils.isEmpty(callModel.creatorPeerInfo)) {
            LiveModel liveModel = getLiveModel();
            Logger2.debug("LiveRoomVideoDelegate", "tryUpdateLiveModelFromLiveCall,found creatorPeerInfo:"
                    + callModel.creatorPeerInfo);
            //视频连麦发现creatorPeerInfo变化，切换直播地址
            boolean reload = false;
            // The live model's creatorPeerInfo must be non-null for compareTo.
            if (callModel.creatorPeerInfo.compareTo(liveModel.creatorPeerInfo) != 0) {
                liveModel.creatorPeerInfo = callModel.creatorPeerInfo;
                reload = true;
            }
            // A new stream type is stored, but on its own it does not cause a reload.
            if (callModel.streamType != null && callModel.streamType.length() > 0) {
                Logger2.debug("LiveRoomVideoDelegate", "tryUpdateLiveModelFromLiveCall,found streamType:"
                        + callModel.streamType);
                liveModel.stream_type = callModel.streamType;
            }

            Analytics.INSTANCE.logEvent("viewer", "tryUpdateLiveModelFromLiveCall"
                    , "reload=" + reload, "scene=" + scene /* call scene */
                    , "streamType=" + callModel.streamType
                    , "url=" + callModel.creatorPeerInfo);
            // For example, model peer "a" and call peer "b" set reload, so setScene runs with "b"
            // and the scene. Equal peers with only a new stream type log reload=false and call
            // nothing.
            if (reload) {
                getLiveRoomSdk().setScene(liveModel, liveModel.creatorPeerInfo, scene);
            }
        } else {
            Analytics.INSTANCE.logEvent("viewer", "tryUpdateLiveModelFromLiveCall",
                    "reload=none", "scene=" + scene);
        }

    }

    private void updateCallState(boolean callState) {
        // Sets the global in-call flag and posts 90 so the room refreshes its call state.
        LiveManager.INSTANCE.setInCall(callState);
        sendLiveMessageWhat(90);//更新连麦状态
    }

    private void changeToParticipant() {

        // The video and audio paths also need an engine. After starting local media they signal
        // the host with a subtype 2 model and tell the room through message 26; the participant
        // and broadcast paths only start local media.
        if (pendingCallType == callTypeVideo) {
            if (getLiveRoomSdk() != null) {
                startPreview();

                LiveCallModel callModel = new LiveCallModel
                        .LiveCallModelBuilder()
                        .setSubtype(2)
                        .setToUid(String.valueOf(getHostIdLong())) //主播的uid
                        .setVideoFlag(true)
                        .setConnectType("video")
                        .build();

                sendCallModel(callModel);
                //通知界面，自己已经进入通话模式
                sendLiveMessage(26, callModel);
            }
        } else if (pendingCallType == callTypeAudio) {
            if (getLiveRoomSdk() != null) {
                startAudioOnly();

                LiveCallModel callModel = new LiveCallModel
                        .LiveCallModelBuilder()
                        .setSubtype(2)
                        .setToUid(String.valueOf(getHostIdLong())) //主播的uid
                        .setVideoFlag(false)
                        .setConnectType("audio")
                        .build();

                sendCallModel(callModel);
                //通知界面，自己已经进入语音通话模式
                sendLiveMessage(26, callModel);
            }
        } else if (pendingCallType == callTypeParticipant) {
            startPreview();
        } else if (pendingCallType == callTypeBroadcast) {
            startAudioOnly();
        }
        // 99 is posted in every case, even when pendingCallType is 0 or no engine exists.
        sendLiveMessageWhat(99);
    }

    // 切换到语音连麦
    private void startAudioOnly() {
        // Marks the call as active, then pauses the viewer stream; no camera preview is made.
        updateCallState(true);

        LiveEngine engine = this.getLiveRoomSdk();
        if (null != engine) {
            engine.pauseViewer();
        }
    }

    private void releasePlayer() {
        // Calls resumeViewer on the engine when there is one; startPreview calls this last.
        LiveEngine engine = this.getLiveRoomSdk();
        if (null != engine) {
            engine.resumeViewer();
        }
    }

    private void endCall() {
        // Posts 85 with the current user id, clears call state and the recorder, and reconnects
        // the viewer stream when an engine exists. It then posts 36 and 106, in that order.
        sendLiveMessage(85, UserManager.getCurrentUserId());
        updateCallState(false);
        recorder = null;

        LiveEngine engine = getLiveRoomSdk();
        if (engine != null) {
            engine.reconnectViewer();
        }
        sendLiveMessageWhat(36);
        sendLiveMessageWhat(106);
    }

    private void setRecorder(PreviewScheduler recorder) {
        // The engine, when present, uses this scheduler as its video controller.
        this.recorder = recorder;
        LiveEngine engine = this.getLiveRoomSdk();
        if (null != engine)
            engine.setVideoController(this.recorder);
    }

    private void sendCallModel(LiveCallModel callModel) {
        // Signals go through the current CallSignalManager server; with none, the model is
        // dropped.
        LiveRoomServer roomServer = CallSignalManager.INSTANCE.getCurrent();
        if (roomServer != null) {
            roomServer.sendCallModel(callModel);
        }
    }

    private void onStreamLost() {
        // Posts 3002 and then sets video status 0 at once through scheduleMonitor.
        sendLiveMessageWhat(3002);
        scheduleMonitor(0);
    }

    // 状态 8 延迟 3 秒再处理，其余立即处理
    private void scheduleMonitor(int bitrate) {
        if (this.handler != null) {
            // Any queued state update is removed first, so only the latest one is applied. For
            // example, 8 from a stream start followed within 3 seconds by 0 from a loss leaves
            // only the 0.
            this.handler.removeMessages(msgSetState);
            Message msg = this.handler.obtainMessage(msgSetState);
            msg.arg1 = bitrate;
            if (8 == bitrate) {
                this.handler.sendMessageDelayed(msg, 3000);
            } else {
                this.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onUrlReady(String config) {
        // Only the config string "paticipant", as spelled here, posts message 35; other strings
        // are ignored.
        if (TextUtils.equals(config, "paticipant")) {
            sendLiveMessageWhat(35);
        }
    }

    @Override
    public void onStreamStats(Long duration, String callSubType, boolean hasZoom, int init) {
        // Forwards call timing to the room as message 42.
        sendLiveMessage(42
                , new RoomVideoCallView.VideoCallTime(duration, callSubType, hasZoom, init));
    }

    @Override
    public void onUrlChanged(String content) {
        // Forwards the content to the room as message 43.
        sendLiveMessage(43, content);
    }

    @Override
    public void onStatusChanged(int index, boolean isShowVideoArea, String id) {
        Logger2.info("mira", "uid:" + id + "; index:" + index + "; isVideo:" + isShowVideoArea);
        // Empty ids are dropped. During a PK a running call is ended instead; otherwise the window
        // is reported as message 39 only while in a call.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Logger2.info("LiveRoomVideoDelegate", "mira debug test onSubWindowAddNotify:" + index + "," + id);
        if (LivePkManager.Companion.getInstance().isPkActive()) {
            Logger2.info("theo", "onSubWindowAddNotify on pking");
            if (LiveManager.INSTANCE.isInCall()) {
                this.endCall();
            }
            return;
        }

        if (LiveManager.INSTANCE.isInCall()) {
            Logger2.info("LiveRoomVideoDelegate", "mira debug test onSubWindowAddNotify VideoCallModel:"
                    + index + "," + id);
            sendLiveMessage(39, new RoomVideoCallView.VideoCallModel(index,
                    id, isShowVideoArea, null));
        }
    }

    @Override
    public void onError(int index, String uid) {
        Logger2.info("mira", "; index:" + index);
        Logger2.info("LiveRoomVideoDelegate", "mira debug test onSubWindowRemoveNotify:" + index
                + "," + uid);
        // Empty uids are dropped; removal is reported as message 40 with the index when in a call
        // or when the uid is the current user's.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (LiveManager.INSTANCE.isInCall() || uid.equals(UserManager.getCurrentUserId())) {
            sendLiveMessage(40, index);
        }

    }

    @Override
    public void onBitrateChanged(int bitrate) {
        // 20002 and 20006 both mark the stream playing, post 3003, queue video status 8 and record
        // success. 20002 reports result 1 and posts a label event; 20006 stamps both stream times
        // and reports result 5. 20004 only posts 3003 and queues 8; 20003 is a stream loss.
        switch (bitrate) {
            case 20001:
                sendLiveMessageWhat(3003);
                break;
            case 20002:
                LiveManager.INSTANCE.setStreamPlaying(true);
                sendLiveMessageWhat(3003);
                scheduleMonitor(8);
                LiveModel liveModel = getLiveModel();
                if (liveModel != null) {
                    liveModel.result = "success";
                    reportResult(1);
                }

                RxBus.getInstance().post(new LiveLabelEvent("video_delegate_video_start"));
                break;
            case 20003:
                onStreamLost();
                break;
            case 20004:
                sendLiveMessageWhat(3003);
                scheduleMonitor(8);
                break;
            case 20005:
                ToastUtilsKt.showLongToastResId(R.string.live_network_unstable);
                break;
            case 20006: {
                LiveManager.INSTANCE.setStreamPlaying(true);
                sendLiveMessageWhat(3003);
                scheduleMonitor(8);
                LiveModel model = getLiveModel();
                if (model != null) {
                    model.result = "success";
                    model.live_stream_start_time = System.currentTimeMillis();
                    model.live_stream_connected_time = System.currentTimeMillis();
                    reportResult(5);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStreamEnded() {
        // The engine ending the stream ends the viewer's call.
        endCall();
    }

    @Override
    public void onMutedChanged(boolean muted) {
        // getLiveRoomSdk() must be non-null here.
        getLiveRoomSdk().setCameraMuted(muted);
    }

    @Override
    public void onFpsChanged(int code) {
        // The code is handed to the base controller's handleErrorCode.
        handleErrorCode(code);
    }

    @Override
    protected void showErrorMessage(String msg, int code) {

        // Nothing is shown once the activity is destroyed.
        boolean destroyed = ActivityHelper.isActivityDestroyed(activity);
        if (destroyed)
            return;

        // A second error while a dialog is up is dropped.
        if (null != errorDialog)
            return;

        errorDialog = new MaterialDialog.Builder(activity);
        errorDialog.content(msg + " (code: " + code + ")");
        errorDialog.positiveText(ResourceUtils.getString(R.string.txt_confirm));
        errorDialog.autoDismiss(true);
        // Not cancelable, so only the confirm button, which auto-dismisses, closes it and leads to
        // onErrorDismissed.
        errorDialog.cancelable(false);
        errorDialog.dismissListener((DialogInterface.OnDismissListener) dialog -> onErrorDismissed(dialog));

        if (null != errorDialog)
            errorDialog.show();
    }


    private void onErrorDismissed(DialogInterface di) {
        // Posts 4005, then clears the builder so the next error can show a dialog.
        sendLiveMessageWhat(4005);
        errorDialog = null;
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
    }

    @Override
    public void onPlayStart(String recordingId, long timestamp, long duration, String mixedTime, long lastRecordDuration) {
        // The first LiveLyricNotifyBean argument tells the event kind: 1 for start, 2 for
        // progress, 0 for stop. Each is sent as message 3017 with the current live id.
        sendLiveMessage(3017, new LiveLyricNotifyBean(1, recordingId,
                timestamp, duration, mixedTime, lastRecordDuration, getLiveId(), 0));
    }

    @Override
    public void onPlayProgress(String recordingId, long timestamp, long duration, String mixedTime, long lastRecordDuration) {
        // Progress uses kind 2 with the same fields as start.
        sendLiveMessage(3017, new LiveLyricNotifyBean(2, recordingId,
                timestamp, duration, mixedTime, lastRecordDuration, getLiveId(), 0));
    }

    @Override
    public void onPlayStop(String recordingId, long timestamp, long duration, String mixedTime, long lastRecordDuration) {
        // Stop uses kind 0 with the same fields as start.
        sendLiveMessage(3017, new LiveLyricNotifyBean(0, recordingId,
                timestamp, duration, mixedTime, lastRecordDuration, getLiveId(), 0));
    }


}
