/*
 * Collects quality events for a live broadcast and adds them as query records to a
 * LiveStatisticsReporter bucket. start opens a bucket tagged with user, room and media settings,
 * and each stream event is checked against the engine given to start before a typed record is
 * added. send drops records while no bucket exists. SlotTimer slots keep start moments for the
 * live, connect, reconnect, PK and video-call phases, which feed the durations in ping and end
 * records. Two self-reposting runnables on LiveStatisticsReporter.instance send stream stats every
 * 5 s after a connect and a ping every 30 s after the first start, and release cancels both and
 * closes the bucket.
 */
package com.lorrenia.livelib.room.sdk.qos;

import android.text.TextUtils;

import com.lorrenia.common.utils.stats.LiveStatisticsReporter;
import com.lorrenia.common.utils.stats.QueryBuilder;
import com.lorrenia.common.utils.stats.SlotTimer;
import com.lorrenia.common.utils.stats.StreamStats;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.livelib.room.sdk.LiveStreamEngine;
import com.lorrenia.livelib.room.sdk.MediaConfig;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LiveStatsReporter {
    public static final String TAG = LiveStatsReporter.class.getSimpleName();
    public static LiveStatsReporter instance = new LiveStatsReporter();

    /**
     * Slot indices into durations. The code treats a slot value of 0 or less as unmarked.
     */
    private final int slotLive = 0;
    private final int slotConnect = 1;
    private final int slotReconnect = 2;
    private final int slotPkRequest = 3;
    private final int slotPkPlay = 4;
    private final int slotVideoCall = 5;

    private SlotTimer durations = new SlotTimer();
    LiveStatisticsReporter.ReportBucket reporter;
    /**
     * Held weakly, so the reporter does not keep the engine alive. A cleared reference makes every
     * event check fail and stops the heartbeat.
     */
    private WeakReference<LiveStreamEngine> streamRef;
    private MediaConfig videoProfile;
    /**
     * These hold the last reported camera indices and start at -1, so the first report of any
     * non-negative value is sent.
     */
    private int beautyIndex = -1;
    private int filterIndex = -1;
    private long videoCallDuration = 0L;
    private long pkDuration = 0L;
    /**
     * Room ids of calls in progress, added once each. While the list is non-empty, stats records
     * carry the video_call scene.
     */
    private ArrayList videoCallCodes;

    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting ends the 5 s loop once the engine is released or
            // collected.
            if (streamRef == null || streamRef.get() == null) {
                return;
            }
            LiveStreamEngine engine = streamRef.get();
            //流质量统计信息
            reportStreams(engine);

            //延时调用 5s
            LiveStatisticsReporter.instance.postDelayed(heartbeatTask, 5 * 1000);
        }
    };

    Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            // The ping loop reposts itself until release cancels it, and ping itself sends nothing
            // while slotLive is unmarked.
            ping();
            LiveStatisticsReporter.instance.postDelayed(pingTask, 30000L);
        }
    };


    public void start(LiveStreamEngine stream, MediaConfig profile, boolean enableEarBack, boolean hasHeadset) {
        // ping and reportEnd go through the previous bucket before startSession replaces it, so
        // the earlier session's final durations are recorded there.
        ping();
        reportEnd();

        LiveStatisticsReporter.instance.cancel(heartbeatTask);
        streamRef = new WeakReference<>(stream);
        videoProfile = profile;

        // The live timer and ping loop are started only on the first start after construction or
        // release. live_duration therefore spans restarts, and only one pingTask is pending.
        if (durations.getSlot(slotLive) == 0) {
            durations.markNow(slotLive);
            LiveStatisticsReporter.instance.postDelayed(pingTask, 30000L);
        }

        videoCallCodes = null;
        videoCallDuration = 0L;
        pkDuration = 0L;
        // Restarting the connect timer and clearing reconnect makes the next onConnected report
        // "connected" with a fresh setup time.
        durations.markNow(slotConnect);
        durations.clear(slotReconnect);
        durations.clear(slotPkPlay);
        durations.clear(slotVideoCall);
        startSession(stream);

        // The create record is sent after startSession so that it lands in the new bucket.
        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", "create");
        send(builder);

        if (enableEarBack) {
            reportEarBack(enableEarBack);
        }
        if (hasHeadset) {
            reportHeadset(hasHeadset);
        }

        // Re-sends non-zero camera indices into the new session. Zeroing the fields first makes
        // reportCameraIndex see a change: with beauty 3 and filter 0, only the beauty record is
        // sent.
        if (beautyIndex > 0 || filterIndex > 0) {
            int beauty = beautyIndex;
            int filter = filterIndex;
            beautyIndex = 0;
            filterIndex = 0;
            reportCameraIndex(beauty, filter);
        }
    }

    public void onConnected(LiveStreamEngine stream) {
        if (!isCurrentSource(stream)) return;

        long elapsed = -1;
        String type;
        // slotReconnect doubles as a flag for an earlier connect. The first connect marks it and
        // reports the time since start, and later connects report "reconnected" with elapsed left
        // at -1, so no duration is sent.
        if (durations.getSlot(slotReconnect) > 0L) {
            type = "reconnected";
        } else {
            durations.markNow(slotReconnect);
            elapsed = durations.elapsedSince(slotConnect);
            type = "connected";
        }
        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", type);
        if (elapsed > 0) {
            builder.appendLong("duration", elapsed);
        }
        send(builder);

        // Posted on every connect after cancelling any pending heartbeat.
        LiveStatisticsReporter.instance.cancel(heartbeatTask);
        LiveStatisticsReporter.instance.postDelayed(heartbeatTask, 5 * 1000);
    }

    public void reportPkRender(String msg) {
        // This has no engine check and sends only while a PK request is marked and its elapsed
        // time is positive.
        long d = durations.elapsedSince(slotPkRequest);
        if (d > 0) {
            QueryBuilder builder = new QueryBuilder();
            builder.appendString("type", "pk");
            builder.appendString("msg", "render");
            builder.appendString("code", msg);
            builder.appendLong("duration", d);
            send(builder);
        }
    }

    public void onError(LiveStreamEngine stream, int code) {
        if (!isCurrentSource(stream)) return;

        QueryBuilder builder = new QueryBuilder();
        // Failures before the first connect are reported as connect_failed, and failures after it
        // as error.
        if (durations.getSlot(slotReconnect) <= 0L) {
            builder.appendString("type", "connect_failed");
        } else {
            builder.appendString("type", "error");
        }
        builder.appendLong("code", code);
        send(builder);
    }

    public void onVideoCall(LiveStreamEngine stream, String msg, String roomId) {
        if (!isCurrentSource(stream)) return;

        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", "video_call");
        builder.appendString("msg", msg);    //start|stop
        builder.appendString("code", roomId);
        send(builder);

        // The call timer starts with the first concurrent call and stops only when the last one
        // leaves. With start A, start B and stop A it keeps running, and stop B adds the whole
        // span to videoCallDuration.
        if (videoCallCodes == null) {
            videoCallCodes = new ArrayList();
        }
        if (msg == "start") {
            if (videoCallCodes.indexOf(roomId) < 0) {
                videoCallCodes.add(roomId);
            }
            if (durations.getSlot(slotVideoCall) <= 0) {
                durations.markNow(slotVideoCall);
            }
        } else if (msg == "stop") {
            videoCallCodes.remove(roomId);
            if (videoCallCodes.size() <= 0) {
                long el = durations.elapsedSince(slotVideoCall);
                videoCallDuration += el;
                durations.clear(slotVideoCall);
            }
        }
    }

    public void onPk(LiveStreamEngine stream, String msg, String code) {
        if (!isCurrentSource(stream)) return;

        // A request marks the PK start, and any other message that arrives with no pending request
        // is dropped. A stop reports the time since the request, adds the play time to pkDuration
        // and clears both slots.
        if (msg == "request") {
            durations.markNow(slotPkRequest);
        } else if (durations.getSlot(slotPkRequest) <= 0) {
            return;
        }
        if (msg == "start") {
            durations.markNow(slotPkPlay);
        }

        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", "pk");
        builder.appendString("msg", msg);
        builder.appendString("code", code);
        if (msg == "stop") {
            builder.appendLong("duration", durations.elapsedSince(slotPkRequest));
            long el = durations.elapsedSince(slotPkPlay);
            pkDuration += el;
            durations.clear(slotPkRequest);
            durations.clear(slotPkPlay);
        }
        send(builder);
    }

    /// 是否回到直播间坐标， true 不在直播间，false在直播间
    public void reportBackground(boolean inBackground) {
        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", "gotoBackground");
        builder.appendLong("code", inBackground ? 1 : 0);
        send(builder);
    }

    /// 是否连接耳机
    public void reportHeadset(boolean hasHeadset) {
        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", "hasHeadSet");
        builder.appendLong("code", hasHeadset ? 1 : 0);
        send(builder);
    }

    /// 是否开启耳返
    public void reportEarBack(boolean enabled) {
        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", "enableEarBack");
        builder.appendLong("code", enabled ? 1 : 0);
        send(builder);
    }

    public void reportCameraIndex(int beauty, int filter) {
        // Only changed values are sent, so one call may add zero, one or two records.
        if (beauty != beautyIndex) {
            beautyIndex = beauty;

            QueryBuilder builder = new QueryBuilder();
            builder.appendString("type", "cameraBeautyIndex");
            builder.appendLong("code", beauty);
            send(builder);
        }

        if (filter != filterIndex) {
            filterIndex = filter;

            QueryBuilder builder = new QueryBuilder();
            builder.appendString("type", "cameraFilterIndex");
            builder.appendLong("code", filter);
            send(builder);
        }
    }

    private void reportEnd() {
        // Nothing is sent until a start has marked the connect slot.
        if (durations.getSlot(slotConnect) <= 0) {
            return;
        }
        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", "end");
        fillDurations(builder);
        send(builder);
    }

    public void release() {
        // The final ping and release record are sent before the bucket is closed, because send
        // drops records once reporter is null.
        ping();

        long elapsed = durations.elapsedSince(slotLive);
        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", "release");
        builder.appendLong("duration", elapsed);
        send(builder);

        if (reporter != null) {
            reporter.close();
            reporter = null;
        }

        LiveStatisticsReporter.instance.cancel(pingTask);
        LiveStatisticsReporter.instance.cancel(heartbeatTask);
        streamRef = null;
        // Clearing slotLive lets the next start restart the live timer and the ping loop.
        durations.clear(slotLive);
        videoCallCodes = null;
    }

    private void reportStreams(LiveStreamEngine engine) {
        if (engine == null) {
            return;
        }

        StreamStats pull = engine.getPullStats();
        StreamStats push = engine.getPushStats();
        // One record is sent for each of the pull and push stats. The pk scene takes precedence
        // over video_call.
        for (StreamStats s : new StreamStats[]{pull, push}) {
            QueryBuilder builder = new QueryBuilder();
            builder.appendString("type", s.type);
            builder.appendStreamStats(s);
            if (durations.getSlot(slotPkRequest) > 0L) {
                builder.appendString("scene", "pk");
            } else if (videoCallCodes != null && videoCallCodes.size() > 0) {
                builder.appendString("scene", "video_call");
            }
            send(builder);
        }
    }

    private void fillDurations(QueryBuilder builder) {
        // "duration" is measured from the first connect (the slotReconnect mark), not from start.
        // Math.max keeps an unmarked sub-slot from lowering the total: with pkDuration 120 and a
        // play slot running for 30, pk_duration is 150.
        long elapsed = durations.elapsedSince(slotLive);
        long reconnected = durations.elapsedSince(slotReconnect);
        long sub = durations.elapsedSince(slotPkPlay);
        long pk = pkDuration + Math.max(sub, 0L);
        sub = durations.elapsedSince(slotVideoCall);
        long videocall = videoCallDuration + Math.max(sub, 0L);
        builder.appendLong("duration", reconnected);
        builder.appendLong("live_duration", elapsed);
        builder.appendLong("pk_duration", pk);
        builder.appendLong("videocall_duration", videocall);
    }

    private void ping() {
        if (durations.getSlot(slotLive) <= 0) {
            return;
        }
        QueryBuilder builder = new QueryBuilder();
        builder.appendString("type", "ping");
        fillDurations(builder);
        send(builder);
    }

    private void startSession(LiveStreamEngine stream) {
        // Any earlier bucket is closed before the new one is created, so only one session's bucket
        // is open at a time.
        if (reporter != null) {
            reporter.close();
            reporter = null;
        }

        long liveId = LiveManager.INSTANCE.getLiveId();
        String myUsrId = UserPreferences.instance.getCurrentUserId();

        QueryBuilder builder = new QueryBuilder();
        builder.appendUser(myUsrId, UserPreferences.instance.getCountryCode());
        // Appending the current time in milliseconds makes each start's session id distinct for
        // the same user.
        builder.appendString("session_id", myUsrId + "_" + System.currentTimeMillis());
        builder.appendLong("liveId", liveId);
        builder.appendLong("roomIndex", LiveManager.INSTANCE.getLiveModel().index);
        builder.appendLong("userIndex", UserManager.getCurrentUser().sid);
        builder.appendLong("enable_rtc", LiveManager.INSTANCE.getLiveModel().call_limit == 2L ? 1 : 0);
        builder.appendLong("enable_pk", LiveManager.INSTANCE.getLiveModel().pkLimit == 2L ? 1 : 0);
        builder.appendString("rtc_type", LiveManager.INSTANCE.getLiveModel().rtc_type);
        // A null stream records "unknown" for both SDK fields instead of failing.
        builder.appendString("sdk_ver", stream == null ? "unknown" : stream.getRoomId());
        builder.appendString("sdk_type", stream != null ? stream.getStreamId() : "unknown");
        builder.appendDeviceInfo();
        if (videoProfile != null) {
            builder.appendString("live_resolution", videoProfile.getHeight() + "*" + videoProfile.getWidth());
            String cdn = TextUtils.isEmpty(videoProfile.label) ? "none" : videoProfile.label;
            builder.appendString("cdn", cdn);
            builder.appendLong("bitrate_mode", videoProfile.dropCount);
            builder.appendLong("encode_mode", videoProfile.getFps());
        } else {
            builder.appendString("live_resolution", "0*0");
        }
        // The tags built above become the bucket's base query, and each later send adds records to
        // this bucket.
        reporter = LiveStatisticsReporter.newBucket("https://streaming-media-qos.studio.example/qos/live/publish", builder.toString());
    }

    private void send(QueryBuilder builder) {
        if (reporter == null) {
            Logger2.d(TAG, "ignore, " + builder.toString());
            return;
        }
        // Runtime info is appended only to records that are actually added to a bucket.
        builder.appendRuntimeInfo();
        reporter.add(builder);
    }

    /**
     * The check passes only when the event's engine is the very object given to start and is still
     * reachable. A stale engine's late callbacks are ignored.
     */
    private boolean isCurrentSource(LiveStreamEngine src) {
        if (streamRef == null) {
            Logger2.d(TAG, "checkValid false !!!!");
            return false;
        }

        LiveStreamEngine wm = streamRef.get();
        if (wm == null) {
            Logger2.d(TAG, "checkValid false !!!!");
            return false;
        }
        if (wm != src) {
            Logger2.d(TAG, "checkValid false !!!!");
            return false;
        }

        return true;
    }
}
