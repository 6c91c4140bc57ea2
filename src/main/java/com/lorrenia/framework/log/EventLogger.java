/*
 * Every public logging method funnels into record, which picks the event type and writes the
 * fields into one ordered JSON object stamped with the session id and the time. Until init runs,
 * record parks that JSON with its params in pending, under the object's lock; init then marks the
 * logger ready and replays them. send hands each JSON line to LogManager, together with three
 * params read out as strings and a copy of the params. The flush forms follow the record with a
 * LogManager upload.
 */
package com.lorrenia.framework.log;

import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.utils.GsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event log (the "埋点"). Each call records one event: its type (event, click, show,
 * visit, exit, follow, unfollow, play), the page it happened on, what it was about, the source
 * the page was opened from, an optional target and extra parameters. A record is handed to
 * LogManager as one JSON line; the r_info, data_source and data_source_index parameters (see
 * LogBypassBean) travel beside it. Events logged before init() wait and are recorded by it.
 * The "...Immediately" forms also start an upload.
 */
public class EventLogger {

    /**
     * getInstance, get and obtain each return this same object.
     */
    public static final EventLogger instance = new EventLogger();

    /**
     * Each entry holds the JSON string at index 0 and the caller's params map (possibly null) at
     * index 1; it is read and changed only under this object's lock.
     */
    private final List<Object[]> pending = new ArrayList<>();
    /**
     * Set once by init and never cleared, so every record made after init goes straight to send.
     */
    private boolean initialized;

    public static EventLogger getInstance() {
        return instance;
    }

    public static EventLogger get() {
        return instance;
    }

    public static EventLogger obtain() {
        return instance;
    }

