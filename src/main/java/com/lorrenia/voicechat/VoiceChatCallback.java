package com.lorrenia.voicechat;

/**
 * The events of a voice channel (VoiceChat), as the engines report them.
 */
public interface VoiceChatCallback {

    void onJoinSuccess(long userId, int role, long roomId);

    void onLeave();

    void onError(int error);

    /** The engine gave up reconnecting: the channel is left. */
    void onConnectionLost();

    void onFirstAudioRender(long uid);

    void onLocalAudioStats(int totalBitrate, int totalReceived, float wave, int decodeDuration);

    void onRoleChanged(int role);

    void onRemoteAudioStats(long uid, int totalBitrate, int totalReceived, float wave, int queueDuration, int decodeDuration);

    void onReconnecting();

    void onRemoteUserJoined(long uid);

    void onRemoteUserLeft(long uid);

    void onRemoteSpeaking(long uid, boolean speaking, int volume);

    void onAudioMuted(boolean muted);

    /** A message that came with the audio (a lyric line, a new token). */
    void onMessage(String message);

    /** The channel's token runs out: a new one is to be asked for. */
    void onRoomDestroyed();

    /** The user was put out of the channel. */
    void onEvent();

    /** The user's audio (recording) started. */
    void onAudioStart();
}
