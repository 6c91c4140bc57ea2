/*
 * Turns publish, upload and edit-page happenings into EventLogger events, each made of a page, an
 * action, a source and a map of named values. logEvent names positional values by the key list of
 * its action. The other methods build their maps from fixed keys, and some also take the page and
 * the event name from the caller. The class has no state and can't be instantiated.
 */
package com.lorrenia.quasato.publish.request;

import com.lorrenia.framework.log.EventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The publish page's and the publishing service's events: what was published and how, the file
 * uploads (time taken, size, result) and the uploads to the app's own server.
 */
public final class PublishTracker {
    /**
     * The order here is the order of the values passed to logEvent for "publish": the first value
     * becomes song_id and the eleventh becomes segment_count.
     */
    private static final String[] PUBLISH_KEYS = {"song_id", "source_type", "song_type", "user_id", "member_count",
            "publish_type", "cover_source", "has_desc", "duration", "status", "segment_count"};
    /**
     * The value order for "record_again": song_id first, mix_duration fifth.
     */
    private static final String[] RECORD_AGAIN_KEYS = {"song_id", "source_type", "duration", "voice_duration", "mix_duration"};

    private PublishTracker() {
    }

    /** A publish page event; its values are named by the action's keys, in order. */
    public static void logEvent(String page, String action, String source, Object... values) {
        // Any other action has no keys, so its values are dropped and an empty map is logged.
        String[] keys = "publish".equals(action) ? PUBLISH_KEYS : "record_again".equals(action) ? RECORD_AGAIN_KEYS : new String[0];
        Map<String, Object> params = new HashMap<>();
        // Pairing stops at the shorter array: three values for "record_again" fill song_id,
        // source_type and duration, and values past the last key are ignored.
        for (int i = 0; i < values.length && i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
        EventLogger.getInstance().logEvent(page, action, source, params);
    }

    public static void logNotified(String source, String songId, String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("song_id", songId);
        params.put("user_id", userId);
        EventLogger.getInstance().logEvent("publish", "notified", source, params);
    }

    public static void trackSelfUploadStart(String recordingId, boolean started, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("recording_id", recordingId);
        params.put("started", started);
        params.put("reason", reason);
        // The self-upload events pass a null source.
        EventLogger.getInstance().logEvent("publish", "self_upload_start", null, params);
    }

    public static void trackSelfUploadSuccess(String recordingId) {
        Map<String, Object> params = new HashMap<>();
        params.put("recording_id", recordingId);
        EventLogger.getInstance().logEvent("publish", "self_upload_success", null, params);
    }

    public static void trackSelfUploadFail(String recordingId, int reason, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("recording_id", recordingId);
        params.put("reason", reason);
        params.put("message", message);
        EventLogger.getInstance().logEvent("publish", "self_upload_fail", null, params);
    }

    public static void trackRecordingUpload(String page, String name, String source, long costTime, long fileSize,
                                            String mediaType, String status, String channel) {
        Map<String, Object> params = new HashMap<>();
        params.put("cost_time", costTime);
        params.put("file_size", fileSize);
        params.put("media_type", mediaType);
        params.put("status", status);
        params.put("channel", channel);
        EventLogger.getInstance().logEvent(page, name, source, params);
    }

    public static void trackVoiceUpload(String page, String name, String source, long costTime, long fileSize, String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("cost_time", costTime);
        params.put("file_size", fileSize);
        params.put("status", status);
        EventLogger.getInstance().logEvent(page, name, source, params);
    }

    /** The edit page of a published recording opened. */
    public static void trackOpen(String userId) {
        // The user id goes in as the event's source, with no values.
        EventLogger.getInstance().logEvent("edit", "open", userId, new HashMap<>());
    }

    /** Its done button tapped. */
    public static void trackSubmit(String userId) {
        EventLogger.getInstance().logEvent("edit", "submit", userId, new HashMap<>());
    }

    /** A recording's cover (changeCoverType: 1 a picture, 2 a frame, 4 none) sent, or not. */
    public static void trackPublish(String source, String recordingId, String songId, boolean success, int changeCoverType) {
        Map<String, Object> params = new HashMap<>();
        params.put("recording_id", recordingId);
        params.put("song_id", songId);
        params.put("success", success);
        // The cover code is logged as given, under cover_type.
        params.put("cover_type", changeCoverType);
        EventLogger.getInstance().logEvent("edit", "publish", source, params);
    }

    /** The cover picker's result (coverType 1 a picture, 2 a frame): "success" or "none". */
    public static void trackCoverResult(String source, String songId, int coverType, String result) {
        Map<String, Object> params = new HashMap<>();
        params.put("song_id", songId);
        params.put("cover_type", coverType);
        params.put("result", result);
        EventLogger.getInstance().logEvent("edit", "cover", source, params);
    }
}
