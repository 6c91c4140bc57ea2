/*
 * Joins an RTC channel as a co-streaming participant of a live room, pushes already-encoded H.264
 * frames into that channel, and renders the room's main stream plus other participants' videos
 * into one shared container. The constructor configures and joins the engine and places the main
 * renderer at child index 0, hidden until the first remote frame arrives. EngineListener turns
 * engine callbacks into StreamCallback events, with view work and most follow-ups posted to
 * handler. SEI JSON carried in the stream drives ParticipantRoster: changes in participant count
 * add or remove slot views, which are inserted at child index 1. stopRecording leaves the channel
 * and tears down slots; release also removes the main renderer and drops pending posts.
 */
package com.lorrenia.livelib.room.sdk.participant;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorrenia.log.AppLogger;
import com.lorrenia.common.utils.Analytics;
import com.lorrenia.common.utils.stats.StreamStats;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.ext.UriExtKt;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.TTTSEIBean;
import com.lorrenia.livelib.bean.TTTSEIPosBean;
import com.lorrenia.livelib.room.sdk.LiveVideoCallback;
import com.lorrenia.livelib.room.sdk.SeiFilter;
import com.lorrenia.livelib.room.sdk.StreamCallback;
import com.lorrenia.livelib.room.sdk.VideoLayout;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.live.video.PreviewScheduler;
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.wushuangtech.bean.ConfVideoFrame;
import com.wushuangtech.bean.LocalAudioStats;
import com.wushuangtech.bean.LocalVideoStats;
import com.wushuangtech.bean.RemoteAudioStats;
import com.wushuangtech.bean.RemoteVideoStats;
import com.wushuangtech.bean.RtcStats;
import com.wushuangtech.library.Constants;
import com.wushuangtech.wstechapi.TTTRtcEngine;
import com.wushuangtech.wstechapi.TTTRtcEngineEventHandler;
import com.wushuangtech.wstechapi.model.PublisherConfiguration;
import com.wushuangtech.wstechapi.model.VideoCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements LiveVideoCallback, so the media pipeline hands it encoded frames and codec config.
 * State is shared between those calls and the engine callbacks, and UI changes are funneled
 * through handler.
 */
public class TTTParticipant implements LiveVideoCallback {
    private boolean started = false;
    private final int frameRate = 5;
    /**
     * Bound to the looper of the thread that constructs the object, so every posted runnable (view
     * changes, listener events) runs there; release clears its queue.
     */
    protected Handler handler = new Handler();

    /**
     * Set through setEffectListener. It supplies the preview view for the local user's own slot
     * and receives bitrate and frame-rate hot updates. When it stays null, onChangeEncParam skips
     * its clamping step.
     */
    private PreviewScheduler videoEncoder;
    /**
     * Tracks slot views by uid. It is seeded with the creator's slot and set to null by
     * stopRecording, after which SEI-driven removals do nothing.
     */
    private ParticipantRoster participantRoster;
    private long roomId;
    private String participantUid;
    /**
     * Holds the room creator's id, not the UserManager id. Slots with this uid never get a surface
     * here and are skipped during teardown.
     */
    private String selfUid;
    private TTTRtcEngine engine;
    private Context appContext;
    /**
     * Parent for all renderers. The main view sits at index 0 and participant views are inserted
     * at index 1, so they lie above it.
     */
    private ViewGroup container;
    private StreamCallback listener;
    private LiveModel liveModel;
    /**
     * Bit 0x02 is set after the first video frame is pushed following the last isRecording call,
     * so the begin-push event logs once per session.
     */
    private int pushFlags = 0;
    /**
     * Together with bitrateKbps, this sets the engine video profile and serves as the target in
     * onChangeEncParam.
     */
    private int fps;
    private int bitrateKbps;
    private SurfaceView localView;
    /**
     * Holds the last bytes from onRawData. They are prepended to frames carrying flag 42, so
     * onRawData must run before such a frame arrives.
     */
    private byte[] codecConfig;
    /**
     * Returned by getInputBuffer and getOutputBuffer, and filled in by the local stats and
     * encoder-parameter callbacks.
     */
    private StreamStats videoStats = new StreamStats("video");
    private StreamStats audioStats = new StreamStats("audio");
    private boolean videoEnabled;

