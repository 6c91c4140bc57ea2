/*
 * Collects quality events for live playback and video calls and adds them to statistics report
 * buckets. The outer object owns one viewer bucket, a session-wide stopwatch, and at most one
 * PlaybackTracker and one ParticipantTracker at a time, and forwards the public player and call
 * callbacks to whichever tracker exists. start or switchSource opens a viewer session, stop tears
 * everything down and closes the bucket, and joinParticipant and leaveParticipant bracket a call
 * whose tracker writes to a bucket of its own. Timings come from SlotTimer slots indexed by the
 * state constants, where a slot above zero means that phase is in progress. Tasks posted on the
 * statistics reporter repeat a viewer ping every 30 seconds, buffering updates every 5 seconds and
 * call stream stats every 5 seconds.
 */
package com.lorrenia.livelib.room.sdk.qos;

import com.lorrenia.common.utils.stats.LiveStatisticsReporter;
import com.lorrenia.common.utils.stats.QueryBuilder;
import com.lorrenia.common.utils.stats.SlotTimer;
import com.lorrenia.common.utils.stats.StreamStats;
import com.lorrenia.livelib.room.sdk.LiveVideoCallback;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.model.UserModel;

import java.lang.ref.WeakReference;

/**
 * Reports QoS events of live playback (viewer) and video calls (participant).
 */
public class QosReporter {
    public final static String TAG = QosReporter.class.getSimpleName();

    public static QosReporter INSTANCE = new QosReporter();

    /**
     * Only slot 0 is used here; it marks when the first viewer session started and is cleared in
     * stop, so the release duration spans every source switch in between.
     */
    private SlotTimer stopwatch = new SlotTimer();
    private PlaybackTracker player;
    private ParticipantTracker participant;
    /**
     * Viewer bucket shared by the outer events and PlaybackTracker; null before start and after
     * stop, and sendEvent then drops events.
     */
    private LiveStatisticsReporter.ReportBucket qosSession;

    /**
     * Source url of the current viewer session, used with lastLiveId by shouldReport to skip
     * repeated starts.
     */
    private String sessionId;
    private long lastLiveId = -1;
    /**
     * Call time from participants that already ended in this viewer session, reset by openSession
     * and added to the live participant's time in pings.
     */
    private long callDuration = 0;

    final int REPORT_INTERVAL = 5000;

