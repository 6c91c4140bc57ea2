package com.lorrenia.voicechat;

import android.content.Context;

import com.lorrenia.quasato.controller.ChatController;
import com.lorrenia.voicechat.core.VoiceUserState;

/**
 * One voice channel of a room on one engine (zorro, TTT or Zego): joining and leaving, the user's
 * role (2 a speaker, 1 a listener), muting, the background music that a speaker plays into the
 * channel, and the room state that the engine confirmed. VoiceChannelFactory makes one;
 * VoiceChatManager drives it and hears its events through a VoiceChatCallback.
 */
public interface VoiceChat {

    boolean initSdk(int businessMode, Context context);

    void destroySdk();

    void setCallback(VoiceChatCallback callback);

    void setAudioCodec(int audioCodec, boolean highQualityAudio);

    /** Changes the codec of a channel already joined. */
    void setAudioParameter(int audioCodec, boolean highQualityAudio);

    boolean joinRoom(long userId, int role, long roomId, String token);

    void leaveRoom();

    void renewToken(String token);

    /** The state that the engine confirmed. */
    VoiceUserState getVoiceChatStat();

    /** The state that was asked for (user, room, role). */
    VoiceUserState getStatSnapshot();

    int changeRole(int role);

    void muteLocalAudio(boolean mute);

    void muteRemoteAudio(long userId, boolean mute);

    Long[] getAudioSpeakers();

    boolean kickUser(long userId);

    void loadBackgroundMusic(String filePath);

    void playBackgroundMusic(String filePath);

    void setMusicVolume(int volume);

    int getMusicVolume();

    void setBackgroundMusicPosition(long position);

    void pauseBackgroundMusic();

    void resumeBackgroundMusic();

    void stopBackgroundMusic();

    String getBackgroundMusicFilePath();

    long getBackgroundMusicPosition();

    long getBackgroundMusicDuration();

    /** 1 mutes the user's voice in what the channel sends (the music plays on). */
    void setVoiceMute(int mute);

    void setMusicListener(ChatController.ChatEndListener listener);

    /** 1 while the background music plays. */
    int backgroundMusicIsPlaying();

    String getSdkVersion();

    String getStreamType();

    int getBusinessMode();

    long getUserId();

    long getRoomId();

    int getRole();

    boolean isLocalAudioMuted();

    boolean isVoiceMuted();
}
