/*
 * Drives a live broadcast through the Zego live room SDK. setupPublisher builds the SDK objects,
 * three media players and the callback objects, and the initSDK callback creates the participant
 * roster and logs in; a successful login starts publishing. Streams that the room announces become
 * roster slots with views and entries in a mix-stream layout. startPublishToCdn, which the
 * publish-target and mix-stream callbacks call again, moves the CDN output between a single-anchor
 * target and a mixed stream, with cdnStatus and lastParticipantCount tracking the step reached. A
 * PK session with another host replaces this with a two-slot layout, and SEI data from registered
 * sources is resent every second on mainHandler.
 */
package com.lorrenia.livelib.room.sdk.zego;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorrenia.log.AppLogger;
import com.lorrenia.common.utils.Analytics;
import com.lorrenia.common.utils.stats.StreamStats;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ext.UriExtKt;
import com.lorrenia.livelib.room.sdk.BackgroundSeiSource;
import com.lorrenia.livelib.room.sdk.LiveStreamCallback;
import com.lorrenia.livelib.room.sdk.LiveStreamEngine;
import com.lorrenia.livelib.room.sdk.participant.ParticipantRoster;
import com.lorrenia.livelib.room.sdk.LyricSeiSource;
import com.lorrenia.livelib.room.sdk.MediaConfig;
import com.lorrenia.livelib.room.sdk.SeiFilter;
import com.lorrenia.livelib.room.sdk.VideoLayout;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.parms.AudioFxMapper;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.live.video.PreviewScheduler;
import com.zego.zegoavkit2.IZegoMediaPlayerWithIndexCallback;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoavkit2.ZegoMediaPlayer;
import com.zego.zegoavkit2.mediaside.ZegoMediaSideInfo;
import com.zego.zegoavkit2.mixstream.IZegoMixStreamExCallback;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamResultEx;
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoAVEngineCallback;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.IZegoUpdatePublishTargetCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoReliableMessage;
import com.zego.zegoliveroom.entity.ZegoReliableMessageInfo;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;
import com.zego.zegomultiroom.ZegoMultiRoom;
import com.zego.zegomultiroom.callback.IZegoLoginMultiRoomCallback;
import com.zego.zegomultiroom.callback.IZegoMultiRoomCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zego Streaming engine implementation
 */
public class ZegoPublisher implements LiveStreamEngine {

    /**
     * Controls what updateMixStreamLayout puts in the mix: SwitchToAnchorOnly gives an empty input
     * list, and the other two values build the full layout. onStreamUpdated sets SwitchToMixStream
     * when a guest joins a roster that holds only the creator, and SwitchToAnchorOnly when the
     * last guest leaves.
     */
    public enum LayoutMode {
        DoNothing,
        SwitchToMixStream,
        SwitchToAnchorOnly
    }

    // App sign issued by the streaming service (placeholder)
    public static final byte[] sdkKey = new byte[32];
    private Context context;
    /**
     * Every SurfaceView created here, for guests and for the PK peer, is added to this container.
     * When it is null, views are neither added nor removed, but playback still starts.
     */
    private ViewGroup container;
    protected String creatorUserId;
    protected ZegoLiveRoom liveRoom;
    protected ZegoStreamMixer streamMixer;
    /**
     * Set to 2 in startPublishing and reused as is by the publish retry.
     */
    protected int publishMode;
    private ZegoMediaSideInfo mediaSideInfo;
    private BackgroundSeiSource streamSeiSender;
    private LyricSeiSource pkSeiSender;
    private SeiFilter seiEncoder;
    private VideoCaptureFactory videoCapture;
    protected LiveStreamCallback eventListener;
    private ZegoAudioPreProcess audioPreProcess;
    private ZegoMediaPlayerPreProcess mediaPlayerPreProcess;
    /**
     * Player index 0, both in init and in MediaPlayerCallback. It plays the mixing file, is
     * attached to the media player pre-processor at index 0, and is the only player whose stop and
     * end events reach the listener.
     */
    private ZegoMediaPlayer audioMixPlayer;
    /**
     * Index 1: plays the guide path given to startPublish, with its volume set through getLevel.
     */
    private ZegoMediaPlayer effectsPlayer;
    /**
     * Index 2: plays the files passed to resolveKey and is left alone by the mixing stop, pause
     * and resume methods.
     */
    private ZegoMediaPlayer guidePlayer;
    protected MediaConfig encodeConfig;
    /**
     * Each counter holds the failures since the last success of login, publish or play. A failure
     * while the count is below 5 schedules a retry after count seconds, which gives at most five
     * retries at 1 to 5 s. playRetryCount is shared by all played streams.
     */
    private int loginRetryCount = 0;
    private int publishRetryCount = 0;
    private int playRetryCount = 0;
    private int pendingCount = 0;
    /**
     * commandPending is true while a participant custom command is in flight. commandContent is
     * the newest message and lastCommandContent the one last sent; CustomCommandCallback keeps
     * resending until these two match.
     */
    boolean commandPending = false;
    private String commandContent = "";
    private String lastCommandContent = "";
    private ArrayList<ZegoUser> commandUsers = new ArrayList<>();
    /**
     * buildPkMixStream, updateMixStreamLayout and teardown all write this config, and
     * startPublishToCdn sends whichever inputStreamList was written last. A null inputStreamList
     * tells the mixer to drop all inputs.
     */
    protected ZegoMixStreamConfig mixStreamConfig = new ZegoMixStreamConfig();
    protected String moduleName;
    /**
     * Passed as a string to every mixStreamEx call, so each update goes to the same mix task.
     */
    protected long mixTaskId;
    /**
     * Cached encode settings; stopPreview compares the width and height with encodeConfig to
     * detect a change. videoBitrate is getDepth() times 1000, so a depth of 800 gives 800000.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoBitrate;
    /**
     * Created only in onInitSDK, with the creator added first at slot -1; it is null before that,
     * which is why many methods check it. Its count minus 1 is the participant count.
     */
    private ParticipantRoster windowManager;
    protected LayoutMode layoutMode = LayoutMode.DoNothing;
    /**
     * Starts true. setMicMuted stores its argument here, and onAVEngineStop calls onEngineStopped
     * only when the value is false.
     */
    private boolean liveEnded = true;
    /**
     * Both are filled by onPublishQualityUpdate from the same publish quality report.
     */
    private StreamStats videoQualityStats = new StreamStats("video");
    private StreamStats audioQualityStats = new StreamStats("audio");
    private MixStreamExCallback mixStreamCallback = null;
    private InitSdkCallback initSdkCallback;
    private RoomCallback roomCallback;
    private LoginCallback loginCallback;
    private PublisherCallback publisherCallback;
    private PlayerCallback playerCallback;
    private AVEngineCallback avEngineCallback;
    private MediaPlayerCallback mediaPlayerCallback;
    private PublishTargetCallback publishTargetCallback;
    private CustomCommandCallback commandCallback;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the publisher. Every queued removal, layout change, retry and SEI tick runs
     * there.
     */
    protected Handler mainHandler = new Handler();
    private long roomId; // 房间号
    protected String peerInfoType;
    private boolean loggedIn = false;
    private boolean cdnPublishing = false;
    protected ZegoMultiRoom multiRoom;
    private boolean pkStartedFlag = false;
    /**
     * pkStarted gates PK handling in the stream, play and login callbacks, and pkReversed and
     * pkSwapped choose the sides. pkPlayWindowPending and remoteFirstFrameReceived let
     * startPkLayout and the peer's first video frame arrive in either order.
     */
    private boolean pkStarted = false;
    private boolean pkReversed = false;
    private boolean pkSwapped = false;
    private boolean pkPlayWindowPending = false;
    private boolean remoteFirstFrameReceived = false;
    /**
     * 0 means no PK. Otherwise it is the peer's stream id, the multi-room id, and the user id that
     * IMCallback watches.
     */
    private long pkPeerUid = 0;
    private LoginMultiRoomCallback multiRoomLoginCallback;
    private MultiRoomCallback multiRoomCallback;
    private IMCallback imCallback;
    private SurfaceView pkSurfaceView = null;
    /**
     * Set by startPublishToCdn and cleared by the publish-target and mix-stream callbacks. While
     * it is true, further startPublishToCdn calls return at once, so only one CDN change is in
     * flight.
     */
    boolean cdnPublishBusy = false;
    /**
     * The participant count when the current CDN change began; the callbacks compare it with the
     * live count to see whether guests changed in the meantime. -1 means no change has begun yet.
     */
    int lastParticipantCount = -1;
    /**
     * At most one timer exists, because one is created only when this field is null and the timer
     * clears the field when it stops.
     */
    private SeiSender seiSender;
    /**
     * 0 until a CDN output is settled, 1 after a publish-target update succeeds, and 2 after a mix
     * update succeeds. startPublishToCdn uses it to undo the old output before it sets up the
     * other.
     */
    protected int cdnStatus = 0;
    private PreviewScheduler previewScheduler;

    public final String logTag = "ZegoPublisher";

    /**
     * moduleName is appended to every analytics event name, and peerInfoType is the type passed to
     * onInfo.
     */
    public ZegoPublisher(PreviewScheduler previewScheduler) {
        this.previewScheduler = previewScheduler;
        moduleName = "ZegoPublisher";
        peerInfoType = "zego";
    }

    /**
     * Starts a PK with the host uid. Guest windows are queued for removal, and a zero-size
     * SurfaceView plays the peer's stream, named by its uid, until resetPkPlayWindow sizes it. The
     * uid also serves as the multi-room id and name for loginMultiRoom. customeValueBoolean
     * becomes pkReversed and swap becomes pkSwapped; startPkLayout then builds the layout from
     * these.
     */
    @Override
    public void setAudioFlags(long uid, boolean customeValueBoolean, boolean swap) {
        Analytics.INSTANCE.logEvent("publish", "startPK_" + moduleName, "uid=" + uid, "customeValueBoolean=" + customeValueBoolean);
        AppLogger.log(logTag, "startPK uid:" + uid);
        // Set before the removals, so onStreamUpdated stops adding guest windows while the queued
        // removals run.
        this.pkStarted = true;
        //先删除所有远端视频
        removeRemoteStreams();
        this.pkReversed = customeValueBoolean;
        this.pkSwapped = swap;
        this.pkPeerUid = uid;
        pkSurfaceView = new SurfaceView(context);
        // A 0x0 size keeps the peer view invisible until resetPkPlayWindow gives it a slot.
        pkSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        if (null != container && null != pkSurfaceView) {
            container.addView(pkSurfaceView);
        }
        liveRoom.startPlayingStream(pkPeerUid + "", pkSurfaceView);
        liveRoom.setViewMode(1, "" + uid);

        multiRoom.loginMultiRoom(pkPeerUid + "", pkPeerUid + "", 1, multiRoomLoginCallback);
        eventListener.onPkStarted(UriExtKt.toLongOrZero(creatorUserId), pkPeerUid);


    }