    /**
     * Sets everything up eagerly: it seeds the roster, creates, configures and joins the engine,
     * and attaches the main renderer. It must run on a thread with a Looper, because handler is
     * created during field initialisation.
     */
    public TTTParticipant(Context context, ViewGroup container, String participantUid, long roomId, LiveModel liveModel, boolean videoEnabled) {
        selfUid = liveModel.creator.userID;
        this.liveModel = liveModel;
        this.roomId = roomId;
        this.participantUid = participantUid;
        this.appContext = context.getApplicationContext();
        this.container = container;
        this.videoEnabled = videoEnabled;
        bitrateKbps = 350;
        fps = 15;
        // The creator's slot is registered first, with slot index -1 and video on, so roster
        // counts include it when parseSei compares them against SEI position lists.
        participantRoster = new ParticipantRoster(appContext, selfUid);

        ParticipantRoster.SlotView self = new ParticipantRoster.SlotView(selfUid, -1, true);
        participantRoster.add(self);


        engine = TTTRtcEngine.create(appContext, "YOUR_TTT_APP_ID", new EngineListener(), 5);

        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setClientRole(2, null);
        engine.enableVideo();
        PublisherConfiguration config = new PublisherConfiguration();
        config.setCountry(UserPreferences.INSTANCE.getCountryCode());
        engine.configPublisher(config);
        // The profile uses the same 176x320 size that onEncodedFrame passes with every pushed
        // frame, plus the fps and bitrate fields set above.
        engine.setVideoProfile(176, 320, fps, bitrateKbps);

        // Local video is muted when the participant joins without video; audio is enabled in both
        // cases.
        if (!videoEnabled) {
            engine.muteLocalVideoStream(true);
        } else {
            engine.muteLocalVideoStream(false);
        }
        engine.enableAudio();
        engine.setAudioModeType(16001);
        // Joins the channel named by the room id, using the participant uid as the user id; a null
        // uid is turned into an empty string.
        engine.joinChannel("", this.roomId + "", ResourceUtils.nullToEmpty(this.participantUid));


        // The main renderer is bound to the remote uid equal to roomId, so the room's primary
        // stream plays behind all slot views. Its Z-order overlay is off, while slot views turn
        // theirs on. It starts fully transparent and only becomes visible in showRemoteView.
        localView = engine.CreateRendererView(context);
        localView.setZOrderMediaOverlay(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        localView.setLayoutParams(params);
        engine.setupRemoteVideo(new VideoCanvas(this.roomId, 1,
                localView));
        container.addView(localView, 0);
        localView.setAlpha(0);
        container.invalidate();


        Analytics.INSTANCE.logEvent("participant", "TTTParticipant_create", "video=" + videoEnabled, "uid=" + participantUid, "roomId=" + roomId);
    }

    @Override
    public String getPushUrl() {
        return "3T";
    }


    @Override
    public boolean isRecording() {
        Analytics.INSTANCE.logEvent("participant", "TTTParticipant_startPublish");
        this.pushFlags = 0;
        return true;
    }

    @Override
    public void startRecording() {
    }


    @Override
    public void onVideoFrameGl(int textureId, int width, int height, EGLContext context) {
    }

    @Override
    public void onEncodedFrame(byte[] data, int offset, int flags, long pts, long dts) {
        boolean keyframe = false;
        if (flags == 42) {
            // prepend the stored codec configuration to the frame
            byte[] config = codecConfig;
            // The new buffer holds the config followed by the first offset bytes of data, so
            // offset acts as the payload length. For example, a 30-byte config and offset 1000
            // give a 1030-byte frame.
            byte[] dataWithConfig = new byte[config.length + offset];
            System.arraycopy(config, 0, dataWithConfig, 0, config.length);
            System.arraycopy(data, 0, dataWithConfig, config.length, offset);
            data = dataWithConfig;
        } else if (flags == 41) {
            keyframe = true;
        } else {
            return;
        }

        // Frames that arrive after stopRecording has nulled the engine are skipped, but the
        // first-push logging below still runs.
        if (engine != null) {
            engine.pushH264Datas(data, keyframe ? 1 : 0, 176, 320);
        }
        if ((pushFlags & 0x02) == 0) {
            pushFlags |= 0x02;
            Analytics.INSTANCE.logEvent("publish", "TTTParticipant_begin_push_video", "length=" + data.length);
        }
    }

    @Override
    public void onRawData(byte[] configData) {
        codecConfig = configData;
    }

    @Override
    public void onAudioFrame(byte[] data, int offset, long pts) {
    }

    @Override
    public void setEffectListener(PreviewScheduler effectListener) {
        this.videoEncoder = effectListener;
    }

    @Override
    public void stopRecording() {
        Logger2.debug("TTTParticipant", "pause");
        Analytics.INSTANCE.logEvent("participant", "TTTParticipant_pause");

        if (this.participantRoster != null) {
            // The participant's own slot is hidden first; it is also removed below unless its uid
            // is the creator's.
            ParticipantRoster.SlotView slot = participantRoster.findSlot(participantUid);
            if (slot != null && slot.surfaceView != null) {
                slot.surfaceView.setVisibility(View.GONE);
            }

            // Uids are copied first so that removeSurface can delete from the roster without
            // changing the collection being iterated. The creator's slot is skipped and left in
            // place.
            List<String> leftParticipants = new ArrayList<>();
            for (String uid : participantRoster.allUids()) {
                if (uid != null && uid.equals(selfUid)) {
                    continue;
                }
                leftParticipants.add(uid);
            }

            for (String uid : leftParticipants) {
                removeSurface(uid);
            }

            this.participantRoster = null;
        }

        if (listener != null) {
            listener.onStreamTypeChanged(participantUid);
            this.listener = null;
        }

        if(engine!=null) {
            // Switches to the same audio mode that setMuted(false) selects before leaving the
            // channel.
            engine.setAudioModeType(16002);
            engine.leaveChannel();
            engine.setTTTRtcEngineEventHandler(null);
            this.engine = null;
        }
    }

    @Override
    public void release() {
        Logger2.debug("TTTParticipant", "close");
        Analytics.INSTANCE.logEvent("participant", "TTTParticipant_close");
        stopRecording();


        if (localView != null) {
            container.removeView(localView);
            localView = null;
        }

        this.container = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setMuted(boolean muted) {
        Analytics.INSTANCE.logEvent("participant", "TTTParticipant_setAudioModeType", "audioModeCommunication=" + muted);
        if (engine != null) {
            if (muted) {
                engine.setAudioModeType(16001);
            } else {
                engine.setAudioModeType(16002);
            }
        }
    }

    @Override
    public void setVideoSink(StreamCallback callback) {
        this.listener = callback;
    }

    @Override
    public StreamStats getInputBuffer() {
        return videoStats != null ? videoStats : new StreamStats("video");
    }

    @Override
    public StreamStats getOutputBuffer() {
        return audioStats != null ? audioStats : new StreamStats("audio");
    }

    @Override
    public String getStreamUrl() {
        return engine != null ? engine.getVersion() : "unknown";
    }

    /**
     * Defers removal to the handler thread so that views are only touched there.
     */
    private void removeParticipantLater(String uid) {
        post(() -> removeParticipant(uid));
    }

    private void removeParticipant(String uid) {
        removeSurface(uid);
    }

    /**
     * Hides and detaches the uid's surface, tells the listener, then deletes the slot. Nothing
     * changes when the roster is null, the uid has no slot, or release has already cleared the
     * container; in that last case the slot stays in the roster.
     */
    private void removeSurface(String uid) {
        Analytics.INSTANCE.logEvent("participant", "TTTParticipant_removeSurfaceByID", "uid=" + uid);
        if (participantRoster == null) {
            return;
        }
        ViewGroup destroyedContainer = container;
        ParticipantRoster.SlotView slot = participantRoster.findSlot(uid);
        if (slot != null && container != null) {
            if (slot.surfaceView != null) {
                slot.surfaceView.setVisibility(View.GONE);
                if (destroyedContainer != null) {
                    destroyedContainer.removeView(slot.surfaceView);
                }
                slot.surfaceView = null;
            }
            if (listener != null) {
                // The listener is told of each removed slot through onErrorWithMessage with its
                // index and uid, even when the slot had no surface.
                listener.onErrorWithMessage(slot.slotIndex, slot.uid);
            }
            participantRoster.remove(uid);
        }
    }

    /**
     * Public way onto the handler; release drops anything still queued.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Receives engine callbacks. Anything that touches views, and most listener follow-ups, is
     * posted to handler, while logging and stats updates happen inline.
     */
    class EngineListener extends TTTRtcEngineEventHandler {

        public EngineListener() {
        }

        /**
         * 错误通知。
         */
        @Override
        public void onError(int error) {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onError", "error=" + error);
            Logger2.debug("TTTParticipant", "onError:" + error);
            // Maps engine error codes to the codes passed to onRetryCountChanged; for example 1
            // becomes 211 and 213 becomes 215. Codes 1, 210, 213 and 201 to 207 also post a
            // handler that calls onFinish, whereas 2, 4 and 6 only report, and unlisted codes are
            // only logged. The report is sent at once, so it reaches the listener before the
            // posted onFinish.
            switch (error) {
                case 1: {
                    post(this::handleError211);
                    if (listener != null) {
                        listener.onRetryCountChanged(211);
                    }
                    break;
                }
                case 2: {
                    if (listener != null) {
                        listener.onRetryCountChanged(212);
                    }
                    break;
                }
                case 4: {
                    if (listener != null) {
                        listener.onRetryCountChanged(213);
                    }
                    break;
                }
                case 6: {
                    if (listener != null) {
                        listener.onRetryCountChanged(214);
                    }
                    break;
                }
                case 210: {
                    post(this::handleError210);
                    if (listener != null) {
                        listener.onRetryCountChanged(210);
                    }
                    break;
                }
                case 213: {
                    post(this::handleError215);
                    if (listener != null) {
                        listener.onRetryCountChanged(215);
                    }
                    break;
                }
                case 201: {
                    post(this::handleError201);
                    if (listener != null) {
                        listener.onRetryCountChanged(201);
                    }
                    break;
                }
                case 202: {
                    post(this::handleError202);
                    if (listener != null) {
                        listener.onRetryCountChanged(202);
                    }
                    break;
                }
                case 203: {
                    post(this::handleError203);
                    if (listener != null) {
                        listener.onRetryCountChanged(203);
                    }
                    break;
                }
                case 204: {
                    post(this::handleError204);
                    if (listener != null) {
                        listener.onRetryCountChanged(204);
                    }
                    break;
                }
                case 205: {
                    post(this::handleError205);
                    if (listener != null) {
                        listener.onRetryCountChanged(205);
                    }
                    break;
                }
                case 206: {
                    post(this::handleError206);
                    if (listener != null) {
                        listener.onRetryCountChanged(206);
                    }
                    break;
                }
                case 207: {
                    post(this::handleError207);
                    if (listener != null) {
                        listener.onRetryCountChanged(207);
                    }
                    break;
                }
                default:
                    break;
            }
            super.onError(error);
        }

        /**
         * Every handleError method does the same thing: it calls onFinish if a listener is still
         * set when the post runs.
         */
        private void handleError211() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        private void handleError201() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        private void handleError202() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        private void handleError203() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        private void handleError205() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        private void handleError206() {
            if (listener != null) {
                listener.onFinish();
            }
        }


        private void handleError207() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        private void handleError204() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        private void handleError215() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        private void handleError210() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        /**
         * 因网络异常导致的断开。
         */
        @Override
        public void onConnectionLost() {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onConnectionLost");
            super.onConnectionLost();
        }

        /**
         * 本地用户加入频道成功时触发。
         */
        @Override
        public void onJoinChannelSuccess(String channel, long uid) {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onJoinChannelSuccess", "uid=" + uid);
            super.onJoinChannelSuccess(channel, uid);
        }

        /**
         * 远端用户加入当前频道。
         */
        @Override
        public void onUserJoined(long uid, int storageId, boolean isMute) {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onJoinChannelSuccess", "uid=" + uid, "video=" + isMute);
            super.onUserJoined(uid, storageId, isMute);
        }

        /**
         * 本地视频首帧渲染回调。
         */
        @Override
        public void onFirstLocalVideoFrame(int width, int height) {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onFirstLocalVideoFrame");
            super.onFirstLocalVideoFrame(width, height);
        }

        /**
         * 远端视频首帧渲染回调。
         */
        @Override
        public void onFirstRemoteVideoFrame(final long uid, int width, int height) {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onFirstRemoteVideoFrame", "uid=" + uid);
            // Posted so that the main renderer's alpha changes on the handler thread.
            post(() -> showRemoteView(uid));
            super.onFirstRemoteVideoFrame(uid, width, height);
        }

        /**
         * Reveals the main renderer when any remote user's first frame arrives, then waits 500 ms
         * before checking whether to report readiness.
         */
        private void showRemoteView(long uid) {
            //先显示localView
            localView.setAlpha(1);
            handler.postDelayed(() -> notifyFirstVideo(uid), 500);
        }

        private void notifyFirstVideo(long uid) {
            // onReady only fires when the frame came from the uid equal to roomId, the stream
            // bound to localView in the constructor; other users' first frames do not trigger it.
            if (uid == roomId && listener != null) {
                listener.onReady();
            }
        }

        /**
         * 远端视频首帧解码回调。
         */
        @Override
        public void onFirstRemoteVideoDecoded(long uid, int defWidth, int defHeight) {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onFirstRemoteVideoDecoded", "uid=" + uid);
            super.onFirstRemoteVideoDecoded(uid, defWidth, defHeight);
        }

        @Override
        public void onRemoteVideoDecoded(long uid, ConfVideoFrame videoYUV) {
            super.onRemoteVideoDecoded(uid, videoYUV);
        }

        /**
         * 远端用户离开当前频道。
         */
        @Override
        public void onUserOffline(long uid, int reason) {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onUserOffline", "uid=" + uid, "reason=" + reason);
            super.onUserOffline(uid, reason);
        }

        /**
         * 本地视频性能的统计报告。
         */
        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            // Copies the loss rate, sent bitrate and sent frame rate into videoStats for readers
            // of getInputBuffer.
            super.onLocalVideoStats(stats);
            if (videoStats != null) {
                videoStats.dropRate = stats.getVideoLossRate();
                videoStats.netBitrate = stats.getSentBitrate();
                videoStats.fps = stats.getSentFrameRate();
            }
        }

        /**
         * 远端视频性能的统计报告。
         */
        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);
        }

