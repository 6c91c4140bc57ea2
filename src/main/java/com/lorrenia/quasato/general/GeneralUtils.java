package com.lorrenia.quasato.general;

/**
 * Values of the dimensions that play events are logged with.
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
}