    /**
     * Clears every PK field except the surface view, which restorePreviewLayout removes later.
     * pkPeerUid becomes 0, so IMCallback stops watching the peer.
     */
    private void resetPkState() {
        pkStarted = false;
        remoteFirstFrameReceived = false;
        pkPlayWindowPending = false;
        pkReversed = false;
        pkSwapped = false;
        pkPeerUid = 0;
    }

    /**
     * Ends the PK with the given peer uid, used here as the peer's stream id. It clears the PK
     * state, queues removal of the remote windows, stops the peer stream and queues the preview's
     * return to full screen. It then republishes to CDN, tells the listener and leaves the
     * multi-room. IMCallback calls it when the peer leaves.
     */
    @Override
    public void setBitrate(long bitrate) {
        Analytics.INSTANCE.logEvent("publish", "stopPK_" + moduleName, "uid=" + bitrate);
        AppLogger.log(logTag, "stopPK uid:" + bitrate);
        // The reset comes first, so callbacks that arrive during teardown no longer see pkStarted
        // as true.
        resetPkState();
        // 去掉所有视窗
        removeRemoteStreams();
        liveRoom.stopPlayingStream("" + bitrate);
        // Posted after the queued window removals, so it runs on the handler thread after them.
        postTask(() -> restorePreviewLayout());
        Analytics.INSTANCE.logEvent("publish", "stopPK_startPublishToCDN" + moduleName);
        AppLogger.log(logTag, "stopPK trigger startPublishToCDN");
        startPublishToCdn();
        if (null != eventListener) {
            eventListener.onPkStopped();
        }
        multiRoom.logoutMultiRoom();
    }