    /**
     * The flag flip and the drain happen in one locked block, so every record lands either in the
     * drained queue or on the direct path. The queued records are sent outside the lock, in the
     * order they were logged; a record made on another thread while this loop runs can reach
     * LogManager before them. A second call finds pending empty and sends nothing.
     */
    public void init() {
        List<Object[]> waiting;
        synchronized (this) {
            initialized = true;
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] record : waiting) {
            // castMap restores the map type of the params that record stored at index 1; it may be
            // null.
            send((String) record[0], castMap(record[1]));
        }
    }

    /**
     * Starts an upload of the recorded events (on the main thread).
     */
    public void flush() {
        // Does the same as uploadLogAsync; neither waits for the upload.
        LogManager.INSTANCE.uploadLogAsync();
    }

    public void uploadLogAsync() {
        LogManager.INSTANCE.uploadLogAsync();
    }

    // ---- the record

    void record(String type, String page, String name, String source, String target, Map<String, ?> params) {
        // The insertion order fixes the key order of the JSON: type, page, name, source, target,
        // session, ts, then params.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("type", type);
        fields.put("page", page);
        fields.put("name", name);
        fields.put("source", source);
        fields.put("target", target);
        // Session and time are taken now, so an event queued before init keeps the moment it was
        // logged, not the moment init sends it.
        fields.put("session", StateManager.getInstance().getSessionId());
        fields.put("ts", System.currentTimeMillis());
        // With null params the record has no params key at all.
        if (params != null) {
            fields.put("params", params);
        }
        // The JSON is built before taking the lock, so only the queue check is serialized.
        String json = GsonUtils.getGson().toJson(fields);
        synchronized (this) {
            if (!initialized) {
                // The params go along with the JSON because send still needs them for the side
                // fields.
                pending.add(new Object[]{json, params});
                return;
            }
        }
        send(json, params);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }

    private static void send(String json, Map<String, ?> params) {
        // The map is copied only when sending. For a queued event, changes the caller makes to its
        // map before init show up in extra but not in the JSON made earlier.
        Map<String, Object> extra = params == null ? null : new LinkedHashMap<>(params);
        // A missing key or a null value gives null. Any other value goes through toString, so a
        // data_source_index of 3 is passed as "3".
        LogManager.INSTANCE.recordLog(text(params, "r_info"), text(params, "data_source"),
                text(params, "data_source_index"), json, extra);
    }

    private static String text(Map<String, ?> params, String key) {
        Object value = params == null ? null : params.get(key);
        return value == null ? null : value.toString();
    }

    // ---- events

    public void logEvent(String page, String name) {
        record("event", page, name, null, null, null);
    }

    /**
     * Category becomes the page and action the name; EventTracker's events come through here with
     * "value" and "dimensionN" entries.
     */
    public void logEvent(String category, String action, Map<String, ?> attributes) {
        record("event", category, action, null, null, attributes);
    }

    public void logEvent(String page, String name, String source, Map<String, ?> params) {
        record("event", page, name, source, null, params);
    }

    /**
     * This public four-argument record logs an "event"; it is a different overload from the
     * private six-argument one that every method ends in.
     */
    public void record(String page, String name, String source, Map<String, ?> params) {
        logEvent(page, name, source, params);
    }

    public void logEvent(String page, String name, String source, String target, Map<String, ?> params) {
        record("event", page, name, source, target, params);
    }

    /**
     * The upload starts right after the record. Before init the event is only queued, so the
     * upload goes without it.
     */
    public void logEventImmediately(String category, String action, Map<String, ?> attributes) {
        logEvent(category, action, attributes);
        flush();
    }

    public void logEventImmediate(String page, String name, String source, Map<String, ?> params) {
        logEvent(page, name, source, params);
        flush();
    }

    public void logImmediately(String page, String name, String source, Map<String, ?> params) {
        logEvent(page, name, source, params);
        flush();
    }

    /**
     * No page is recorded, only the name and params.
     */
    public void logEventWithParams(String name, Map<String, ?> params) {
        record("event", null, name, null, null, params);
    }

    public void log(String page, String name) {
        record("event", page, name, null, null, null);
    }

    public void log(String page, String name, String source, Map<String, ?> params) {
        record("event", page, name, source, null, params);
    }

    public void log(String page, String name, String source, String target, Map<String, ?> params) {
        record("event", page, name, source, target, params);
    }

    /**
     * logAction through logPageEvent record the same "event" type as logEvent and differ from it
     * only in name.
     */
    public void logAction(String page, String name, String source, Map<String, ?> params) {
        record("event", page, name, source, null, params);
    }

    public void logAction(String page, String name, String source, String target, Map<String, ?> params) {
        record("event", page, name, source, target, params);
    }

    public void logEventAction(String page, String name, String source, Map<String, ?> params) {
        record("event", page, name, source, null, params);
    }

    public void trackEvent(String page, String name, String source, Map<String, ?> params) {
        record("event", page, name, source, null, params);
    }

    public void logEventWithArgs(String page, String name, String source, Map<String, ?> params) {
        record("event", page, name, source, null, params);
    }

    public void logWithExtras(String page, String name, String source, Map<String, ?> params) {
        record("event", page, name, source, null, params);
    }

    public void logEmpty(String page, String name, String source, Map<String, ?> params) {
        record("event", page, name, source, null, params);
    }

    public void logRanking(String page, String name, String source, Map<String, ?> params) {
        record("event", page, name, source, null, params);
    }

    public void logPageEvent(String page, String name, String source, String target, Map<String, ?> params) {
        record("event", page, name, source, target, params);
    }

    /** An event of the given type (visit, broadcasting, custom...) on a page. */
    public void logWithType(String page, String type, String name, String source, Map<String, ?> params) {
        // The caller's type is written into the "type" field as it is, e.g. logWithType(p,
        // "visit", ...) equals logVisit.
        record(type, page, name, source, null, params);
    }

    // ---- clicks

    public void logClick(String page, String name, String source, Map<String, ?> params) {
        // logClick, click and logDialogClick all record type "click".
        record("click", page, name, source, null, params);
    }

    public void logClick(String page, String name, String source, String target, Map<String, ?> params) {
        record("click", page, name, source, target, params);
    }

    public void click(String page, String name, String source, Map<String, ?> params) {
        record("click", page, name, source, null, params);
    }

    public void logDialogClick(String page, String name, String source, Map<String, ?> params) {
        record("click", page, name, source, null, params);
    }

    // ---- shows

    public void logShow(String page, String name, String source, Map<String, ?> params) {
        // logShow, show, recordShow, logImpression and logDialogShow all record type "show".
        record("show", page, name, source, null, params);
    }

    public void logShow(String page, String name, String source, String target, Map<String, ?> params) {
        record("show", page, name, source, target, params);
    }

    public void show(String page, String name, String source, Map<String, ?> params) {
        record("show", page, name, source, null, params);
    }

    public void recordShow(String page, String name, String source, Map<String, ?> params) {
        record("show", page, name, source, null, params);
    }

    public void logImpression(String page, String name, String source, Map<String, ?> params) {
        record("show", page, name, source, null, params);
    }

    public void logDialogShow(String page, String name, String source, Map<String, ?> params) {
        record("show", page, name, source, null, params);
    }

    // ---- pages

    public void logView(String page, String name, String source, Map<String, ?> params) {
        record("visit", page, name, source, null, params);
    }

    /**
     * No name or source. BaseActivity's opening record uses the four-argument form below, with
     * "page_open" as the name.
     */
    public void logPageView(String page, Map<String, ?> params) {
        record("visit", page, null, null, null, params);
    }

    public void logPageView(String page, String name, String source, Map<String, ?> params) {
        record("visit", page, name, source, null, params);
    }

    public void logVisit(String page, String name, String source, Map<String, ?> params) {
        record("visit", page, name, source, null, params);
    }

    public void logPageVisit(String page, String name, String source, Map<String, ?> params) {
        record("visit", page, name, source, null, params);
    }

    public void logPageOpen(String page, String name, String source, Map<String, ?> params) {
        record("visit", page, name, source, null, params);
    }

    /**
     * logPageExit and logDialogDismiss both record type "exit".
     */
    public void logPageExit(String page, String name, String source, Map<String, ?> params) {
        record("exit", page, name, source, null, params);
    }

    public void logDialogDismiss(String page, String name, String source, Map<String, ?> params) {
        record("exit", page, name, source, null, params);
    }

    // ---- people and playback

    public void logFollow(String page, String source, Map<String, ?> params) {
        // These follow records carry no name and no target, only page, source and params.
        record("follow", page, null, source, null, params);
    }

    public void logUnfollow(String page, String source, Map<String, ?> params) {
        record("unfollow", page, null, source, null, params);
    }

    /**
     * A follow (or unfollow) of targetUserId (the target) by userId (put in the params as user_id).
     */
    public void logFollow(String page, String source, String userId, String targetUserId, Map<String, ?> params) {
        // The followed user becomes the record's target and the follower goes into the params.
        record("follow", page, null, source, targetUserId, withUser(params, userId));
    }

    public void logUnfollow(String page, String source, String userId, String targetUserId, Map<String, ?> params) {
        record("unfollow", page, null, source, targetUserId, withUser(params, userId));
    }

    /**
     * The caller's map is left as it is. A user_id already in params is replaced, and null params
     * give a map holding user_id alone, whose value may itself be null.
     */
    private static Map<String, Object> withUser(Map<String, ?> params, String userId) {
        Map<String, Object> all = params == null ? new LinkedHashMap<>() : new LinkedHashMap<>(params);
        all.put("user_id", userId);
        return all;
    }

    public void logPlayEvent(String page, String name, String source, Map<String, ?> params) {
        record("play", page, name, source, null, params);
    }

    // ---- links and requests

    public void logDeepLink(String source, String url, boolean handled) {
        // A deep link opening is recorded on page "deeplink" as "open"; its outcome goes through
        // logDeepLinkResult as "result".
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("url", url);
        params.put("handled", handled);
        record("event", "deeplink", "open", source, null, params);
    }

    public void logDeepLinkEvent(String source, String url, boolean handled) {
        logDeepLink(source, url, handled);
    }

    public void logDeepLinkResult(boolean success, String url) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("url", url);
        params.put("success", success);
        record("event", "deeplink", "result", null, null, params);
    }

    /**
     * The attribution map becomes the params as it is, so its r_info or data_source keys, if
     * present, also fill send's side fields.
     */
    public void logAttribution(Map<String, ?> attribution) {
        record("event", "attribution", "install", null, null, attribution);
    }

    /**
     * One API call: startSeconds is when it started (seconds), latencyMs how long it took.
     */
    public void logApiRequest(String apiName, String host, String query, long startSeconds, long latencyMs,
                              String resultCode, long responseSize, int retries, String errorMessage,
                              String protocol, long rttMs) {
        // The query sits under "params" inside the record's own params field. For example, a call
        // started at second 12 that took 250 ms gives start 12 and latency 250.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("host", host);
        params.put("params", query);
        params.put("start", startSeconds);
        params.put("latency", latencyMs);
        params.put("code", resultCode);
        params.put("size", responseSize);
        params.put("retry", retries);
        params.put("error", errorMessage);
        params.put("protocol", protocol);
        params.put("rtt", rttMs);
        // apiName becomes the target, so every API call shares page "api" and name "request".
        record("event", "api", "request", null, apiName, params);
    }
}
