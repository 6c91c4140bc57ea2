/*
 * Stand-in for the zorro RTC engine (media.ushow.zorro, a native voice and video engine that can't
 * be had here). It keeps what the app sets (profile, audio mode and source, media direction, mute
 * of the local stream and of remote speakers, volume indication) and the state of a local log-in
 * and call, and answers the observer as the engine would for this one user: log-in, call set-up,
 * call close-down and log-out succeed, and the user is the call's only broadcaster while it sends.
 * No audio or video is captured, sent, received or rendered; pushed frames are dropped.
 */
package media.ushow.zorro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ZorroRtcEngine {

    public enum State { SUCCESS, FAILURE }

    public enum ErrorCode {
        ERROR_LOGIN_TIMEOUT, ERROR_SETUP_CALL_TIMEOUT, ERROR_KICKED_BY_REMOTE, ERROR_MEDIA_CONNECTION_FAILURE,
        ERROR_SIGNAL_CONNECTION_FAILURE, ERROR_SERVICE_UPDATE, ERROR_PUSH_TIMEOUT, ERROR_NO_SEND_VIDEO_DATA_TIMEOUT,
        ERROR_NO_SEND_AUDIO_DATA_TIMEOUT
    }

    public enum MediaType { MEDIA_AUDIO, MEDIA_AUDIOVIDEO }

    public enum MediaDirection { MEDIA_SENDRECV, MEDIA_RECVONLY }

    public enum Profile { PROFILE_LIVE, PROFILE_VOICE_CHAT_ROOM }

    public enum AudioMode { AUDIO_MODE_MEDIA, AUDIO_MODE_COMMUNICATION }

    public enum AudioCodec { AUDIO_CODEC_OPUS, AUDIO_CODEC_LC_AAC }

    public enum VideoFrameType { I_FRAME, P_FRAME }

    /** The settings of a call. */
    public static final class MediaConfig {
        public final MediaType mediaType;
        public final MediaDirection mediaDirection;
        public final int width;
        public final int height;
        public final int videoBitrate;
        public final int audioBitrate;
        public final boolean hardwareEncoder;
        public final boolean echoCancellation;
        public final AudioCodec audioCodec;
        public final boolean stereo;
        public final String extra;
        public final Object attachment;

        public MediaConfig(MediaType mediaType, MediaDirection mediaDirection, int width, int height, int videoBitrate,
                           int audioBitrate, boolean hardwareEncoder, boolean echoCancellation, AudioCodec audioCodec,
                           boolean stereo, String extra, Object attachment) {
            this.mediaType = mediaType;
            this.mediaDirection = mediaDirection;
            this.width = width;
            this.height = height;
            this.videoBitrate = videoBitrate;
            this.audioBitrate = audioBitrate;
            this.hardwareEncoder = hardwareEncoder;
            this.echoCancellation = echoCancellation;
            this.audioCodec = audioCodec;
            this.stereo = stereo;
            this.extra = extra;
            this.attachment = attachment;
        }
    }

    public static final class AudioVolumeInfo {
        public String uid;
        public int level;
    }

    public static final class LocalAudioStats {
        public int sentBitrateKbps;
        public int lostPercent;
        public int delayMs;
    }

    public static final class RemoteAudioTransportStats {
        public String uid;
        public int receivedBitrateKbps;
        public int lostPercent;
        public int delayMs;
    }

    public static final class RtcStats {
        public LocalAudioStats localAudioStats;
        public RemoteAudioTransportStats[] remoteAudioTransportStats;
    }

    /** What the engine reports; every report has a do-nothing default. */
    public interface Observer {
        default void onLogInState(State state) {}
        default void onLogOutState(State state) {}
        default void onCallSetUp(State state) {}
        default void onCallClosedDown() {}
        default void onError(ErrorCode error, String message) {}
        default void onRoomDestroy(String roomId) {}
        default void onMediaStreamAdded(String uid, MediaType mediaType) {}
        default void onMediaStreamRemoved(String uid) {}
        default void onFirstAudioFrameDecoded(String uid) {}
        default void onFirstVideoFrameDecoded(String uid) {}
        default void onFirstMediaFrameSent() {}
        default void onAudioVolumeIndication(AudioVolumeInfo[] infos) {}
        default void OnRtcStats(RtcStats stats) {}
        default void onVideoEncodingRateSet(int bitrate, int maxRate) {}
        default void onVideoLayoutReceived(String layout) {}
        default void onVideoKeyFrameRequest() {}
    }

    private static ZorroRtcEngine instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Observer observer;
    private Profile profile;
    private AudioMode audioMode = AudioMode.AUDIO_MODE_MEDIA;
    private MediaDirection mediaDirection = MediaDirection.MEDIA_RECVONLY;
    private boolean localAudioMuted;
    private final Set<String> mutedSpeakers = new HashSet<>();
    private int volumeIndicationInterval;
    private String roomId;
    private String userId;
    private boolean inCall;

    public static synchronized ZorroRtcEngine getInstance() {
        if (instance == null) {
            instance = new ZorroRtcEngine();
        }
        return instance;
    }

    public void init(Context context, Observer observer) {
        this.observer = observer;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setAudioMode(AudioMode audioMode) {
        this.audioMode = audioMode;
    }

    public void setAudioSource(boolean external, int sampleRate, int channels) {
    }

    public void enableAudioVolumeIndication(int intervalMs) {
        volumeIndicationInterval = intervalMs;
    }

    /** Logs this user into the room; onLogInState(SUCCESS) follows. 0: the log-in was started. */
    public int logIn(String scene, String roomId, String userId, String appId, String token, boolean reconnect, int timeoutMs) {
        this.roomId = roomId;
        this.userId = userId;
        report(o -> o.onLogInState(State.SUCCESS));
        return 0;
    }

    /** Sets up the call of the logged-in user; onCallSetUp follows (FAILURE when not logged in). */
    public int setUpCall(MediaConfig config, long sessionId, int timeoutMs) {
        mediaDirection = config.mediaDirection;
        inCall = roomId != null;
        State state = inCall ? State.SUCCESS : State.FAILURE;
        report(o -> o.onCallSetUp(state));
        return 0;
    }

    public void setMediaDirection(MediaDirection direction) {
        mediaDirection = direction;
    }

    public void closeDownCall(boolean force) {
        if (inCall) {
            inCall = false;
            report(Observer::onCallClosedDown);
        }
    }

    public void logOut(boolean force) {
        if (roomId != null) {
            roomId = null;
            report(o -> o.onLogOutState(State.SUCCESS));
        }
    }

    public void muteLocalAudioStream(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteRemoteSpeaker(String uid, boolean mute) {
        if (mute) {
            mutedSpeakers.add(uid);
        } else {
            mutedSpeakers.remove(uid);
        }
    }

    /** There are no other users here, so nobody is kicked out. */
    public void kickOut(String uid) {
    }

    /** The users that send audio in the call: this user, while it sends. */
    public List<String> getBroadcasters() {
        List<String> broadcasters = new ArrayList<>();
        if (inCall && mediaDirection == MediaDirection.MEDIA_SENDRECV && userId != null) {
            broadcasters.add(userId);
        }
        return broadcasters;
    }

    public void pushVideoFrame(byte[] data, int length, VideoFrameType type, long pts) {
    }

    public SurfaceView CreateVideoRenderer(Context context, String uid) {
        return new SurfaceView(context);
    }

    public void SetVideoRenderer(String uid, SurfaceView view) {
    }

    private interface Report {
        void to(Observer observer);
    }

    private void report(Report report) {
        handler.post(() -> {
            if (observer != null) {
                report.to(observer);
            }
        });
    }
}