    /**
     * Removes the PK view and gives the preview full size and zero margins again, undoing
     * resetPkPreviewWindow. The preview's params must be FrameLayout.LayoutParams, or the cast
     * throws.
     */
    private void restorePreviewLayout() {
        if (null != container) {
            if (pkSurfaceView != null) {
                container.removeView(pkSurfaceView);
            }
            SurfaceView preView = previewScheduler.getPreviewView();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) preView.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.setMarginStart(0);
            preView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Calls stopPreview, which reapplies a changed encode size, and always returns false.
     */
    @Override
    public boolean isRunning() {
        stopPreview();
        return false;
    }

    /**
     * Tears the session down. It stops publishing and both CDN outputs, stops and releases the
     * players, logs out of both rooms, releases the pre-processors and stops the SEI timer. The
     * state argument goes into liveEnded, which decides whether onAVEngineStop reports
     * onEngineStopped.
     */
    @Override
    public void setMicMuted(boolean state) {
        liveEnded = state;
        removeRemoteStreams();
        Analytics.INSTANCE.logEvent("publish", "stopPublish_" + moduleName, "state=" + state);
        AppLogger.log(logTag, "stopPublish liveEnd:" + state);
        liveRoom.stopPublishing();
        // Uses an inline callback with an empty body, so PublishTargetCallback doesn't answer this
        // removal by starting a new CDN publish.
        liveRoom.deletePublishTarget(
                encodeConfig.label,
                creatorUserId,
                new IZegoUpdatePublishTargetCallback() {
                    @Override
                    public void onUpdatePublishTargetState(int stateCode, String streamID) {

                    }
                }
        );
        // A null input list asks the mixer to remove every input, which ends the mixed output.
        if (streamMixer != null) {
            mixStreamConfig.inputStreamList = null;
            streamMixer.mixStreamEx(mixStreamConfig, "" + mixTaskId);
        }
        // 停止所有MediaPlayer实例的播放
        if (audioMixPlayer != null) {
            audioMixPlayer.stop();
            audioMixPlayer.setEventWithIndexCallback(null);
            // Undoes attachPlayer(0) from setupPublisher before the player is dropped.
            mediaPlayerPreProcess.detachPlayer(0);
            audioMixPlayer = null;
        }
        if (effectsPlayer != null) {
            effectsPlayer.stop();
            effectsPlayer.setEventWithIndexCallback(null);
            effectsPlayer = null;
        }
        if (guidePlayer != null) {
            guidePlayer.stop();
            guidePlayer.setEventWithIndexCallback(null);
            guidePlayer = null;
        }
        liveRoom.logoutRoom();
        multiRoom.logoutMultiRoom();
        if (audioPreProcess != null) {
            audioPreProcess.deleteInstanceId();
            audioPreProcess = null;
        }
        if (mediaPlayerPreProcess != null) {
            mediaPlayerPreProcess.release();
            mediaPlayerPreProcess = null;
        }
        // Removing the pending callbacks stops the resend loop, and clearing the field lets a
        // later SEI change start a new timer.
        if (seiSender != null) {
            mainHandler.removeCallbacks(seiSender);
            seiSender = null;
        }
    }

    /**
     * Detaches and stops the stream, then hides and removes its surface, calls onWindowRemoved and
     * drops the slot. The roster entry is dropped only when the slot exists and container is
     * non-null.
     */
    private void removeSurfaceById(String streamId) {
        Analytics.INSTANCE.logEvent("participant", "removeSurfaceByID_" + moduleName, "uid=" + streamId);
        AppLogger.log(logTag, "removeSurfaceByID");
        if (null == windowManager)
            return;
        liveRoom.updatePlayView(streamId, null);
        liveRoom.stopPlayingStream(streamId);
        ParticipantRoster winMgr = windowManager;
        ViewGroup view = container;
        ParticipantRoster.SlotView info = winMgr.findSlot(streamId);
        if (null != info && null != container) {
            if (null != info && null != info.surfaceView) {
                info.surfaceView.setVisibility(View.GONE);
                if (null != view && null != view)
                    view.removeView(info.surfaceView);
                info.surfaceView = null;
            }
            if (null != eventListener) {
                eventListener.onWindowRemoved(info.slotIndex, info.uid);
            }
            winMgr.remove(streamId);
        }
    }

    /**
     * Must run before any method that uses the SDK objects. It stores the config, creates the SDK
     * objects, players and callbacks, and calls initSDK, whose callback logs in. The config's
     * getFps() picks the encoder: 0 requires hardware, 1 turns that requirement off, and any other
     * value leaves the SDK default.
     */
    public void setupPublisher(Context ctx, String userId, long roomNo, long taskId, MediaConfig config, ViewGroup parent) {
        this.audioPreProcess = new ZegoAudioPreProcess();
        this.mediaPlayerPreProcess = new ZegoMediaPlayerPreProcess();
        this.encodeConfig = config;
        this.creatorUserId = userId;
        this.roomId = roomNo;
        this.mixTaskId = taskId;
        this.videoWidth = config.getWidth();
        this.videoHeight = config.getHeight();
        // A getDepth() of 1200 gives 1200000, which is used both for encoding and for the mix
        // output.
        videoBitrate = config.getDepth() * 1000;
        context = ctx;
        container = parent;
        Analytics.INSTANCE.logEvent("publish", "setupCreator_" + moduleName, "roomId=" + roomNo, "desc=encodeType_" + config.getFps());
        AppLogger.log(logTag, "setupCreator createUserId:" + creatorUserId);
        ZegoLiveRoom.setTestEnv(false);
        liveRoom = new ZegoLiveRoom();
        multiRoom = new ZegoMultiRoom();
        multiRoomCallback = new MultiRoomCallback();
        multiRoom.setZegoMultiRoomCallback(multiRoomCallback);
        multiRoomLoginCallback = new LoginMultiRoomCallback();
        imCallback = new IMCallback();
        // setVideoFrame passes frame notices to this external capture factory, which is registered
        // with index 0.
        videoCapture = new VideoCaptureFactory(VideoCaptureFactory.CaptureOrigin.CaptureOrigin_CameraTexture);
        videoCapture.init(context);
        ZegoExternalVideoCapture.setVideoCaptureFactory(videoCapture, 0);
        ZegoLiveRoom.setAudioDeviceMode(4);
        ZegoLiveRoom.setUser(creatorUserId, creatorUserId);
        if (this.encodeConfig.getFps() == 0) {
            ZegoLiveRoom.requireHardwareEncoder(true);
        } else if (this.encodeConfig.getFps() == 1) {
            ZegoLiveRoom.requireHardwareEncoder(false);
        }
        // The callback objects are built before initSDK because its completion callback calls
        // loginRoom with loginCallback.
        initSdkCallback = new InitSdkCallback();
        roomCallback = new RoomCallback();
        loginCallback = new LoginCallback();
        publisherCallback = new PublisherCallback();
        playerCallback = new PlayerCallback();
        avEngineCallback = new AVEngineCallback();
        mediaPlayerCallback = new MediaPlayerCallback();
        publishTargetCallback = new PublishTargetCallback();
        commandCallback = new CustomCommandCallback();
        // The mixer and its callback exist before login, since a successful login can already call
        // startPublishToCdn.
        streamMixer = new ZegoStreamMixer();
        mixStreamCallback = new MixStreamExCallback();
        streamMixer.setMixStreamExCallback(mixStreamCallback);
        // App id issued by the streaming service (placeholder)
        liveRoom.initSDK(0L, sdkKey, initSdkCallback);
        liveRoom.setZegoRoomCallback(roomCallback);
        liveRoom.setZegoAVEngineCallback(avEngineCallback);
        liveRoom.setZegoLivePublisherCallback(publisherCallback);
        liveRoom.setZegoLivePlayerCallback(playerCallback);
        liveRoom.setRoomConfig(true, true);
        liveRoom.setZegoIMCallback(imCallback);
        // 设置audioMixPlayer
        if (audioMixPlayer == null) {
            // The three players take indices 0, 1 and 2. MediaPlayerCallback receives the index
            // and reports only index 0.
            audioMixPlayer = new ZegoMediaPlayer();
            audioMixPlayer.init(1, 0);
            mediaPlayerPreProcess.attachPlayer(0);
            audioMixPlayer.setEventWithIndexCallback(mediaPlayerCallback);
        }
        // 设置effectPlayer
        if (effectsPlayer == null) {
            effectsPlayer = new ZegoMediaPlayer();
            effectsPlayer.init(1, 1);
            effectsPlayer.setEventWithIndexCallback(mediaPlayerCallback);
        }
        // 提示音使用独立MediaPlayer
        if (guidePlayer == null) {
            guidePlayer = new ZegoMediaPlayer();
            guidePlayer.init(1, 2);
            guidePlayer.setEventWithIndexCallback(mediaPlayerCallback);
        }
        // 开启流量控制
        liveRoom.enableTrafficControl(1, true);
        // Sets 150 * 1000 = 150000 as the minimum video bitrate for traffic control, in the same
        // units as videoBitrate.
        liveRoom.setMinVideoBitrateForTrafficControl(150 * 1000, 1);
        // Created last. The SEI setters and sendSei use it, so they need setupPublisher to have
        // run.
        this.seiEncoder = new SeiFilter(SeiFilter.SeiUuidType.SM, creatorUserId);
    }

    /**
     * Turns the SDK's loopback on or off (logged as ear-back); does nothing before setupPublisher.
     */
    @Override
    public void setCameraOn(boolean state) {
        Analytics.INSTANCE.logEvent("publish", "setEarBack_" + moduleName, "state=" + state);
        AppLogger.log(logTag, "setEarBack enable:" + state);
        if (liveRoom != null) {
            liveRoom.enableLoopback(state);
        }
    }

    /**
     * The mapped effect id always goes to the audio pre-processor, and TONESHIFT also goes to the
     * media player pre-processor. Both pre-processors are cleared in setMicMuted, so this needs
     * setupPublisher to have run and setMicMuted not yet.
     */
    @Override
    public void setEffect(AudioEffectType type, AEParam param) {
        int fxid = AudioFxMapper.getFxId(type);
        audioPreProcess.onFxSelect(fxid, param);
        if (type == AudioEffectType.TONESHIFT) {
            mediaPlayerPreProcess.onFxSelect(fxid, param);
        }
    }

    /**
     * The boolean goes into the background SEI source, which is created and registered on first use. A
     * change sends SEI at once, and the SeiSender keeps resending it every second.
     */
    @Override
    public void setSpeakerOn(boolean mute) {
        // The source is created and registered once; later calls only update its value.
        if (null == streamSeiSender) {
            streamSeiSender = new BackgroundSeiSource();
            seiEncoder.registerSource(streamSeiSender);
        }
        if (streamSeiSender.setBackground(mute)) {
            sendSei();
        }
        if (null == seiSender) {
            seiSender = new SeiSender();
        }
    }

    /**
     * Creates and registers the LyricSeiSource once, so the null checks in the callers always
     * pass afterwards.
     */
    private void ensureLyricSource() {
        if (null == pkSeiSender) {
            pkSeiSender = new LyricSeiSource();
            seiEncoder.registerSource(pkSeiSender);
        }
        if (null == seiSender) {
            seiSender = new SeiSender();
        }
    }

    /**
     * Updates the lyric source through play and sends SEI at once when the source reports a
     * change; the timer resends it afterwards.
     */
    @Override
    public void setUserInfo(String userId, long song) {
        ensureLyricSource();
        if (pkSeiSender != null) {
            if (pkSeiSender.play(userId, song)) {
                sendSei();
            }
        }
    }

    /**
     * Same as setUserInfo, but updates the lyric source through pause.
     */
    @Override
    public void setSessionInfo(String audioCommon, long song) {
        ensureLyricSource();
        if (pkSeiSender != null) {
            if (pkSeiSender.pause(audioCommon, song)) {
                sendSei();
            }
        }
    }

    /**
     * Same as setUserInfo, but updates the lyric source through stop.
     */
    @Override
    public void setLiveInfo(String lyrMode, long progress) {
        ensureLyricSource();
        if (pkSeiSender != null) {
            if (pkSeiSender.stop(lyrMode, progress)) {
                sendSei();
            }
        }
    }

    /**
     * Empty; the teardown work is in setMicMuted.
     */
    @Override
    public void close() {

    }

    /**
     * Builds the PK layout from the state that setAudioFlags stored; see buildWindows.
     */
    public void startPkLayout() {
        buildWindows();
    }

    /**
     * Fills mixStreamConfig with two inputs, hostUid in mix slot 0 and peerUid in slot 1, placed
     * by the roster's pkMixLayout for the full video size, plus one URL output to
     * encodeConfig.label. Nothing is sent here; startPublishToCdn sends it.
     */
    private void buildPkMixStream(long hostUid, long peerUid) {
        Analytics.INSTANCE.logEvent("publish", "genPKMixStream_" + moduleName);
        AppLogger.log(logTag, "MixStream");
        mixStreamConfig.channels = 1;
        mixStreamConfig.outputBitrate = videoBitrate;
        mixStreamConfig.outputFps = encodeConfig.lowFps;
        mixStreamConfig.outputAudioBitrate = 48000;
        mixStreamConfig.outputBackgroundImage = "preset-id://allhappy.png";
        mixStreamConfig.outputHeight = videoHeight;
        mixStreamConfig.outputWidth = videoWidth;
        ArrayList<ZegoMixStreamInfo> streams = new ArrayList<>();
        ZegoMixStreamInfo streamInfo = new ZegoMixStreamInfo();
        streamInfo.streamID = "" + hostUid;
        ParticipantRoster.SlotLayout rect = windowManager.pkMixLayout(0, videoWidth, videoHeight);
        streamInfo.contentControl = 0;
        streamInfo.left = rect.left;
        streamInfo.top = rect.top;
        // The roster gives left, top, width and height, while the mixer takes edges: left 0 with
        // width 360 gives right 360.
        streamInfo.right = rect.left + rect.width;
        streamInfo.bottom = rect.top + rect.height;
        streams.add(streamInfo);
        streamInfo = new ZegoMixStreamInfo();
        streamInfo.streamID = "" + peerUid;
        rect = windowManager.pkMixLayout(1, videoWidth, videoHeight);
        streamInfo.contentControl = 0;
        streamInfo.left = rect.left;
        streamInfo.top = rect.top;
        streamInfo.right = rect.left + rect.width;
        streamInfo.bottom = rect.top + rect.height;
        streams.add(streamInfo);
        mixStreamConfig.inputStreamList = streams.toArray(new ZegoMixStreamInfo[0]);
        ZegoMixStreamOutput output = new ZegoMixStreamOutput();
        output.isUrl = true;
        output.target = encodeConfig.label;
        ZegoMixStreamOutput[] outputList = {output};
        mixStreamConfig.outputList = outputList;
    }


    /**
     * Moves the preview into its PK slot, builds the two-host mix, adds the peer to the roster at
     * slot -3 as a participant, and republishes to CDN, which then sends the mix. The peer's play
     * window is placed now if its first frame has already arrived, otherwise when that frame
     * comes.
     */
    private void buildWindows() {
        Analytics.INSTANCE.logEvent("publish", "buildWindows_" + moduleName, "uid=" + pkPeerUid);
        resetPkPreviewWindow();
        // pkSwapped gives the same order as not reversed, with this host first. Only pkReversed
        // without pkSwapped puts the peer in slot 0.
        if (pkSwapped) {
            buildPkMixStream(roomId, pkPeerUid);
        } else if (!pkReversed) {
            buildPkMixStream(roomId, pkPeerUid);
        } else {
            buildPkMixStream(pkPeerUid, roomId);
        }
        ParticipantRoster.SlotView info = new ParticipantRoster.SlotView("" + pkPeerUid, -3, true);
        windowManager.add(info);
        // startPublishToCdn overwrites this unless it returns early because a change is in flight.
        lastParticipantCount = 0;
        Analytics.INSTANCE.logEvent("publish", "buildPKWindows_startPublishToCDN" + moduleName);
        AppLogger.log(logTag, "buildPKWindows trigger startPublishToCDN");
        startPublishToCdn();
        // Whichever of this check and onRecvRemoteVideoFirstFrame runs second places the window:
        // this side checks remoteFirstFrameReceived, and the callback checks pkPlayWindowPending.
        if (remoteFirstFrameReceived) {
            resetPkPlayWindow(pkPeerUid);
            AppLogger.log(logTag, "buildWindows-1");
        } else {
            pkPlayWindowPending = true;
            AppLogger.log(logTag, "buildWindows-2");
        }
    }

    /**
     * Sizes and positions the peer's surface at its PK slot and tells the listener the host order.
     * The slot is always the opposite of the one resetPkPreviewWindow gives the preview. For
     * example, left-to-right and not reversed puts the preview at 0 and the peer at 1, and
     * right-to-left swaps both.
     */
    private void resetPkPlayWindow(long streamId) {
        AppLogger.log(logTag, "resetPKPlayWindow:" + streamId);
        Analytics.INSTANCE.logEvent("publish", "resetPKPlayWindow_" + moduleName, "uid=" + streamId);
        // Both flags are cleared, so a later first frame doesn't place the window again.
        remoteFirstFrameReceived = false;
        pkPlayWindowPending = false;
        // 设置播放视图
        int position;
        if (pkSwapped) {
            position = ResourceUtils.isRtl() ? 0 : 1;
        } else if (ResourceUtils.isRtl()) {
            position = pkReversed ? 1 : 0;
        } else {
            position = pkReversed ? 0 : 1;
        }
        ParticipantRoster.SlotLayout rect = windowManager.pkViewLayout(position);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width, rect.height);

        lp.topMargin = rect.top;
        lp.setMarginStart(rect.left);

        pkSurfaceView.setLayoutParams(lp);

        // The first argument is the creator except when pkReversed is set without pkSwapped, which
        // matches slot 0 in buildPkMixStream.
        if (pkSwapped) {
            eventListener.onPkLayoutChanged(UriExtKt.toLongOrZero(creatorUserId), pkPeerUid);
        } else if (pkReversed) {
            eventListener.onPkLayoutChanged(pkPeerUid, UriExtKt.toLongOrZero(creatorUserId));
        } else {
            eventListener.onPkLayoutChanged(UriExtKt.toLongOrZero(creatorUserId), pkPeerUid);
        }
    }

