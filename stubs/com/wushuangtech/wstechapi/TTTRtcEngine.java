package com.wushuangtech.wstechapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.wushuangtech.bean.RtcStats;
import com.wushuangtech.wstechapi.model.PublisherConfiguration;
import com.wushuangtech.wstechapi.model.VideoCanvas;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the wushuangtech (TTT) RTC engine (a native engine that no registry serves). It keeps
 * what the app sets (channel profile, client role, audio mode, codec, mute of the local and remote
 * audio, video on or off) and this user's channel, and tells the event handler as the engine would
 * for this one user: joining and leaving the channel succeed, a role change is reported, and the
 * user is the only speaker while it is a broadcaster (role 1) with audio unmuted. Nothing is
 * captured, sent, received or shown.
 */
public class TTTRtcEngine {
    private static TTTRtcEngine instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TTTRtcEngineEventHandler eventHandler;
    private int clientRole = 2;
    private boolean localAudioMuted;
    private final Set<Long> mutedRemotes = new HashSet<>();
    private String channel;
    private long uid;

    public static synchronized TTTRtcEngine create(Context context, String appId, TTTRtcEngineEventHandler handler, int profile) {
        if (instance == null) {
            instance = new TTTRtcEngine();
        }
        instance.eventHandler = handler;
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void setTTTRtcEngineEventHandler(TTTRtcEngineEventHandler handler) {
        eventHandler = handler;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void setChannelProfile(int profile) {
    }

    public void setPreferAudioCodec(int codec, int bitrate) {
    }

    public void enableAudio() {
    }

    public void enableVideo() {
    }

    public void disableVideo() {
    }

    public void enableAudioVolumeIndication(int intervalMs, int smooth) {
    }

    public void setAudioModeType(int type) {
    }

    public void configPublisher(PublisherConfiguration config) {
    }

    public void setVideoProfile(int width, int height, int fps, int bitrateKbps) {
    }

    public void muteLocalVideoStream(boolean mute) {
    }

    /** The role (1 broadcaster, 2 audience); a change in the channel is reported to the handler. */
    public int setClientRole(int role, String permissionKey) {
        boolean changed = role != clientRole;
        clientRole = role;
        if (changed && channel != null) {
            long me = uid;
            report(h -> h.onUserRoleChanged(me, role));
        }
        return 0;
    }

    public void muteLocalAudioStream(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteRemoteAudioStream(long remoteUid, boolean mute) {
        if (mute) {
            mutedRemotes.add(remoteUid);
        } else {
            mutedRemotes.remove(remoteUid);
        }
    }

    /** Joins the channel as the user; onJoinChannelSuccess follows. 0: the join was started. */
    public int joinChannel(String token, String channelName, long uid) {
        this.channel = channelName;
        this.uid = uid;
        report(h -> h.onJoinChannelSuccess(channelName, uid));
        return 0;
    }

    public boolean joinChannel(String token, String channelName, String uid) {
        long id;
        try {
            id = Long.parseLong(uid);
        } catch (NumberFormatException e) {
            id = 0;
        }
        return joinChannel(token, channelName, id) == 0;
    }

    public void leaveChannel() {
        if (channel != null) {
            channel = null;
            report(h -> h.onLeaveChannel(new RtcStats()));
        }
    }

    /** This user, while it broadcasts in a channel with its audio on. */
    public Long[] getAudioSpeakers() {
        return channel != null && clientRole == 1 && !localAudioMuted ? new Long[]{uid} : new Long[0];
    }

    /** Only other users of the channel could be kicked, and there are none here. */
    public boolean kickChannelUser(long uid) {
        return false;
    }

    public int renewToken(String token) {
        return channel != null ? 0 : -1;
    }

    public SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
    }

    public void pushH264Datas(byte[] data, int keyFrame, int width, int height) {
    }

    private interface Report {
        void to(TTTRtcEngineEventHandler handler);
    }

    private void report(Report report) {
        handler.post(() -> {
            if (eventHandler != null) {
                report.to(eventHandler);
            }
        });
    }
}