    // periodic viewer ping, rescheduled every 30 seconds
    Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            // The ping is sent before the task reposts itself, so each run queues exactly one next
            // run.
            reportPing();
            LiveStatisticsReporter.instance.postDelayed(pingTask, 30000);
        }
    };

    // timer slots
    private final int STATE_IDLE = 0;
    private final int STATE_REQUESTED = 1;
    private final int STATE_RENDERING = 2;
    private final int STATE_AUDIO_RENDERING = 3;
    private final int STATE_BUFFERING = 4;
    private final int STATE_CALLING = 5;

    class PlaybackTracker {
        private long videoRenderTime = -1;
        private long audioRenderTime = -1;
        private int bufferCount = 0;
        private long bufferTime = 0;
        private long callTime = 0;

        private SlotTimer stopwatch = new SlotTimer();

        /**
         * Repeats every 5 seconds while buffering, adding the time since the last mark to
         * bufferTime and then re-marking the slot, so a long stall is reported in steps and never
         * counted twice.
         */
        Runnable bufferTask = new Runnable() {
            @Override
            public void run() {
                if (!isBuffering()) {
                    return;
                }

                QueryBuilder qb = new QueryBuilder();
                long t = stopwatch.elapsedSince(STATE_BUFFERING);
                bufferTime += t;
                qb.append("type", "buffer_loading");
                report(qb);

                // Example: a 12 second stall adds 5000 at 5 s and 5000 at 10 s; the buffer_end at
                // 12 s then adds and reports only the last 2000, for a total bufferTime of 12000.
                stopwatch.markNow(STATE_BUFFERING);
                LiveStatisticsReporter.instance.postDelayed(bufferTask, 5000);
            }
        };

        void requestPlay(String url) {
            // when player start loading
            stopwatch.markNow(STATE_REQUESTED);

            QueryBuilder qb = new QueryBuilder();
            qb.append("type", "request_play");
            report(qb);
        }

        void onRender(boolean v) {
            // Any render ends a stall first, so the buffer_end event goes out before the render
            // event.
            if (isBuffering()) {
                setBuffering(false);
            }

            String type;
            long t = stopwatch.elapsedSince(STATE_REQUESTED);

            if (v) {
                // The rendering slot is only set here and never cleared in this tracker, so only
                // the first video frame records videoRenderTime; later renders after a stall are
                // reported as reconnects with the time since the request.
                if (stopwatch.getSlot(STATE_RENDERING) <= 0) {
                    stopwatch.markNow(STATE_RENDERING);
                    videoRenderTime = t;
                    type = "video_render";
                } else {
                    type = "video_reconnected";
                }
            } else {
                if (stopwatch.getSlot(STATE_AUDIO_RENDERING) <= 0) {
                    stopwatch.markNow(STATE_AUDIO_RENDERING);
                    audioRenderTime = t;
                    type = "audio_render";
                } else {
                    type = "audio_reconnected";
                }

            }

            QueryBuilder qb = new QueryBuilder();
            qb.append("type", type);
            qb.appendLong("duration", t);
            report(qb);
        }

        void setBuffering(boolean v) {
            QueryBuilder qb = new QueryBuilder();

            if (v) {
                // enter buffering
                if (isBuffering()) return;

                bufferCount += 1;
                stopwatch.markNow(STATE_BUFFERING);
                qb.append("type", "buffer_start");
                LiveStatisticsReporter.instance.postDelayed(bufferTask, 5000);

            } else {
                // end buffering
                LiveStatisticsReporter.instance.cancel(bufferTask);

                if (!isBuffering()) return;

                long t = stopwatch.elapsedSince(STATE_BUFFERING);
                bufferTime += t;
                qb.append("type", "buffer_end");
                qb.appendLong("duration", t);

                // Clearing the slot is what makes isBuffering false and keeps fillStats from
                // adding this stall again.
                stopwatch.clear(STATE_BUFFERING);
            }

            report(qb);
        }

        void onError(int code, String msg) {
            QueryBuilder qb = new QueryBuilder();
            qb.append("type", "error");
            qb.appendLong("code", code);
            qb.append("msg", msg);
            report(qb);

            // After video has started and outside a call, an error is counted as a stall; before
            // the first frame, or during a call, it is only reported.
            if (stopwatch.getSlot(STATE_RENDERING) > 0 && stopwatch.getSlot(STATE_CALLING) <= 0) {
                setBuffering(true);
            }
        }

        void setCalling(boolean v) {
            if (v) {
                // Starting a call ends any open stall so call time is never counted as buffering.
                stopwatch.markNow(STATE_CALLING);

                if (isBuffering()) {
                    setBuffering(false);
                }
            } else {
                // Each finished call adds its length to callTime, which fillStats subtracts from
                // the watched time.
                callTime += Math.max(stopwatch.elapsedSince(STATE_CALLING), 0);
                stopwatch.clear(STATE_CALLING);
            }
        }

        void stop() {
            // when player is stopped
            LiveStatisticsReporter.instance.cancel(bufferTask);

            // Without an open request there is nothing to summarize; clearing the slot afterwards
            // keeps a second stop from sending another end event.
            if (stopwatch.getSlot(STATE_REQUESTED) <= 0) {
                return;
            }

            QueryBuilder qb = new QueryBuilder();
            qb.append("type", "end");
            fillStats(qb);
            report(qb);

            stopwatch.clear(STATE_REQUESTED);
        }

        void fillStats(QueryBuilder qb) {
            // Example: rendering began 60000 ms ago, earlier calls took 10000 ms and the current
            // call has run 5000 ms, so t2 is 15000 and duration is 45000.
            long t1 = Math.max(stopwatch.elapsedSince(STATE_CALLING), 0);
            long t2 = callTime + t1;
            long renderTime = Math.max(stopwatch.elapsedSince(STATE_RENDERING) - t2, 0);
            // An open stall is added on top of the stored bufferTime, so pings taken mid-stall
            // include it.
            long bufTime = Math.max(stopwatch.elapsedSince(STATE_BUFFERING), 0);

            qb.appendLong("duration", renderTime);
            qb.appendLong("buffer_count", bufferCount);
            qb.appendLong("buffer_time", bufferTime + bufTime);
            qb.appendLong("video_render_time", videoRenderTime);
            qb.appendLong("audio_render_time", audioRenderTime);
        }

        boolean isBuffering() {
            return stopwatch.getSlot(STATE_BUFFERING) > 0;
        }

        void report(QueryBuilder query) {
            sendEvent(qosSession, query);
        }
    }

    class ParticipantTracker {
        /**
         * Separate from the outer viewer bucket; created by the constructor, closed and nulled by
         * stop, after which sendEvent drops events.
         */
        private LiveStatisticsReporter.ReportBucket qosSession;
        /**
         * Held weakly so tracking does not keep the call callback alive; the stats task stops once
         * it is collected.
         */
        private WeakReference<LiveVideoCallback> participantRef;
        SlotTimer stopwatch = new SlotTimer();
        boolean audioOnly;
        Runnable pingTask = new Runnable() {
            @Override
            public void run() {
                if (participantRef == null) {
                    return;
                }

                LiveVideoCallback callback = participantRef.get();
                if (callback == null) {
                    return;
                }

                reportParticipant(callback);

                // The task only reposts while the callback is reachable, so a collected callback
                // ends the repeating stats.
                LiveStatisticsReporter.instance.postDelayed(pingTask, 5000);
            }
        };

        ParticipantTracker(LiveVideoCallback callback, boolean videoOn, String session) {
            participantRef = new WeakReference<>(callback);
            audioOnly = !videoOn;
            // The request mark starts the clock for the first video_render duration.
            stopwatch.markNow(STATE_REQUESTED);

            QueryBuilder extraInfo = buildParams(session, callback.getPushUrl(), callback.getStreamUrl());

            qosSession = LiveStatisticsReporter.newBucket("https://streaming-media-qos.example/qos/live/participant", extraInfo.toString());
            QueryBuilder qb = new QueryBuilder();
            qb.append("type", "create");
            qb.append("msg", videoOn ? "video" : "audio");
            sendEvent(qb);
        }

        void stop() {
            LiveStatisticsReporter.instance.cancel(pingTask);

            // A second stop, or a stop after the bucket is closed, sends nothing.
            if (stopwatch.getSlot(STATE_REQUESTED) <= 0 || qosSession == null) {
                return;
            }

            long millis = stopwatch.elapsedSince(STATE_RENDERING);
            QueryBuilder qb = new QueryBuilder();
            qb.append("type", "end");
            qb.appendLong("duration", millis);
            sendEvent(qb);

            // The end event is sent before the bucket is closed, because sendEvent drops events
            // once it is null.
            qosSession.close();
            qosSession = null;

            stopwatch.clear(STATE_REQUESTED);
            stopwatch.clear(STATE_RENDERING);
        }

        void onVideoRender() {
            // Only the first rendered frame is reported and starts the 5 second stats task; later
            // calls do nothing.
            if (stopwatch.getSlot(STATE_RENDERING) > 0) {
                return;
            }
            stopwatch.markNow(STATE_RENDERING);

            long t = stopwatch.elapsedSince(STATE_REQUESTED);
            QueryBuilder qb = new QueryBuilder();
            qb.append("type", "video_render");
            qb.appendLong("duration", t);
            sendEvent(qb);

            LiveStatisticsReporter.instance.postDelayed(pingTask, 5000);
        }

        void onError(int code, String msg) {
            QueryBuilder qb = new QueryBuilder();
            // Once video has rendered, a failure is reported as an interruption of a running call
            // rather than a setup error.
            boolean interrupt = stopwatch.getSlot(STATE_RENDERING) > 0;
            if (interrupt) {
                qb.append("type", "interrupt");
            } else {
                qb.append("type", "error");
            }
            qb.appendLong("code", code);
            qb.append("msg", msg);
            sendEvent(qb);
        }

        long getCallDuration() {
            // Time since the first rendered frame, clamped at zero.
            return Math.max(0, stopwatch.elapsedSince(STATE_RENDERING));
        }

        void reportParticipant(LiveVideoCallback cb) {
            if (cb == null) {
                return;
            }

            QueryBuilder report;
            StreamStats pub, sub;

            // Audio-only calls report the outgoing stream only; video calls report outgoing then
            // incoming, one event per stream.
            if (audioOnly) {
                pub = cb.getOutputBuffer();
                report = new QueryBuilder();
                report.append("type", pub.type);
                report.appendStreamStats(pub);
                sendEvent(report);

            } else {
                pub = cb.getOutputBuffer();
                sub = cb.getInputBuffer();
                for (StreamStats stats : new StreamStats[]{pub, sub}) {
                    report = new QueryBuilder();
                    report.append("type", stats.type);
                    report.appendStreamStats(stats);
                    sendEvent(report);
                }
            }
        }

        void sendEvent(QueryBuilder qb) {
            QosReporter.this.sendEvent(qosSession, qb);
        }
    }

    public void start(String url) {
        // No report without a positive live id and a source, or when the same live and source are
        // already being tracked.
        if (!shouldReport(url)) {
            return;
        }
        // The session clock starts with the first viewer session and is kept across source
        // switches until stop.
        if (stopwatch.getSlot(0) <= 0) {
            stopwatch.markNow(0);
        }
        player = openSession(url);
        player.requestPlay(url);

        QueryBuilder qb = new QueryBuilder();
        qb.append("type", "create");
        reportEvent(qb);

        // Cancelling before posting keeps a single pending ping when start is called again.
        LiveStatisticsReporter.instance.cancel(pingTask);
        LiveStatisticsReporter.instance.postDelayed(pingTask, 30000);
    }

    public void stop() {
        if (player == null && participant == null) {
            return;
        }

        if (player != null) {
            // The final ping goes out while the player is still set so it carries the playback
            // stats, and player.stop then sends the end summary.
            reportPing();
            player.stop();
            player = null;
        }

        if (participant != null) {
            participant.stop();
            participant = null;
        }

        // The release event must be sent before the viewer bucket is closed below, or it would be
        // dropped.
        long millis = stopwatch.elapsedSince(0);
        QueryBuilder qb = new QueryBuilder();
        qb.append("type", "release");
        qb.appendLong("duration", millis);
        reportEvent(qb);

        if (qosSession != null) {
            qosSession.close();
            qosSession = null;
        }

        stopwatch.clear(0);
        // Resetting lastLiveId lets a later start with the same live and source report again.
        lastLiveId = -1;

        LiveStatisticsReporter.instance.cancel(pingTask);
    }

    public void switchSource(String url) {
        if (url == null) {
            return;
        }
        // Switching only applies while a viewer session is open; before start it is ignored.
        if (qosSession == null) {
            return;
        }
        if (!shouldReport(url)) {
            return;
        }
        player = openSession(url);
        player.requestPlay(url);
    }

    public void onRender(boolean v) {
        if (player != null) {
            player.onRender(v);
        }
    }

    public void onBuffering(boolean v) {
        if (player != null) {
            player.setBuffering(v);
        }
    }

    public void onError(int code, String msg) {
        if (player != null) {
            player.onError(code, msg);
        }
    }

    /**
     * Needs an open viewer session; videoOn is unboxed, so it must not be null.
     */
    public void joinParticipant(LiveVideoCallback callback, Boolean videoOn) {
        if (qosSession == null) {
            return;
        }

        if (participant != null) {
            // An earlier participant's time is kept in callDuration before it is replaced.
            callDuration += participant.getCallDuration();
            participant.stop();
            participant = null;
        }

        if (player != null) {
            // Marks the player as calling so that watch time excludes the call and errors during
            // it are not counted as stalls.
            player.setCalling(true);
        }

        QueryBuilder qb = new QueryBuilder();
        qb.append("type", "role_change");
        qb.appendLong("code", videoOn ? 1 : 0);
        qb.append("msg", "participant");
        reportEvent(qb);

        // The call tracker gets the current viewer source as its url field.
        String session = sessionId;
        sessionId = null; // make sure the brand new session is automatically created when player wants to report one.
        participant = new ParticipantTracker(callback, videoOn, session);
    }

    public void leaveParticipant() {
        QueryBuilder qb = new QueryBuilder();
        qb.append("type", "role_change");
        qb.append("msg", "viewer");
        reportEvent(qb);

        if (participant != null) {
            // The call's length is kept in callDuration so later pings in this viewer session
            // still include it.
            callDuration += participant.getCallDuration();

            participant.stop();
            participant = null;
        }

        if (player != null) {
            // Adds this call's length to the player's callTime and clears the calling mark.
            player.setCalling(false);
        }
    }

    public void onVideoRendered() {
        if (participant != null) {
            participant.onVideoRender();
        }
    }

    public void onVideoCallError(int code, String msg) {
        // Reported in the viewer bucket first, then passed to the call tracker, which reports it
        // in its own bucket.
        QueryBuilder qb = new QueryBuilder();
        qb.append("type", "error_video_call");
        qb.appendLong("code", code);
        qb.append("msg", msg);
        reportEvent(qb);

        if (participant != null) {
            participant.onError(code, msg);
        }
    }

    public QosReporter() {

    }

    private boolean shouldReport(String source) {
        long liveId = LiveManager.INSTANCE.getLiveId();
        if (liveId <= 0 || source == null) {
            return false;
        }

        // not reporting duplicated events
        if (lastLiveId >= 0 && sessionId != null && lastLiveId == liveId && source.compareTo(sessionId) == 0) {
            return false;
        }

        return true;
    }

    private PlaybackTracker openSession(String session) {
        // Opening a session first finishes any running player and call, with a ping and end
        // summary for the player.
        if (player != null) {
            reportPing();
            player.stop();
            player = null;
        }

        if (participant != null) {
            participant.stop();
            participant = null;
        }

        lastLiveId = LiveManager.INSTANCE.getLiveId();
        sessionId = session;

        // Call time belongs to one viewer session, so it restarts at zero here.
        callDuration = 0;

        QueryBuilder extraInfo = buildDefaultParams(session);
        // The bucket is created once and then reused across source switches, with only its extra
        // parameters replaced.
        if (qosSession == null) {
            qosSession = LiveStatisticsReporter.newBucket("https://streaming-media-qos.example/qos/live/viewer", extraInfo.toString());
        } else {
            qosSession.setExtra(extraInfo.toString());
        }

        return new PlaybackTracker();
    }

    private void reportPing() {
        QueryBuilder qb = new QueryBuilder();
        qb.append("type", "ping");
        if (player != null) {
            player.fillStats(qb);
        }
        // Ended calls plus the running call's time so far.
        long t = callDuration;
        if (participant != null) {
            t += participant.getCallDuration();
        }
        qb.appendLong("videocall_duration", t);
        reportEvent(qb);
    }

    private QueryBuilder buildDefaultParams(String session) {
        return buildParams(session, null, null);
    }

    private QueryBuilder buildParams(String session, String pushUrl, String streamUrl) {
        long liveId = LiveManager.INSTANCE.getLiveId();
        String broadcasterId = LiveManager.INSTANCE.getBroadcasterId();
        String userId = UserPreferences.instance.getCurrentUserId();

        QueryBuilder extraInfo = new QueryBuilder();
        extraInfo.appendUser(userId, UserPreferences.instance.getCountryCode());
        // A new session_id is built from the user id and the current time on each call, so every
        // opened session gets a fresh one.
        extraInfo.append("session_id", userId + "_" + System.currentTimeMillis());
        extraInfo.appendLong("liveId", liveId);
        extraInfo.append("broadcastorId", broadcasterId);

        UserModel v = UserManager.Companion.getCurrentUser();
        if (v != null) {
            extraInfo.append("userIndex", v.sid);
        }

        LiveModel live = LiveManager.INSTANCE.getLiveModel();
        if (live != null) {
            extraInfo.appendLong("roomIndex", live.index);
            // enable_rtc is 1 only when call_limit is 2, otherwise 0.
            extraInfo.appendLong("enable_rtc", live.call_limit == 2 ? 1 : 0);
            extraInfo.append("rtc_type", live.rtc_type);
            extraInfo.append("stream_type", live.stream_type);
        }

        extraInfo.append("url", session);
        extraInfo.append("sdk_type", pushUrl);
        extraInfo.append("sdk_ver", streamUrl);

        extraInfo.appendDeviceInfo();
        return extraInfo;
    }

    private void reportEvent(QueryBuilder qb) {
        sendEvent(qosSession, qb);
    }

    private void sendEvent(LiveStatisticsReporter.ReportBucket bucket, QueryBuilder qb) {
        if (qb == null || bucket == null) {
            return;
        }
        // Runtime info is added to every event at send time, not when it is built.
        qb.appendRuntimeInfo();
        bucket.add(qb);
    }

}