    /**
     * Moves the local preview into its PK slot. The fields of the existing params change at once,
     * but setLayoutParams is posted, so the view relayouts on the handler thread.
     */
    private void resetPkPreviewWindow() {
        Analytics.INSTANCE.logEvent("publish", "resetPKPreviewWindow_" + moduleName);
        AppLogger.log(logTag, "resetPKPreviewWindow:");
        int position = 0;
        if (pkSwapped) {
            position = ResourceUtils.isRtl() ? 1 : 0;
        } else {
            if (ResourceUtils.isRtl()) {
                position = !pkReversed ? 1 : 0;
            } else {
                position = pkReversed ? 1 : 0;
            }
        }
        ParticipantRoster.SlotLayout rect = windowManager.pkViewLayout(position);

        SurfaceView previewView = previewScheduler.getPreviewView();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewView.getLayoutParams();
        lp.width = rect.width;
        lp.height = rect.height;

        lp.topMargin = rect.top;
        lp.setMarginStart(rect.left);

        postTask(() -> applyLayoutParams(previewView, lp));
    }

    private static void applyLayoutParams(SurfaceView previewView, FrameLayout.LayoutParams lp) {
        if (null != previewView)
            previewView.setLayoutParams(lp);
    }

    @Override
    public void setRoomInfo(long roomId, String type) {
        // do nothing to seipublisher
    }

    @Override
    public void setFrontCamera(boolean on) {
        // do nothing to seipublisher
    }

    @Override
    public void sendAudio(byte[] data) {
        // do nothing to seipublisher
    }

    @Override
    public void pauseAudio() {
        // do nothing to seipublisher
    }

    @Override
    public void resumeAudio() {
        // do nothing to seipublisher
    }

    @Override
    public void sendVideo(byte[] data, int msgSize, int width, long duration, long pts) {
        // do nothing to seipublisher
    }

    @Override
    public void sendPcm(byte[] data, int height, long pts) {
        // do nothing to seipublisher
    }

    @Override
    public void startPreview() {
        // do nothing to seipublisher
    }

    @Override
    public void setTag(long newState, String t) {
        // do nothing to seipublisher
    }

    @Override
    public void sendSei(byte[] newState) {

    }

    @Override
    public void flush() {
        // do nothing to seipublisher
    }

    @Override
    public String getStreamId() {
        return "zego";
    }

    @Override
    public int getErrorCode() {
        return 6;
    }

    @Override
    public void reset() {
        // do nothing to seipublisher
    }

    @Override
    public String getServerUrl() {
        return null;
    }

    /**
     * A null callback is ignored, so the listener can be replaced but never cleared. The PK
     * methods call it without a null check, so they need a listener set.
     */
    @Override
    public void setCallback(LiveStreamCallback callback) {
        if (callback != null) {
            eventListener = callback;
        }
    }

    /**
     * Returns the SDK version string once setupPublisher has created liveRoom, and "unknown"
     * before that; the room number is not used.
     */
    @Override
    public String getRoomId() {
        if (liveRoom != null) {
            return ZegoLiveRoom.version();
        } else {
            return "unknown";
        }
    }

    @Override
    public boolean isConnected() {
        return loggedIn;
    }

    /**
     * Returns the low frame rate from encodeConfig.
     */
    @Override
    public int getBufferedFrames() {
        return encodeConfig.lowFps;
    }

    /**
     * Returns encodeConfig.getDepth(), the value videoBitrate is derived from (times 1000).
     */
    @Override
    public int getDroppedFrames() {
        return encodeConfig.getDepth();
    }

    /**
     * Returns the publish-side video figures that onPublishQualityUpdate writes.
     */
    @Override
    public StreamStats getPushStats() {
        return (videoQualityStats != null) ? videoQualityStats : new StreamStats("video");
    }

    /**
     * Returns the audio figures, which also come from publish quality reports, with drop rate and
     * data bitrate fixed at 0.
     */
    @Override
    public StreamStats getPullStats() {
        return (audioQualityStats != null) ? audioQualityStats : new StreamStats("audio");
    }

    /**
     * Applies a changed encode size. When encodeConfig's width or height differs from the cached
     * values, it caches the new size and bitrate, reapplies the AV config, rebuilds the mix layout
     * and republishes. With the same size it does nothing, even if the depth changed.
     */
    @Override
    public void stopPreview() {
        if (videoWidth != encodeConfig.getWidth() || videoHeight != encodeConfig.getHeight()) {
            videoWidth = encodeConfig.getWidth();
            videoHeight = encodeConfig.getHeight();
            videoBitrate = encodeConfig.getDepth() * 1000;
            applyAvConfig();
            updateMixStreamLayout();
            // Cleared so that, if startPublishToCdn returns early because a change is in flight,
            // the mix callback's cdnPublishing check fails and it starts another publish with the
            // new layout.
            cdnPublishing = false;
            startPublishToCdn();
        }
    }

    /**
     * Passes frame notices to the capture factory; eglContext is not used.
     */
    @Override
    public void setVideoFrame(int what, int width, int height, EGLContext eglContext) {
        if (videoCapture != null) {
            videoCapture.onFrameAvailable(what, width, height);
        }
    }

    /**
     * The effects player is stopped either way, so an empty guidePath silences earlier effects.
     * Always returns 0.
     */
    @Override
    public int startPublish(String filePath, String guidePath, boolean publishAudio, boolean publishVideo, int minFps, int firstFrameValue) {
        Analytics.INSTANCE.logEvent("publish", "startAudioMixing_" + moduleName);
        AppLogger.log(logTag, "startAudioMixing filePath:" + filePath + ",guidePath:" + guidePath);
        // The mixing player is stopped before start, so the new file replaces whatever was
        // playing.
        if (audioMixPlayer != null) {
            audioMixPlayer.stop();
            audioMixPlayer.start(filePath, false);
        }
        if (effectsPlayer != null) {
            effectsPlayer.stop();
        }
        if (guidePath != null && !guidePath.isEmpty() && effectsPlayer != null) {
            effectsPlayer.start(guidePath, false);
        }
        return 0;
    }

    /**
     * Stops the mixing and effects players but not the guide player, and returns 0.
     */
    @Override
    public int getFps() {
        Analytics.INSTANCE.logEvent("publish", "stopAudioMixing_" + moduleName);
        AppLogger.log(logTag, "stopAudioMixing");
        if (audioMixPlayer != null) {
            audioMixPlayer.stop();
        }
        if (effectsPlayer != null) {
            effectsPlayer.stop();
        }
        return 0;
    }

    /**
     * Pauses the mixing and effects players and returns 0.
     */
    @Override
    public int getVideoWidth() {
        Analytics.INSTANCE.logEvent("publish", "pauseAudioMixing_" + moduleName);
        AppLogger.log(logTag, "pauseAudioMixing");
        if (audioMixPlayer != null) {
            audioMixPlayer.pause();
        }
        if (effectsPlayer != null) {
            effectsPlayer.pause();
        }
        return 0;
    }

    /**
     * Resumes the mixing and effects players that getVideoWidth paused, and returns 0.
     */
    @Override
    public int getBitrate() {
        Analytics.INSTANCE.logEvent("publish", "resumeAudioMixing_" + moduleName);
        AppLogger.log(logTag, "resumeAudioMixing");
        if (audioMixPlayer != null) {
            audioMixPlayer.resume();
        }
        if (effectsPlayer != null) {
            effectsPlayer.resume();
        }
        return 0;
    }

    /**
     * Returns the mixing player's getCurrentDuration, or 0 when there is no player, as after
     * setMicMuted.
     */
    @Override
    public long getUptime() {
        if (audioMixPlayer != null) {
            return audioMixPlayer.getCurrentDuration();
        }
        return 0;
    }

    /**
     * Seeks the mixing player to position and returns 0.
     */
    @Override
    public int getIntOption(int position) {
        Analytics.INSTANCE.logEvent("publish", "setAudioMixingPosition_" + moduleName, "customeValueInt=" + position);
        AppLogger.log(logTag, "setAudioMixingPosition position:" + position);
        if (audioMixPlayer != null) {
            audioMixPlayer.seekTo(position);
        }
        return 0;
    }

    /**
     * Sets the mixing player's volume after mapping it through volumeToPercent, and returns 0.
     */
    @Override
    public int getFlag(int volume) {
        Analytics.INSTANCE.logEvent("publish", "adjustAudioMixingVolume_" + moduleName, "customeValueInt=" + volume);
        AppLogger.log(logTag, "adjustAudioMixingVolume volume:" + volume);
        if (audioMixPlayer != null) {
            int currentVolume = volumeToPercent(volume);
            audioMixPlayer.setVolume(currentVolume);
        }
        return 0;
    }

    // Converts the 0-100 volume to dB (clamped to -40..0) and maps it linearly per segment back to 0-100
    private static int volumeToPercent(int volume) {
        // A volume of 50 gives 20·log10(0.5) ≈ -6.02 dB. A volume of 0 gives negative infinity,
        // which is clamped to -40. A negative volume gives NaN, which fails every comparison,
        // falls through to the last branch and casts to 0.
        float dB = (float) Math.log10(volume / 100.0F) * 20.0F;
        if (dB > 0) {
            dB = 0;
        } else if (dB < -40) {
            dB = -40;
        }
        float ratio;
        // The segments meet at -15 dB (0.5) and -27 dB (0.2), so the curve has no jumps. -6.02 dB
        // gives 0.799 and then 79, -20 dB (volume 10) gives 0.375 and then 37, and -40 dB gives 0.
        if (dB > -15) {
            ratio = dB / 30.0F + 1.0F;
        } else if (dB > -27) {
            ratio = (dB + 35.0F) / 40.0F;
        } else {
            ratio = (dB + 40.0F) / 65.0F;
        }
        // The cast truncates toward zero, so 79.9 becomes 79.
        int out = (int) (ratio * 100.0F);
        return out;
    }

