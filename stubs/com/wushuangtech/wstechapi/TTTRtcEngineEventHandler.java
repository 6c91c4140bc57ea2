/*
 * Of these events, the engine stub here calls only onJoinChannelSuccess, onLeaveChannel and
 * onUserRoleChanged, each posted on the main thread; the rest never fire.
 */
package com.wushuangtech.wstechapi;

import com.wushuangtech.bean.ConfVideoFrame;
import com.wushuangtech.bean.LocalAudioStats;
import com.wushuangtech.bean.LocalVideoStats;
import com.wushuangtech.bean.RemoteAudioStats;
import com.wushuangtech.bean.RemoteVideoStats;
import com.wushuangtech.bean.RtcStats;

/** Stand-in for the TTT RTC SDK's event handler: every event does nothing unless overridden. */
public abstract class TTTRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, long uid) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onUserJoined(long uid, int identity, boolean video) {}
    public void onUserOffline(long uid, int reason) {}
    /**
     * Fires only when setClientRole changes the role inside a channel.
     */
    public void onUserRoleChanged(long uid, int userRole) {}
    public void onRequestChannelKey() {}
    public void onError(int error) {}
    public void onConnectionLost() {}
    public void reconnectServerTimeout() {}
    public void onAudioVolumeIndication(long uid, int audioLevel, int audibleCount) {}
    public void onFirstRemoteAudioDecoded(long uid) {}
    public void onRemoteAudioStats(RemoteAudioStats stats) {}
    public void onLocalAudioStats(LocalAudioStats stats) {}
    public void onRtcStats(RtcStats stats) {}
    public void onReceiveAudioLyric(long uid, String lyric) {}
    public void onFirstLocalVideoFrame(int width, int height) {}
    public void onFirstRemoteVideoFrame(long uid, int width, int height) {}
    public void onFirstRemoteVideoDecoded(long uid, int width, int height) {}
    public void onRemoteVideoDecoded(long uid, ConfVideoFrame frame) {}
    public void onLocalVideoStats(LocalVideoStats stats) {}
    public void onRemoteVideoStats(RemoteVideoStats stats) {}
    public void onCameraReady() {}
    public void onAudioRouteChanged(int routing) {}
    public void onSetSEI(String sei) {}
    public void onChangeEncParam(int bitrateKbps, int fps) {}
    public void onVideoStopped() {}
    public void onPlayChatAudioCompletion() {}
    public void onUserEnableVideo(long uid, boolean enabled) {}
    public void onScreenRecordTime(int seconds) {}
    public void onUserMuteAudio(long uid, boolean muted) {}
    public void onSpeechRecognized(String text) {}
    public void onIJKAudioVolumeIndication(long uid, int volume) {}
    public void onBufferingStart() {}
    public void onBufferingEnd() {}
    public void OnChatMessageSent(String messageId, int error) {}
    public void OnChatMessageRecived(long fromUid, int type, String messageId, String content) {}
    public void reportH264SeiContent(String content, long uid) {}
    public void reportRTMPSending() {}
}
