package com.lorrenia.ktvlib.settings;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.ktvlib.controller.StreamController;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;

import java.util.Map;

/**
 * The solo room's reporter: besides the visit and leave logs of the room, it logs each step of the
 * room's session, its queue and its singing as a "party_session" event, with the room's base values
 * and the result of the step.
 */
public class PartyLogListener extends PartyLogReporter {

    /** The stream that the room plays; its state goes with each report. */
    public StreamController controller;

    private long playDuration;

    public PartyLogListener(KtvRoomState roomDataManager) {
        super(roomDataManager);
    }

    private void report(String step, String result, Object value) {
        try {
            Map<String, Object> params = getParams();
            params.put("step", step);
            params.put("result", result);
            params.put("value", value == null ? "" : String.valueOf(value));
            params.put("streaming", controller != null && controller.running);
            params.put("play_duration", playDuration);
            EventLogger.getInstance().logEvent("party_room", "party_session", getRoomState().logRecord == null ? "" : getRoomState().logRecord.getSource(), params);
        } catch (Exception ignore) {
            // Logging never breaks the room.
        }
    }

    public void reportStart(Object presenter) {
        report("start", "success", null);
    }

    public void reportStatus(String status) {
        report("status", status, null);
    }

    public void reportJoinError(String message) {
        report("join", "error", message);
    }

    public void reportException(Throwable throwable) {
        report("exception", throwable == null ? "" : throwable.getClass().getSimpleName(), throwable == null ? null : throwable.getMessage());
    }

    public void reportPlayDuration(long duration) {
        playDuration = duration;
        report("play", "duration", duration);
    }

    public void reportTimeout(String code) {
        report("timeout", code, null);
    }

    public void reportStop(String reason) {
        report("stop", reason, null);
    }

    public void reportQuit(String reason, QueueItem item) {
        report("quit", reason, item == null ? null : item.song_id);
    }

    public void reportRoomJoined(long roomId, boolean success) {
        report("joined", success ? "success" : "fail", roomId);
    }

    public void reportJoinRoomResult(long roomId, boolean success, int errCode) {
        report("join_room", success ? "success" : String.valueOf(errCode), roomId);
    }

    public void reportQueueResult(int result, int queueFlag, LogRecordBean log) {
        report("queue", String.valueOf(result), queueFlag);
    }

    public void reportUserCleared(String reason) {
        report("cleared", reason, null);
    }

    public void reportStreamInfoInvalid() {
        report("stream_info", "invalid", null);
    }

    public void reportSingStart() {
        report("sing", "start", null);
    }

    public void reportGiveUp() {
        report("sing", "give_up", null);
    }

    public void reportSingError(String errCode) {
        report("sing", "error", errCode);
    }

    public void reportLoginError(String message) {
        report("login", "error", message);
    }

    public void reportAction() {
        report("action", "user", null);
    }

    public void reportDebugInfo(String info) {
        report("debug", "info", info);
    }

    public void reportStreamEvent(int what, String event) {
        report("stream", String.valueOf(what), event);
    }

    /** The stream that went with the reports is gone. */
    public void release() {
        controller = null;
    }

    /** The room's session has ended: nothing more is reported for it. */
    public void destroy() {
        controller = null;
        playDuration = 0;
    }
}
