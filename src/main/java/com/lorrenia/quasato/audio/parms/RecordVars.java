package com.lorrenia.quasato.audio.parms;

import com.lorrenia.quasato.utils.MediaTypeUtils;

import java.io.Serializable;

/**
 * What a recording session shows besides the sound: the song and its media type, the avatars of
 * the first and second singer, which of the two this user sings (player 1 or 2), who started a
 * collab, and whether the lyric reads right to left.
 */
public class RecordVars implements Serializable {

    private String mediaType;
    private String songId;
    private String firstAvatar;
    private String secondAvatar;
    private int playerType;
    private String startRecordingUserName;
    private String startRecordingUserAvatar;
    private boolean lyricRtl;

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setFirstAvatar(String firstAvatar) {
        this.firstAvatar = firstAvatar;
    }

    public void setSecondAvatar(String secondAvatar) {
        this.secondAvatar = secondAvatar;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setStartRecordingUserName(String startRecordingUserName) {
        this.startRecordingUserName = startRecordingUserName;
    }

    public void setStartRecordingUserAvatar(String startRecordingUserAvatar) {
        this.startRecordingUserAvatar = startRecordingUserAvatar;
    }

    public void setLyricRtl(boolean lyricRtl) {
        this.lyricRtl = lyricRtl;
    }

    /** A collab (duet), started or joined. */
    public boolean isChorus() {
        return MediaTypeUtils.isCollabMediaType(mediaType);
    }
}