        /**
         * 本地音频性能的统计报告。
         */
        @Override
        public void onLocalAudioStats(LocalAudioStats stats) {
            super.onLocalAudioStats(stats);
            if (audioStats != null) {
                // The audio drop rate is always reported as 0; only the sent and encoder bitrates
                // come from the engine.
                audioStats.dropRate = 0;
                audioStats.netBitrate = stats.getSentBitrate();
                audioStats.dataBitrate = stats.getmEncodeBitrate();
            }
        }

        /**
         * 远端音频性能的统计报告。
         */
        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            super.onRemoteAudioStats(stats);
        }

        @Override
        public void onCameraReady() {
            super.onCameraReady();
        }

        /**
         * 本地用户离开当前频道。
         */
        @Override
        public void onLeaveChannel(RtcStats stats) {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onLeaveChannel");
            super.onLeaveChannel(stats);
            // Cleanup is posted, so it runs on the handler thread after this callback returns.
            post(this::removeAllParticipants);
        }

        /**
         * Schedules removal of every non-creator slot, each as its own post, and signals onRelease
         * straight away, so onRelease comes before the actual surface removals. It finds nothing
         * once stopRecording has nulled the roster.
         */
        private void removeAllParticipants() {
            List<String> uids = new ArrayList<>();
            if (participantRoster != null) {
                for (String uid : participantRoster.allUids()) {
                    if (uid != null && uid.equals(selfUid)) {
                        continue;
                    }
                    uids.add(uid);
                }
            }

            for (String uid : uids) {
                removeParticipantLater(uid);
            }
            if (listener != null) {
                listener.onRelease();
            }
        }

        /**
         * 活跃用户的回调。
         */
        @Override
        public void onAudioVolumeIndication(long uid, int volume, int vad) {
            super.onAudioVolumeIndication(uid, volume, vad);
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            super.onRtcStats(stats);
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
        }

        @Override
        public void onSetSEI(String sei) {
            // Any exception while parsing, including malformed JSON, is caught here and shown as a
            // generic error toast, so parse failures do not escape the callback.
            Logger2.debug("TTTParticipant", "sei is:" + sei);
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onSetSEI", "sei=" + sei);
            super.onSetSEI(sei);
            try {
                parseSei(sei);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtilsKt.showLongToastResId(R.string.tip_unknown_error);
            }
        }

        /**
         * 解析的本地端用户的连麦参与者信息
         */
        private void parseSei(String sei) throws Exception {
            if (TextUtils.isEmpty(sei)) {
                return;
            }


            // Roster changes depend only on the count of SEI positions compared with roster
            // entries, creator included. For example, a roster of creator and A (2) with an SEI
            // listing creator, A and B (3) posts addSlot(2) and gives B a slot and view. Equal
            // counts change nothing even if the uids differ, and at most one stale uid is removed
            // per message.
            TTTSEIBean seiBean = JsonUtils.fromJson(sei, TTTSEIBean.class);
            Set<String> currentParticipantUids = new HashSet<>();

            if (seiBean != null && seiBean.getPos() != null) {
                for (TTTSEIPosBean seiPosBean : seiBean.getPos()) {
                    currentParticipantUids.add(seiPosBean.getId());
                }

                if (participantRoster.count() != seiBean.getPos().size()) {
                    if (participantRoster.count() > seiBean.getPos().size()) {
                        removeStaleParticipants(currentParticipantUids);
                        // The slot index is the last position index, size - 1, floored at 0 for an
                        // empty list; it is handed to VideoLayout.normalizeMode by the posted
                        // call.
                        int slotIndex = (seiBean.getPos().size() == 0) ? 0 : seiBean.getPos().size() - 1;
                        post(() -> removeSlot(slotIndex));
                    } else if (participantRoster.count() < seiBean.getPos().size()) {
                        int slotIndex = (seiBean.getPos().size() == 0) ? 0 : seiBean.getPos().size() - 1;
                        post(() -> addSlot(slotIndex));
                        for (TTTSEIPosBean seiPosBean : seiBean.getPos()) {
                            // Only positions with a non-empty id not yet in the roster are added,
                            // so repeated SEI messages do not create duplicate slots. The slot is
                            // added to the roster before addParticipant builds its view, and its
                            // index comes from the SEI entry.
                            if (seiPosBean != null && !TextUtils.isEmpty(seiPosBean.getId()) && !participantRoster.contains(seiPosBean.getId())) {
                                ParticipantRoster.SlotView slot = new ParticipantRoster.SlotView(seiPosBean.getId(), seiPosBean.getSlotIndex(),
                                        seiPosBean.getVideo());
                                participantRoster.add(slot);
                                addParticipant(seiPosBean.getId(), slot);
                            }
                        }
                    }
                }
            }

            //extInfo
            if (seiBean != null && seiBean.getMExtInfos() != null) {
                // The extra info is a JSON string inside the SEI JSON; it is parsed with fastjson
                // and converted by SeiFilter. Only entry key 1 is acted on: its value is cast to
                // boolean and sent with the packet timestamp to onIdleTimeChanged. A non-boolean
                // value for that key throws and ends in the toast in onSetSEI.
                AppLogger.info("TTTParticipant", "sei ExtInfos:" + seiBean.getMExtInfos());
                SeiFilter.SeiPacket seiPacket =
                        SeiFilter.toPacket(com.alibaba.fastjson.JSONObject.parseObject(seiBean.getMExtInfos()));
                if (seiPacket != null && listener != null) {
                    for (Map.Entry<Integer, Object> entry : seiPacket.entries) {
                        if (entry.getKey() == 1) {
                            listener.onIdleTimeChanged((boolean) entry.getValue(), seiPacket.timestamp);
                        }
                    }
                }
            }
        }

        /**
         * removeSlot and addSlot both only report the layout mode for the new last slot index, and
         * they run on the handler thread.
         */
        private void removeSlot(int slotIndex) {
            if (listener != null) {
                listener.onCodeChanged(VideoLayout.normalizeMode(slotIndex));
            }
        }

        private void addSlot(int slotIndex) {
            if (listener != null) {
                listener.onCodeChanged(VideoLayout.normalizeMode(slotIndex));
            }
        }

        /**
         * Removes one uid per call, the one staleUid returns for the current set, and the removal
         * itself is posted.
         */
        private void removeStaleParticipants(Set<String> currentParticipantUids) {
            if (participantRoster != null) {
                String staleUid = participantRoster.staleUid(currentParticipantUids, false);
                if (staleUid != null) {
                    Analytics.INSTANCE.logEvent("participant", "TTTParticipant_subParticipant", "uid=" + staleUid);
                    removeParticipantLater(staleUid);
                }
            }
        }

        @Override
        public void onChangeEncParam(int encodedBitrateKbps, int encodedFps) {
            int targetFps = fps;
            int targetBitrateBits = bitrateKbps > 0 ? bitrateKbps * 1000 : 350_000;
            final double scale = 1.0 * encodedBitrateKbps / targetBitrateBits;
            // frame rate follows the ratio of the suggested bitrate to the target bitrate
            encodedFps = (int) (scale * targetFps);
            if (videoEncoder != null) {
                if (encodedBitrateKbps < 100_000) encodedBitrateKbps = 100_000;
                if (encodedFps < 5) encodedFps = 5;
                if (encodedFps > targetFps) encodedFps = targetFps;
                videoEncoder.applyHotConfig(encodedBitrateKbps, encodedFps, -1, -1);
            }
            super.onChangeEncParam(encodedBitrateKbps, encodedFps);
            // expectBitrate stores the bitrate divided by 1000, for example 175 for 175000.
            if (videoStats != null) {
                videoStats.expectBitrate = encodedBitrateKbps / 1000;
                videoStats.expectFps = encodedFps;
            }
        }

        /**
         * Runs synchronously from parseSei: views are built here but inserted into the container
         * through posts, and the listener learns of the slot before any view exists. The creator
         * and empty uids get no view. The slot's layout rectangle becomes margins inside the
         * container; for example, totalWidth 720, left 360 and width 240 give a right margin of
         * 120, and the bottom margin stays 0.
         */
        private void addParticipant(String uid, ParticipantRoster.SlotView slot) {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_addParticipant", "uid=" + uid);
            if (uid.equals(selfUid)) return;

            if (TextUtils.isEmpty(uid)) {
                return;
            }

            ParticipantRoster.SlotLayout layout = participantRoster.slotLayout(slot.slotIndex);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layout.width, layout.height);

            int leftMargin = layout.left;
            int topMargin = layout.top;
            int rightMargin = participantRoster.totalWidth() - layout.left - layout.width;
            int bottomMargin = 0;
            params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

            if (listener != null) {
                listener.onStatusChanged(slot.slotIndex, slot.video, slot.uid);
            }

            if (slot.video) {
                // The local user's own slot reuses the encoder's preview view instead of a remote
                // renderer; without an encoder, no view is assigned to the slot.
                if (UserManager.INSTANCE.getUserId().equals(uid)) {
                    if (videoEncoder != null) {
                        SMRecordingPreviewView previewView = videoEncoder.getPreviewView();
                        if (previewView != null) {
                            previewView.setLayoutParams(params);
                            previewView.setZOrderMediaOverlay(true);
                            post(() -> attachPreviewView(previewView));
                        }
                        // slot.surfaceView is set before the posted attach runs.
                        slot.surfaceView = previewView;
                    }
                } else {
                    // Other users get a new renderer bound to their uid converted to a long. Both
                    // branches turn on the Z-order overlay so the view draws above the main
                    // renderer.
                    if (engine != null && appContext != null) {
                        SurfaceView surfaceView = engine.CreateRendererView(appContext);
                        if (surfaceView != null) {
                            surfaceView.setZOrderMediaOverlay(true);
                            surfaceView.setLayoutParams(params);
                            engine.setupRemoteVideo(new VideoCanvas(UriExtKt.toLongOrZero(uid), 1,
                                    surfaceView));
                            post(() -> attachSurfaceView(surfaceView));
                        }
                        slot.surfaceView = surfaceView;
                    }
                }
            }
        }

        /**
         * Both attach methods insert at index 1, above the main renderer at index 0, and do
         * nothing once release has cleared the container.
         */
        private void attachPreviewView(SMRecordingPreviewView previewView) {
            if (container != null && previewView != null) {
                container.addView(previewView, 1);
            }
        }

        private void attachSurfaceView(SurfaceView surfaceView) {
            if (container != null && surfaceView != null) {
                container.addView(surfaceView, 1);
            }
        }

        @Override
        public void onVideoStopped() {
            super.onVideoStopped();
        }

        @Override
        public void OnChatMessageSent(String messageId, int error) {
            super.OnChatMessageSent(messageId, error);
        }

        @Override
        public void OnChatMessageRecived(long fromUid, int type, String messageId, String content) {
            super.OnChatMessageRecived(fromUid, type, messageId, content);
        }

        @Override
        public void onPlayChatAudioCompletion() {
            super.onPlayChatAudioCompletion();
        }

        @Override
        public void onUserEnableVideo(long uid, boolean enabled) {
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_onUserEnableVideo", "uid=" + uid, "muted=" + enabled);
            super.onUserEnableVideo(uid, enabled);
        }

        @Override
        public void onRequestChannelKey() {
            super.onRequestChannelKey();
        }

        @Override
        public void onUserRoleChanged(long uid, int userRole) {
            super.onUserRoleChanged(uid, userRole);
        }

        @Override
        public void onScreenRecordTime(int t) {
            super.onScreenRecordTime(t);
        }

        @Override
        public void onUserMuteAudio(long uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
        }

        /**
         * ASR 成功回调。
         *
         * @param text 语音文字
         */
        @Override
        public void onSpeechRecognized(String text) { //ASR 识别后的回调。
            super.onSpeechRecognized(text);
        }

        @Override
        public void reportH264SeiContent(String content, long uid) {
            super.reportH264SeiContent(content, uid);
        }

        @Override
        public void onIJKAudioVolumeIndication(long uid, int volume) {
            super.onIJKAudioVolumeIndication(uid, volume);
        }

        /**
         * 推流成功回调
         */
        @Override
        public void reportRTMPSending() {
            // Once the engine reports that sending has started, the posted follow-up sends
            // onRelease, then onStop, then onUpdateStream with the current time and the local
            // user's slot, if the roster has one.
            super.reportRTMPSending();
            Analytics.INSTANCE.logEvent("participant", "TTTParticipant_reportRTMPSending");
            post(this::onPublishStarted);
        }

        private void onPublishStarted() {
            if (listener != null) {
                listener.onRelease();
            }
            if (listener != null) {
                listener.onStop();
                long now = System.currentTimeMillis();
                if (participantRoster != null) {
                    ParticipantRoster.SlotView slot = participantRoster.findSlot(UserManager.INSTANCE.getUserId());
                    if (slot != null) {
                        listener.onUpdateStream(now, slot.uid, slot.video, slot.slotIndex);
                    }
                }
            }
        }

        @Override
        public void onBufferingEnd() {
            // The end of buffering maps to onRelease and the start of buffering to onTimeout, and
            // both are posted to the handler thread.
            super.onBufferingEnd();
            Logger2.info("TTTParticipant", "3T===:onBufferingEnd");
            post(this::onBufferingDone);
        }

        private void onBufferingDone() {
            if (listener != null) {
                listener.onRelease();
            }
        }

        /**
         * 流接收耗尽
         */
        @Override
        public void onBufferingStart() {
            super.onBufferingStart();
            Logger2.info("TTTParticipant", "3T===:onBufferingStart");
            post(this::onBufferingStarted);
        }

        private void onBufferingStarted() {
            if (listener != null) {
                listener.onTimeout();
            }
        }

        @Override
        public void onFirstRemoteAudioDecoded(long uid) {
            super.onFirstRemoteAudioDecoded(uid);
        }
    }
}