    /**
     * Sets the capture volume directly, without volumeToPercent, and returns 0.
     */
    @Override
    public int getStatus(int volume) {
        Analytics.INSTANCE.logEvent("publish", "adjustRecordingSignalVolume_" + moduleName, "customeValueInt=" + volume);
        AppLogger.log(logTag, "adjustRecordingSignalVolume volume:" + volume);
        if (liveRoom != null) {
            liveRoom.setCaptureVolume(volume);
        }
        return 0;
    }

    /**
     * Sets the effects player's volume through volumeToPercent and returns 0.
     */
    @Override
    public int getLevel(int volume) {
        Analytics.INSTANCE.logEvent("publish", "setEffectsVolume_" + moduleName, "customeValueInt=" + volume);
        AppLogger.log(logTag, "setEffectsVolume volume:" + volume);
        if (effectsPlayer != null) {
            int currentVolume = volumeToPercent(volume);
            effectsPlayer.setVolume(currentVolume);
        }
        return 0;
    }

    /**
     * Starts value on the guide player without stopping what it is playing, and returns 0.
     */
    @Override
    public int resolveKey(String value) {
        if (guidePlayer != null) {
            guidePlayer.start(value, false);
        }
        return 0;
    }

    /**
     * Returns early when there is no listener; the report is posted, so the listener is called on
     * the handler thread.
     */
    protected void updatePeerInfo(String peerInfo) {
        Analytics.INSTANCE.logEvent("publish", "updatePeerInfo_" + moduleName);
        AppLogger.log(logTag, "updatePeerInfo");
        if (eventListener == null) return;
        postTask(() -> sendPeerInfo(peerInfo));
    }

    /**
     * Calls onStreamInfoUpdating and then onInfo with peerInfoType and the raw peerInfo string. A
     * JSONException while building the object skips onInfo and ends the method without a trace.
     */
    private void sendPeerInfo(String peerInfo) {
        JSONObject creatorPeerInfo;
        try {
            eventListener.onStreamInfoUpdating();
            creatorPeerInfo = new JSONObject();
            creatorPeerInfo.put("roomId", "" + roomId);
            creatorPeerInfo.put("creatorPeerInfo", peerInfo);
            eventListener.onInfo(peerInfoType, "", peerInfo);
            Analytics.INSTANCE.logEvent("publish", "onLiveStreamInfoUpdate_" + moduleName, "info=" + peerInfo);
            AppLogger.log(logTag, "onLiveStreamInfoUpdate creatorPeerInfo:" + peerInfo);
        } catch (JSONException ex) {
            return;
        }
    }

    private void postTask(Runnable action) {
        mainHandler.post(action);
    }

    private void postTaskDelayed(Runnable action, long delay) {
        mainHandler.postDelayed(action, delay);
    }

    /**
     * Rebuilds the normal mix inputs in mixStreamConfig for the current roster: the creator first,
     * then each guest, with an empty background image and one URL output. Nothing is sent here;
     * startPublishToCdn sends it.
     */
    private void updateMixStreamLayout() {
        Analytics.INSTANCE.logEvent("publish", "MixStream_" + moduleName);
        AppLogger.log(logTag, "MixStream");
        mixStreamConfig.channels = 1;
        mixStreamConfig.outputBitrate = videoBitrate;
        mixStreamConfig.outputFps = encodeConfig.lowFps;
        mixStreamConfig.outputAudioBitrate = 48000;
        mixStreamConfig.outputBackgroundImage = "";
        mixStreamConfig.outputHeight = videoHeight;
        mixStreamConfig.outputWidth = videoWidth;
        ArrayList<ZegoMixStreamInfo> streams = new ArrayList<>();
        if (layoutMode != LayoutMode.SwitchToAnchorOnly) {
            // The creator is listed first and covers the whole canvas, from 0,0 to
            // videoWidth,videoHeight.
            if (windowManager.contains(creatorUserId)) {
                ZegoMixStreamInfo streamInfo = new ZegoMixStreamInfo();
                streamInfo.streamID = creatorUserId;
                streamInfo.contentControl = 0;
                streamInfo.left = 0;
                streamInfo.top = 0;
                streamInfo.right = videoWidth;
                streamInfo.bottom = videoHeight;
                streams.add(streamInfo);
            }
            // The loop also visits the creator, who is skipped below, and places each guest by its
            // slot index.
            for (String mStreamId : windowManager.allUids()) {
                ParticipantRoster.SlotView info = windowManager.findSlot(mStreamId);
                ZegoMixStreamInfo streamInfo = new ZegoMixStreamInfo();
                streamInfo.streamID = info.uid;
                if (info.uid.equals(creatorUserId)) {
                    continue;
                }
                // Audio-only guests get a 1x1 region at the origin, which keeps their stream in
                // the mix with almost no picture.
                if (!info.video) {
                    streamInfo.contentControl = 0;
                    streamInfo.left = 0;
                    streamInfo.top = 0;
                    streamInfo.right = 1;
                    streamInfo.bottom = 1;
                } else {
                    int slotIndex = info.slotIndex;
                    ParticipantRoster.SlotLayout rect = windowManager.mixLayout(slotIndex, videoWidth, videoHeight);
                    streamInfo.contentControl = 0;
                    streamInfo.left = rect.left;
                    streamInfo.top = rect.top;
                    streamInfo.right = rect.left + rect.width;
                    streamInfo.bottom = rect.top + rect.height;
                }
                streams.add(streamInfo);
            }
        }
        mixStreamConfig.inputStreamList = streams.toArray(new ZegoMixStreamInfo[0]);
        ZegoMixStreamOutput output = new ZegoMixStreamOutput();
        output.isUrl = true;
        output.target = encodeConfig.label;
        ZegoMixStreamOutput[] outputList = {output};
        mixStreamConfig.outputList = outputList;
    }

    /**
     * Adds encodeConfig.label as a direct publish target of the creator's stream;
     * PublishTargetCallback handles the result.
     */
    protected void startSingleAnchorPublish() {
        Analytics.INSTANCE.logEvent("publish", "startSingleAnchorPublish_" + moduleName);
        AppLogger.log(logTag, "startSingleAnchorPublish");
        liveRoom.addPublishTarget(encodeConfig.label, creatorUserId, publishTargetCallback);
    }

    /**
     * Sends the cached bitrate and size, with encodeConfig.lowFps, to the SDK; startPublishing and
     * stopPreview call it.
     */
    protected void applyAvConfig() {
        ZegoAvConfig avConfig = new ZegoAvConfig(2);
        avConfig.setVideoBitrate(videoBitrate);
        avConfig.setVideoEncodeResolution(videoWidth, videoHeight);
        avConfig.setVideoFPS(encodeConfig.lowFps);
        liveRoom.setAVConfig(avConfig);
    }

