package com.lorrenia.quasato.general;

import android.text.TextUtils;

import com.lorrenia.quasato.general.bean.SongBean;

/**
 * Values of the dimensions that play and recording events are logged with.
 */
public class GeneralUtils {

    /** The kind of played item that is a user's recording. */
    public static final String KIND_RECORDING = "recording";

    /**
     * Only the plays of recordings are logged as recording listens.
     */
    public static boolean isReportable(String kind) {
        return KIND_RECORDING.equals(kind);
    }

    /**
     * "song name|recording mode|song id", with empty parts where a value is missing.
     */
    public static String formatRecordingType(String songName, int recordingMode, String songId) {
        return (songName == null ? "" : songName) + "|" + recordingMode + "|" + (songId == null ? "" : songId);
    }

    public static String formatUserId(String userId) {
        return userId == null ? "" : userId;
    }

    public static String formatVip(boolean vip) {
        return vip ? "vip" : "normal";
    }

    /** A song that can be logged: one with an id. */
    public static boolean isValidSong(SongBean song) {
        return song != null && !TextUtils.isEmpty(song.id);
    }

    /**
     * "song name|singer|song id", with empty parts where a value is missing.
     */
    public static String buildSongInfo(String songName, String singerName, String songId) {
        return (songName == null ? "" : songName) + "|" + (singerName == null ? "" : singerName) + "|" + (songId == null ? "" : songId);
    }

    /** Whether the recording was stopped ("stop") or goes on ("recording"). */
    public static String buildRecordingFlag(boolean stop) {
        return stop ? "stop" : "recording";
    }
}