    /**
     * Builds the JSON that is sent to the roster's members after a mix update. It holds a pos
     * array of id, slotIndex and isVideo for every roster entry, including the creator at -1 and
     * any PK peer at -3, plus msgType and the current time in ms as a string. Every uid must be a
     * decimal number, since the NumberFormatException from Long.parseLong is not caught.
     */
    private String buildParticipantMessage() {
        JSONArray values = new JSONArray();
        JSONObject result = new JSONObject();
        try {
            for (String mStreamId : windowManager.allUids()) {
                ParticipantRoster.SlotView info = windowManager.findSlot(mStreamId);
                JSONObject item = new JSONObject();
                item.put("id", Long.parseLong(info.uid));
                item.put("slotIndex", info.slotIndex);
                item.put("isVideo", info.video);
                values.put(item);
            }
            result.put("pos", values);
            result.put("msgType", "updateParticipant");
            result.put("time", "" + System.currentTimeMillis());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        String message = result.toString();
        Analytics.INSTANCE.logEvent("publish", "GenCustomMsg_" + moduleName, "info=" + message);
        AppLogger.log(logTag, "GenCustomMsg msg:" + message);
        return message;
    }

    /**
     * Queues removal, on the handler, of every roster entry except the creator; null ids are
     * included.
     */
    private void removeRemoteStreams() {
        if (null == windowManager) return;
        ArrayList<String> ids = new ArrayList<>();
        for (String mStreamId : windowManager.allUids()) {
            if (mStreamId == null || !mStreamId.equals(creatorUserId)) {
                ids.add(mStreamId);
            }
        }
        for (String id : ids) {
            postTask(() -> removeStreamWindow(id));
        }
    }

    private void removeStreamWindow(String mStreamId) {
        removeSurfaceById(mStreamId);
    }

    /**
     * Same selection as removeRemoteStreams, but removes at once. LoginCallback needs this,
     * because queued removals would run after it re-adds the same stream ids and would remove the
     * new windows. The ids are copied first so the roster isn't changed while it is being walked.
     */
    private void removeRemoteStreamsNow() {
        if (null == windowManager) return;
        ArrayList<String> ids = new ArrayList<>();
        for (String mStreamId : windowManager.allUids()) {
            if (mStreamId == null || !mStreamId.equals(creatorUserId)) {
                ids.add(mStreamId);
            }
        }
        for (String id : ids) {
            removeStreamWindow(id);
        }
    }

    /**
     * Plays a guest in a free roster slot; a slotIndexOf result below 0 drops the stream. Video
     * streams get a SurfaceView sized to the slot and set as a media overlay above the preview,
     * and audio-only streams play with a null view. The slot is then stored, and the listener is
     * told with a layout mode from the count minus 1.
     */
    private void addRemoteStream(String streamId, boolean isVideo) {
        int slotId = windowManager.slotIndexOf("" + streamId);
        if (slotId < 0) return;
        ParticipantRoster.SlotLayout rect = windowManager.slotLayout(slotId);
        SurfaceView view = null;
        if (isVideo) {
            view = new SurfaceView(context);
            view.setZOrderMediaOverlay(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width, rect.height);
            // The right margin fills the rest of the row: totalWidth 1080, left 720 and width 360
            // give 0.
            int right = windowManager.totalWidth() - rect.left - rect.width;
            lp.setMargins(rect.left, rect.top, right, 0);
            view.setLayoutParams(lp);
            if (null != container) {
                container.addView(view);
            }
        }
        liveRoom.startPlayingStream(streamId, view);
        liveRoom.setViewMode(1, streamId);
        ParticipantRoster.SlotView info = new ParticipantRoster.SlotView(
                "" + streamId, slotId, isVideo, view);
        this.windowManager.add(info);
        if (null != eventListener) {
            AppLogger.log(logTag, "yuxin debug test onWindowAdded:" + info.slotIndex + "," + info.uid);
            eventListener.onWindowAdded(info.slotIndex, info.video, info.uid);
            // The count includes the creator, so the creator plus two guests passes 2 to
            // normalizeMode.
            eventListener.onLayoutModeChanged(VideoLayout.normalizeMode(windowManager.count() != 0 ? windowManager.count() - 1 : 0));
        }
    }

    public void onUserJoined(String streamId, int type, boolean isVideo) {
        Analytics.INSTANCE.logEvent("publish", "onUserJoined_" + moduleName, "uid=" + streamId, "identity=" + type);
        AppLogger.log(logTag, "onUserJoined:" + streamId + "identity" + type);
        addRemoteStream(streamId, isVideo);
    }

    /**
     * Handles room events from liveRoom. Kick-out and disconnect log in again at once, outside the
     * login retry count, and stream updates rebuild the guest windows and the mix unless a PK is
     * running.
     */
    class RoomCallback implements IZegoRoomCallback {
        @Override
        public void onKickOut(int errorCode, String roomID, String customReason) {
            Analytics.INSTANCE.logEvent("publish", "onKickOut_" + moduleName, "reason=" + errorCode, "roomID=" + roomID);
            AppLogger.log(logTag, "onKickOut reason:" + errorCode + ",roomID:" + roomID);
            liveRoom.loginRoom(creatorUserId, 1, loginCallback);
        }

        @Override
        public void onDisconnect(int errorCode, String roomID) {
            Analytics.INSTANCE.logEvent("publish", "onDisconnect_" + moduleName, "error=" + errorCode, "roomID=" + roomID);
            AppLogger.log(logTag, "onDisconnect errorCode:" + errorCode + ",roomID:" + roomID);
            liveRoom.loginRoom(creatorUserId, 1, loginCallback);
        }

        @Override
        public void onReconnect(int errorCode, String roomID) {
            Analytics.INSTANCE.logEvent("publish", "onReconnect_" + moduleName, "error=" + errorCode, "roomID=" + roomID);
            AppLogger.log(logTag, "onReconnect errorCode:" + errorCode + ",roomID:" + roomID);
        }

        @Override
        public void onTempBroken(int errorCode, String roomID) {
            Analytics.INSTANCE.logEvent("publish", "onTempBroken_" + moduleName, "error=" + errorCode, "roomID=" + roomID);
            AppLogger.log(logTag, "onTempBroken errorCode:" + errorCode + ",roomID:" + roomID);
        }

        /**
         * Type 2001 adds each listed stream and 2002 removes it, by user id; after the loop the
         * mix layout is rebuilt once and CDN publishing restarts. During a PK the whole update is
         * dropped.
         */
        @Override
        public void onStreamUpdated(int type, ZegoStreamInfo[] infoList, String roomID) {
            Analytics.INSTANCE.logEvent("publish", "onStreamUpdated_" + moduleName, "customeValueInt=" + type, "roomID=" + roomID);
            AppLogger.log(logTag, "onStreamUpdated type:" + type + ",roomID:" + roomID);
            if (pkStarted) return;
            for (ZegoStreamInfo zegoStreamInfo : infoList) {
                Analytics.INSTANCE.logEvent("publish", "onStreamUpdatedex_" + moduleName, "uid=" + zegoStreamInfo.userID, "info=" + zegoStreamInfo.extraInfo);
                AppLogger.log(logTag, "onStreamUpdated zegoStreamInfo.userID:" + zegoStreamInfo.userID + ",zegoStreamInfo.extraInfo:" + zegoStreamInfo.extraInfo);
                if (type == 2001) {
                    // A count of 1 means only the creator is present, so this is the first guest;
                    // a count of 2 on removal means the last guest is leaving.
                    if (windowManager.count() == 1) {
                        layoutMode = LayoutMode.SwitchToMixStream;
                    }
                    // "Video" matches the extra info this publisher sends in startPublishing; any
                    // other value gives an audio-only slot.
                    boolean isVideo = zegoStreamInfo.extraInfo.equals("Video");
                    onUserJoined(zegoStreamInfo.userID, 0, isVideo);
                } else if (type == 2002) {
                    if (windowManager.count() == 2) {
                        layoutMode = LayoutMode.SwitchToAnchorOnly;
                    }
                    onUserOffline(zegoStreamInfo.userID, 0);
                }
            }
            updateMixStreamLayout();
            Analytics.INSTANCE.logEvent("publish", "onStreamUpdated_startPublishToCDN" + moduleName);
            AppLogger.log(logTag, "onStreamUpdated trigger startPublishToCDN");
            startPublishToCdn();
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] infoList, String roomID) {
            AppLogger.log(logTag, "onStreamExtraInfoUpdated roomID:" + roomID);
        }

        @Override
        public void onRecvCustomCommand(String fromUserId, String fromUserName, String content, String roomID) {
            AppLogger.log(logTag, "onRecvCustomCommand userID:" + fromUserId + ",userName:" + fromUserName + ",content:" + content + ",roomID:" + roomID);

        }
    }

    /**
     * Removes a guest by stream id and ignores unknown ids. Otherwise playback stops, the surface
     * leaves the container, the slot is dropped, and the listener gets onWindowRemoved and a
     * layout mode from the new count minus 1. Unlike removeSurfaceById, it drops the slot even
     * without a container.
     */
    private void onUserOffline(String streamId, int reason) {
        Analytics.INSTANCE.logEvent("publish", "onUserOffline_" + moduleName, "uid=" + streamId, "reason=" + reason);
        AppLogger.log(logTag, "onUserOffline:" + streamId);
        if (null == windowManager)
            return;
        if (!windowManager.contains(streamId))
            return;
        ParticipantRoster.SlotView info = windowManager.findSlot(streamId);
        liveRoom.updatePlayView(streamId, null);
        liveRoom.stopPlayingStream(streamId);
        if (container != null && info != null && info.surfaceView != null) {
            container.removeView(info.surfaceView);
        }
        windowManager.remove(streamId);
        if (null != eventListener) {
            if (null != info) {
                eventListener.onWindowRemoved(info.slotIndex, info.uid);
                eventListener.onLayoutModeChanged(VideoLayout.normalizeMode(windowManager.count() != 0 ? windowManager.count() - 1 : 0));
            }
        }
    }

    class PublisherCallback implements IZegoLivePublisherCallback {
        @Override
        public void onPublishStateUpdate(int errorCode, String streamID, HashMap<String, Object> perfStats) {
            Analytics.INSTANCE.logEvent("publish", "onPublishStateUpdate_" + moduleName, "error=" + errorCode, "uid=" + streamID);
            AppLogger.log(logTag, "onPublishStateUpdate stateCode:" + errorCode + ",streamID:" + streamID);
            // A success resets the counter. Failures retry startPublishing after 1, 2, 3, 4 and 5
            // s, then stop until the next success.
            if (errorCode == 0) {
                publishRetryCount = 0;
            } else if (publishRetryCount++ < 5) {
                postTaskDelayed(() -> retryStartPublishing(), publishRetryCount * 1000);
            }
        }

        private void retryStartPublishing() {
            liveRoom.startPublishing(creatorUserId, creatorUserId, publishMode, "Video");
        }

        @Override
        public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {
            if (videoQualityStats != null) {
                // pktLostRate is divided by 255, so 51 gives 0.2.
                videoQualityStats.dropRate = quality.pktLostRate / 255.f;
                videoQualityStats.netBitrate = (int) quality.vkbps;
                videoQualityStats.fps = (int) quality.vnetFps;
                videoQualityStats.quality = quality.quality;
            }
            if (audioQualityStats != null) {
                audioQualityStats.dropRate = 0.f;
                audioQualityStats.netBitrate = (int) quality.akbps;
                audioQualityStats.dataBitrate = 0;
            }
        }

        @Override
        public void onJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomID) {

        }

        @Override
        public void onCaptureVideoFirstFrame() {

        }


        @Override
        public void onCaptureAudioFirstFrame() {

        }

        @Override
        public void onCaptureVideoSizeChangedTo(int width, int height) {

        }
    }

    /**
     * Carries the CDN steps on after the single-anchor target has been added or deleted.
     */
    class PublishTargetCallback implements IZegoUpdatePublishTargetCallback {
        @Override
        public void onUpdatePublishTargetState(int stateCode, String streamID) {
            Analytics.INSTANCE.logEvent("publish", "onUpdatePublishTargetState_" + moduleName, "error=" + stateCode, "uid=" + streamID, "customeValueInt=" + lastParticipantCount, "state=" + cdnStatus);
            AppLogger.log(logTag, "onUpdatePublishTargetState stateCode:" + stateCode + ",uID:" + streamID + ",mCurrentStatus:" + cdnStatus + ",mLastParticipantCountWhenPublishToCDN:" + lastParticipantCount);
            AppLogger.log(logTag, "onUpdatePublishTargetState i" + stateCode + ",s:" + streamID);
            // Busy is cleared first so the startPublishToCdn calls below can go ahead.
            cdnPublishBusy = false;
            if (stateCode == 0) {
                // Status 1 with guests means the target was just deleted to switch to mixing, so
                // status goes to 0 and the next call runs mixStreamEx. For example, when one guest
                // joins, the delete succeeds, status becomes 0, and startPublishToCdn then mixes.
                if (cdnStatus == 1 && lastParticipantCount > 0) {
                    cdnStatus = 0;
                    Analytics.INSTANCE.logEvent("publish", "onUpdatePublishTargetState_startPublishToCDN1_" + moduleName);
                    AppLogger.log(logTag, "onUpdatePublishTargetState trigger startPublishToCDN 1");
                    startPublishToCdn();
                } else if (getParticipantCount() != lastParticipantCount) {
                    cdnStatus = 1;
                    Analytics.INSTANCE.logEvent("publish", "onUpdatePublishTargetState_startPublishToCDN2_" + moduleName);
                    AppLogger.log(logTag, "onUpdatePublishTargetState trigger startPublishToCDN 2");
                    startPublishToCdn();
                } else {
                    // 单主播
                    cdnStatus = 1;
                }
            } else {
                // Any failure starts the same step again.
                Analytics.INSTANCE.logEvent("publish", "onUpdatePublishTargetState_startPublishToCDN3_" + moduleName);
                AppLogger.log(logTag, "onUpdatePublishTargetState trigger startPublishToCDN 3");
                startPublishToCdn();
            }
        }
    }

    class LoginCallback implements IZegoLoginCompletionCallback {
        @Override
        public void onLoginCompletion(int stateCode, ZegoStreamInfo[] streamList) {
            Analytics.INSTANCE.logEvent("publish", "onLoginCompletion_" + moduleName, "error=" + stateCode);
            AppLogger.log(logTag, "onLoginCompletion stateCode:" + stateCode);
            if (stateCode == 0) {
                loginRetryCount = 0;
                updatePeerInfo("");
                liveRoom.enableAECWhenHeadsetDetected(true);
                startPublishing();
                // During a PK the room's streams are left alone. Otherwise the guest windows are
                // rebuilt from streamList, which also restores them after a re-login.
                if (pkStarted) {
                    Analytics.INSTANCE.logEvent("publish", "onLoginCompletion_startPublishToCDN" + moduleName);
                    AppLogger.log(logTag, "onLoginCompletion trigger startPublishToCDN");
                } else {
                    // Remove all remote windows
                    removeRemoteStreamsNow();
                    // The mix layout is rebuilt after each add, so the last pass covers all
                    // streams; an empty list leaves the mix config as it was.
                    for (ZegoStreamInfo streamInfo : streamList) {
                        boolean isVideo = streamInfo.extraInfo.equals("Video");
                        addRemoteStream(streamInfo.streamID, isVideo);
                        updateMixStreamLayout();
                    }
                }
                // Runs in both branches, so a re-login during a PK republishes too.
                startPublishToCdn();
            } else if (loginRetryCount++ < 5) {
                postTaskDelayed(() -> retryLoginRoom(), loginRetryCount * 1000);
            }
        }

        private void retryLoginRoom() {
            liveRoom.loginRoom(creatorUserId, 1, loginCallback);
        }
    }

    /**
     * Applies the AV config before publishing. The creator id is both the stream id and the title,
     * and "Video" is the extra info that receivers check to tell video from audio-only.
     */
    protected void startPublishing() {
        applyAvConfig();
        publishMode = 2;
        liveRoom.startPublishing(creatorUserId, creatorUserId, publishMode, "Video");
    }

    /**
     * Deletes the single-anchor target with PublishTargetCallback, which carries on the switch to
     * mixing.
     */
    protected void removePublishTarget() {
        liveRoom.deletePublishTarget(encodeConfig.label, creatorUserId, publishTargetCallback);
    }

    class PlayerCallback implements IZegoLivePlayerCallback2 {
        @Override
        public void onPlayStateUpdate(int errorCode, String streamID) {
            // One counter covers all streams, so failures of different streams share the five
            // retries. After those, only a PK reports onPlayFailed, naming the peer.
            if (errorCode == 0) {
                playRetryCount = 0;
            } else if (playRetryCount++ < 5) {
                postTaskDelayed(() -> retryStartPlaying(streamID), playRetryCount * 1000);
            } else {
                if (pkStarted) {
                    eventListener.onPlayFailed(errorCode, pkPeerUid, "onAnchorEnter");
                }
            }
        }

        /**
         * Retries only streams whose slot has a surface view; other streams are not replayed.
         */
        private void retryStartPlaying(String streamID) {
            ParticipantRoster.SlotView info = windowManager.findSlot(streamID);
            if (null != info && null != info.surfaceView) {
                liveRoom.startPlayingStream(streamID, info.surfaceView);
            }
        }

        @Override
        public void onInviteJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomID) {

        }

        @Override
        public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomID) {

        }

        @Override
        public void onVideoSizeChangedTo(String streamID, int width, int height) {

        }

        @Override
        public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {

        }

        @Override
        public void onRemoteMicStatusUpdate(String streamID, int status, int errorCode) {

        }

        @Override
        public void onRemoteCameraStatusUpdate(String streamID, int status, int errorCode) {

        }

        /**
         * Reported only for audio-only slots; video slots report on their first video frame
         * instead.
         */
        @Override
        public void onRecvRemoteAudioFirstFrame(String streamID) {
            Analytics.INSTANCE.logEvent("publish", "onRecvRemoteAudioFirstFrame_" + moduleName, "uid=" + streamID);
            AppLogger.log(logTag, "onRecvRemoteAudioFirstFrame streamID:" + streamID);
            if (null != windowManager && null != eventListener) {
                ParticipantRoster.SlotView info = windowManager.findSlot(streamID);
                if (null != info && !info.video) {
                    eventListener.onFirstFrame(System.currentTimeMillis(), info.uid, info.video, info.slotIndex);
                }
            }
        }

        @Override
        public void onRecvRemoteVideoFirstFrame(String streamID) {
            Analytics.INSTANCE.logEvent("publish", "onRecvRemoteVideoFirstFrame_" + moduleName, "uid=" + streamID);
            AppLogger.log(logTag, "onRecvRemoteVideoFirstFrame streamID:" + streamID);
            if (null != windowManager && null != eventListener) {
                ParticipantRoster.SlotView info = windowManager.findSlot(streamID);
                if (null != info) {
                    eventListener.onFirstFrame(System.currentTimeMillis(), info.uid, info.video, info.slotIndex);
                }
            }
            // Short-circuit evaluation means Long.parseLong runs only during a PK with a pending
            // window. Every other case, including a frame from another stream, sets
            // remoteFirstFrameReceived.
            if (pkStarted && pkPlayWindowPending && pkPeerUid == Long.parseLong(streamID)) {
                AppLogger.log(logTag, "onRecvRemoteVideoFirstFrame resetPKPlayWindow");
                resetPkPlayWindow(pkPeerUid);
            } else {
                AppLogger.log(logTag, "onRecvRemoteVideoFirstFrame mRemoteReceive set");
                remoteFirstFrameReceived = true;
            }
        }

        @Override
        public void onRenderRemoteVideoFirstFrame(String streamID) {

        }
    }

    class IMCallback implements IZegoIMCallback {
        @Override
        public void onUpdateOnlineCount(String roomID, int onlineCount) {

        }

        @Override
        public void onUserUpdate(ZegoUserState[] userStates, int updateType) {
            for (ZegoUserState state : userStates) {
                Analytics.INSTANCE.logEvent("publish", "onUserUpdate_" + moduleName, "uid=" + state.userID, "state=" + state.updateFlag);
                AppLogger.log(logTag, "onUserUpdate:" + state.userID + "state:" + state.updateFlag);
                // During a PK, a user whose ID equals the PK peer uid and whose updateFlag is 2
                // ends the PK through setBitrate.
                if (pkPeerUid != 0 && state.userID.equals("" + pkPeerUid)) {
                    if (state.updateFlag == 2) {
                        setBitrate(pkPeerUid);
                    }
                }
            }
        }

        @Override
        public void onRecvBigRoomMessage(String roomID, ZegoBigRoomMessage[] messages) {

        }

        @Override
        public void onRecvRoomMessage(String roomID, ZegoRoomMessage[] messages) {

        }
    }

    /**
     * Every handler here is empty; the multi-room login made during a PK only logs its result.
     */
    class MultiRoomCallback implements IZegoMultiRoomCallback {
        @Override
        public void onKickOutMultiRoom(int reason, String roomId, String customReason) {

        }

        @Override
        public void onMultiRoomStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomId) {

        }

        @Override
        public void onMultiRoomStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomId) {

        }

        @Override
        public void onMultiRoomUserUpdate(ZegoUserState[] userlist, int roomListType) {

        }

        @Override
        public void onMultiRoomUpdateOnlineCount(String roomId, int totalCount) {

        }

        @Override
        public void onRecvMultiRoomMessage(String roomId, ZegoRoomMessage[] messages) {

        }

        @Override
        public void onRecvMultiRoomBigRoomMessage(String roomId, ZegoBigRoomMessage[] messages) {

        }

        @Override
        public void onRecvMultiRoomCustomCommand(String roomId, String from, String command, String seq) {

        }

        @Override
        public void onUpdateMultiRoomReliableMessageInfo(String roomId, ZegoReliableMessageInfo[] messageInfos) {

        }

        @Override
        public void onRecvMultiRoomReliableMessage(String roomId, ZegoReliableMessage message) {

        }

        @Override
        public void onMultiRoomDisconnect(int errorCode, String roomId) {

        }

        @Override
        public void onMultiRoomReconnect(int errorCode, String roomId) {

        }

        @Override
        public void onMultiRoomTempBroken(int errorCode, String roomId) {

        }
    }

    class LoginMultiRoomCallback implements IZegoLoginMultiRoomCallback {
        @Override
        public void onLoginMultiRoom(int stateCode, ZegoStreamInfo[] streamList) {
            AppLogger.log(logTag, "onLoginMultiRoom stateCode:" + stateCode);
        }
    }

    class InitSdkCallback implements IZegoInitSDKCompletionCallback {
        @Override
        public void onInitSDK(int errorCode) {
            // Runs whatever the errorCode is. It sets up the SEI side info, logs in, and creates
            // the roster with the creator at slot -1, the entry that getParticipantCount
            // subtracts.
            Analytics.INSTANCE.logEvent("publish", "onInitSDK_" + moduleName, "error=" + errorCode);
            AppLogger.log(logTag, "onInitSDK errorCode:" + errorCode);
            mediaSideInfo = new ZegoMediaSideInfo();
            mediaSideInfo.setMediaSideFlags(true, false, 2, 1, 0);
            liveRoom.loginRoom(creatorUserId, 1, loginCallback);
            windowManager = new ParticipantRoster(context, creatorUserId);
            ParticipantRoster.SlotView info = new ParticipantRoster.SlotView(creatorUserId, -1, true);
            windowManager.add(info);
        }
    }

    class AVEngineCallback implements IZegoAVEngineCallback {

        @Override
        public void onAVEngineStart() {

        }

        @Override
        public void onAVEngineStop() {
            Analytics.INSTANCE.logEvent("publish", "onAVEngineStop_" + moduleName);
            AppLogger.log(logTag, "onAVEngineStop");
            // The SDK is uninitialised on every engine stop. The listener is told only when
            // liveEnded is false, after the callback thread sleeps for 1 s.
            liveRoom.unInitSDK();
            if (!liveEnded) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                if (eventListener != null) {
                    eventListener.onEngineStopped();
                }
            }

        }
    }

    /**
     * Only player 0, the mixing player, reaches the listener: a stop reports 4 and an end reports
     * 5.
     */
    class MediaPlayerCallback implements IZegoMediaPlayerWithIndexCallback {
        @Override
        public void onPlayStop(int index) {
            Analytics.INSTANCE.logEvent("publish", "onPlayStop_" + moduleName, "customeValueInt=" + index);
            AppLogger.log(logTag, "onPlayStop index:" + index);
            if (index == 0 && eventListener != null) {
                eventListener.onAudioMixingStateChanged(4);
            }
        }

        @Override
        public void onPlayEnd(int index) {
            Analytics.INSTANCE.logEvent("publish", "onPlayEnd_" + moduleName, "customeValueInt=" + index);
            AppLogger.log(logTag, "onPlayEnd index:" + index);
            if (index == 0 && eventListener != null) {
                eventListener.onAudioMixingStateChanged(5);
            }
        }

        @Override
        public void onPlayStart(int index) {

        }

        @Override
        public void onPlayPause(int index) {

        }

        @Override
        public void onPlayResume(int index) {

        }

        @Override
        public void onPlayError(int errorCode, int playerIndex) {

        }

        @Override
        public void onBufferBegin(int playerIndex) {

        }

        @Override
        public void onBufferEnd(int playerIndex) {

        }

        @Override
        public void onVideoBegin(int playerIndex) {

        }

        @Override
        public void onAudioBegin(int playerIndex) {

        }

        @Override
        public void onSnapshot(Bitmap image, int playerIndex) {

        }

        @Override
        public void onLoadComplete(int playerIndex) {

        }

        @Override
        public void onProcessInterval(long timestamp, int playerIndex) {

        }

        @Override
        public void onSeekComplete(int code, long millisecond, int playerIndex) {

        }
    }

    class CustomCommandCallback implements IZegoCustomCommandCallback {
        @Override
        public void onSendCustomCommand(int stateCode, String fromUserId) {
            // Done only when the send succeeded and no newer content was built in the meantime.
            // Otherwise the newest content is sent again at once and commandPending stays true.
            if (stateCode == 0 && lastCommandContent.equals(commandContent)) {
                commandPending = false;
            } else {
                commandPending = true;
                lastCommandContent = commandContent;
                liveRoom.sendCustomCommand(commandUsers.toArray(new ZegoUser[0]), commandContent, commandCallback);
            }
        }
    }

    class MixStreamExCallback implements IZegoMixStreamExCallback {
        @Override
        public void onMixStreamExConfigUpdate(int errorCode, String mixStreamID, ZegoMixStreamResultEx streamResultEx) {
            Analytics.INSTANCE.logEvent("publish", "onMixStreamExConfigUpdate_" + moduleName, "error=" + errorCode, "uid=" + mixStreamID, "customeValueInt=" + lastParticipantCount, "state=" + cdnStatus);
            AppLogger.log(logTag, "onMixStreamExConfigUpdate stateCode:" + errorCode + ",mixStreamID:" + mixStreamID + ",mCurrentStatus:" + cdnStatus + ",mLastParticipantCountWhenPublishToCDN:" + lastParticipantCount);
            cdnPublishBusy = false;
            if (errorCode == 0) {
                // Status 2 with no guests means the mix was just emptied, so status goes to 0 and
                // the next call adds the single-anchor target. For example, when the last guest
                // leaves, the empty mix succeeds, status becomes 0, startPublishToCdn adds the
                // target, and that target's callback sets status 1.
                if (cdnStatus == 2 && lastParticipantCount == 0) {
                    cdnStatus = 0;
                    Analytics.INSTANCE.logEvent("publish", "onMixStreamExConfigUpdate_startPublishToCDN1_" + moduleName);
                    AppLogger.log(logTag, "onMixStreamExConfigUpdate trigger startPublishToCDN 1");
                    startPublishToCdn();
                } else if (getParticipantCount() == lastParticipantCount && cdnPublishing) {
                    cdnStatus = 2;
                    commandContent = buildParticipantMessage();
                    commandUsers.clear();
                    for (String mStreamId : windowManager.allUids()) {
                        ZegoUser user = new ZegoUser();
                        user.userID = mStreamId;
                        user.userName = mStreamId;
                        commandUsers.add(user);
                    }
                    if (!commandPending) {
                        commandPending = true;
                        lastCommandContent = commandContent;
                        liveRoom.sendCustomCommand(commandUsers.toArray(new ZegoUser[0]), commandContent, commandCallback);
                    }
                } else {
                    // The guest count changed, or stopPreview cleared cdnPublishing, so publish
                    // again with the current layout.
                    cdnStatus = 2;
                    Analytics.INSTANCE.logEvent("publish", "onMixStreamExConfigUpdate_startPublishToCDN2_" + moduleName);
                    AppLogger.log(logTag, "onMixStreamExConfigUpdate trigger startPublishToCDN 2");
                    startPublishToCdn();
                }
            } else {
                // A failed mix update starts the same step again.
                Analytics.INSTANCE.logEvent("publish", "onMixStreamExConfigUpdate_startPublishToCDN3_" + moduleName);
                AppLogger.log(logTag, "onMixStreamExConfigUpdate trigger startPublishToCDN 3");
                startPublishToCdn();
            }
        }
    }

    /**
     * Takes one step toward the CDN output that fits the participant count. With guests, it
     * deletes the single-anchor target if status is 1, and otherwise sends mixStreamConfig.
     * Without guests, it empties the mix if status is 2, and otherwise adds the single-anchor
     * target. The callbacks of those calls update cdnStatus and call this again until the output
     * matches.
     */
    private void startPublishToCdn() {
        // A change is already in flight. Its callback compares the counts and calls again when
        // they differ, so a guest change made meanwhile is still applied.
        if (cdnPublishBusy) {
            return;
        }
        int participantCount = getParticipantCount();
        cdnPublishBusy = true;
        cdnPublishing = true;
        lastParticipantCount = participantCount;
        Analytics.INSTANCE.logEvent("publish", "startPublishToCDN_" + moduleName, "customeValueInt=" + participantCount, "state=" + cdnStatus);
        AppLogger.log(logTag, "startPublishToCDN participantCount" + participantCount + ",mCurrentStatus:" + cdnStatus);
        if (participantCount > 0) {
            if (cdnStatus == 1) {
                removePublishTarget();
            } else {
                // 仅仅是混流配置刷新
                if ((mixStreamConfig.inputStreamList.length > 0)) {
                    streamMixer.mixStreamEx(mixStreamConfig, "" + mixTaskId);
                }
                for (int i = 0; i < mixStreamConfig.inputStreamList.length; ++i) {
                    int top = mixStreamConfig.inputStreamList[i].top;
                    int bottom = mixStreamConfig.inputStreamList[i].bottom;
                    int left = mixStreamConfig.inputStreamList[i].left;
                    int right = mixStreamConfig.inputStreamList[i].right;
                    Analytics.INSTANCE.logEvent("publish", "startPublishToCDN_mixStreamEx_" + moduleName, "uid=" + mixStreamConfig.inputStreamList[i].streamID, "top=" + top, "bottom=" + bottom, "left=" + left, "right=" + right);
                    AppLogger.log(logTag, "startPublishToCDN mixStreamEx uid:" + mixStreamConfig.inputStreamList[i].streamID + ",top=" + top + ",bottom=" + bottom + ",left=" + left + ",right=" + right);
                }
            }
        } else {
            if (cdnStatus == 2) {
                mixStreamConfig.inputStreamList = null;
                // set inputStreamList to null means remove all input stream
                streamMixer.mixStreamEx(mixStreamConfig, "" + mixTaskId);
            } else {
                startSingleAnchorPublish();
            }
        }
    }

    /**
     * Roster count minus the creator: the creator plus two guests gives 2, and before onInitSDK it
     * is 0.
     */
    private int getParticipantCount() {
        return windowManager != null ? windowManager.count() - 1 : 0;
    }

    /**
     * Returns false only when no source has anything to send, which ends the SeiSender loop.
     * Before onInitSDK sets mediaSideInfo it still returns true but sends nothing, so the timer
     * keeps running.
     */
    private boolean sendSei() {
        String newValue = seiEncoder.buildJson();
        if (newValue.isEmpty()) {
            return false;
        }
        if (mediaSideInfo != null) {
            // The SEI payload is the SM UUID prefix followed by the JSON bytes in the default
            // charset.
            byte[] outData = SeiFilter.prependPrefix(SeiFilter.SeiUuidType.SM, newValue.getBytes());
            // The direct buffer is filled and flipped so its limit equals the payload length. The
            // cast makes flip resolve to Buffer.flip(), which exists on every runtime, instead of
            // the ByteBuffer override added in Java 9.
            ByteBuffer sideData = ByteBuffer.allocateDirect(outData.length);
            ((Buffer) sideData.put(outData)).flip();
            mediaSideInfo.sendMediaSideInfo(sideData, sideData.limit(), false, 0);
        }
        return true;
    }

    /**
     * Each run sends SEI and reschedules itself 1 s later for as long as sendSei returns true. The
     * constructor schedules the first run, so creating one starts the loop.
     */
    private class SeiSender implements Runnable {
        public SeiSender() {
            postTaskDelayed(this, 1000);
        }

        @Override
        public void run() {
            if (sendSei()) {
                postTaskDelayed(this, 1000);
            } else {
                AppLogger.log(logTag, "stop sending sei");
                seiSender = null;
            }
        }
    }
}
