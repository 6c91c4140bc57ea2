/*
 * Publishes a live audio/video stream through the external Streamer library, feeding it encoded
 * frames and sequence headers that callers pass in. configure builds the audio and video
 * MediaFormats, the bitrate/fps parameter maps and the SEI filter; startPublish then creates a
 * Streamer, and the send methods forward data to it until stopPublish closes it. The inner
 * StreamListener takes Streamer events, posts them onto the shared Handler and reports them to the
 * LiveStreamCallback. It also runs a 5-second loop that fills push/pull StreamStats from Qos
 * counters. BitrateTracker reads those stats on its own 5-second loop to decide when bitrate has
 * stayed too low.
 */
package com.lorrenia.livelib.room.sdk.kax;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lorrenia.common.utils.Analytics;
import com.lorrenia.common.utils.stats.StreamStats;
import com.lorrenia.livelib.room.sdk.BackgroundSeiSource;
import com.lorrenia.livelib.room.sdk.LiveStreamCallback;
import com.lorrenia.livelib.room.sdk.LiveStreamEngine;
import com.lorrenia.livelib.room.sdk.LyricSeiSource;
import com.lorrenia.livelib.room.sdk.MediaConfig;
import com.lorrenia.livelib.room.sdk.SeiFilter;
import com.lorrenia.livelib.room.sdk.StreamLoader;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.live.video.PreviewScheduler;
import com.lorrenia.quasato.live.video.encoder.CodecProfile;
import com.lorrenia.quasato.user.UserPreferences;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.stari.net.Qos;
import sdk.stari.net.Stream;
import sdk.stari.net.Streamer;
import sdk.stari.player.Utils;

/**
 * LiveStreamEngine implementation whose working path is configure, then startPublish, then the
 * send methods, then stopPublish; many other interface methods are empty or return fixed values.
 */
public class KaxPublisher implements LiveStreamEngine {
    private static final String TAG = "KaxPublisher";
    protected long roomId;
    protected long liveId;

    /**
     * Subtracted from every media timestamp before it reaches the streamer; startPublish resets it
     * to 0.
     */
    protected long timeOffset;

    protected MediaConfig streamConfig;
    protected LiveStreamCallback callback;
    //for lyric/playback...etc
    private SeiFilter session;
    /**
     * Registered with session in configure; setUserInfo, setSessionInfo and setLiveInfo forward to
     * its play, pause and stop.
     */
    private LyricSeiSource eventSink;
    /**
     * Created and registered with session only on the first setSpeakerOn call.
     */
    private BackgroundSeiSource audioProcessor;

    private MediaFormat audioFormat;
    private MediaFormat videoFormat;

    private String pushUrl;
    private String peerInfo;

    private String streamName;
    private Context context;
    private PreviewScheduler videoController;

    /**
     * Non-null only between startStreamer and stopPublish; every send method and isRunning test
     * it.
     */
    private Streamer streamer = null;

    /**
     * Kept so applySequenceHeaders can resend the headers to a newly created streamer and again
     * when it connects.
     */
    private byte[] audioHeader = null;
    private byte[] videoHeader = null;
    /**
     * Starts as empty maps so startPublish's null check passes even before configure; configure
     * replaces both.
     */
    private HashMap<String, Object> videoParams = new HashMap<>();
    private HashMap<String, Object> audioParams = new HashMap<>();
    private StreamListener statsListener;
    /**
     * Cleared on each new streamer; handleConnected sets it so its one-time work runs once per
     * streamer.
     */
    private boolean notified = false;

    protected int bitrate;
    protected int frameRate;
    protected int minBitrate;
    protected int maxBitrate;
    private BitrateTracker bitrateTracker;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so that thread needs
     * a Looper; every posted task, tracker tick and stats report runs there.
     */
    protected Handler handler = new Handler();

    /**
     * Lower bound applied to the fps that onBitrateChange receives from the streamer.
     */
    private final int minFrameRate = 5;

    public KaxPublisher(PreviewScheduler videoCtrl) {
        Log.d(TAG, "KaxPublisher()");
        videoController = videoCtrl;
        // Loads the streaming library with the current user id and OAuth token as soon as the
        // publisher is built.
        StreamLoader.loadKax(UserPreferences.instance.getCurrentUserId(), UserPreferences.instance.getOauthToken(), false);
    }

    public void setPushUrl(String url) {
        Log.d(TAG, "setPushUrl:" + url);
        this.pushUrl = url;
    }

    /**
     * Must run before startPublish, sendVideo, setSpeakerOn or stopPreview, since those use the
     * formats, params and session set here.
     */
    public void configure(Context ctx, String streamName, long roomId, long liveId, MediaConfig cfg) {
        Analytics.tracker.trackEvent("publish","KaxPublisherConfig");
        this.streamName = streamName;
        this.context = ctx;
        this.liveId = liveId;
        this.roomId = roomId;
        this.streamConfig = cfg;
        //init audio
        this.audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                streamConfig.audioSampleRate,
                streamConfig.audioChannels);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, streamConfig.audioChannels == 1 ? 16 : 12);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 48000);
        HashMap<String, Object> audioParams = new HashMap<>();
        // The audio map handed to Streamer.create carries the config's audioBitrate under the
        // "max-delay" key.
        audioParams.put("max-delay", streamConfig.audioBitrate);
        this.audioParams = audioParams;

        //init video
        int depth = cfg.getDepth();
        // The bounds are percentages of depth: with depth 1000, videoQuality 120 and minFps 50,
        // max is 1200, min is 500 and the initial bitrate is their midpoint, 850.
        int maxBitrate = depth * cfg.videoQuality / 100;
        int minBitrate = depth * cfg.minFps / 100;
        int defaultBitrate = (maxBitrate + minBitrate) / 2;
        // Another percentage: lowFps 15 with maxFps 100 gives 15 * 100 / 100 = 15 fps, which also
        // goes into the video format and "min-fps".
        int frmRate = cfg.lowFps * cfg.maxFps / 100;
        this.frameRate = frmRate;
        this.minBitrate = minBitrate;
        this.maxBitrate = maxBitrate;
        CodecProfile.getInstance().setEncodeSize(maxBitrate, minBitrate);
        CodecProfile.getInstance().setPreviewSize(frmRate, cfg.lowFps);

        this.videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, cfg.getWidth(), cfg.getHeight());
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        HashMap<String, Object> videoParams = new HashMap<>();
        videoParams.put("max-delay", cfg.reconnectIntervalMs);
        videoParams.put("init-bitrate", defaultBitrate);
        videoParams.put("min-bitrate", minBitrate);
        videoParams.put("max-bitrate", maxBitrate);

        videoParams.put("min-fps", frmRate);
        videoParams.put("max-fps", cfg.lowFps);
        // The streamer's internal bitrate control is turned on only when the config's retryCount
        // is 0.
        videoParams.put("internal-bitrate-control", cfg.retryCount == 0);
        this.videoParams = videoParams;
        this.bitrate = defaultBitrate;
        Log.i(TAG, "default bitrate:" + bitrate + ",fps:" + frameRate);

        Log.i(TAG, "configVideo,outputWidth:" + this.streamConfig.getWidth() + //
                ",outputHeight:" + this.streamConfig.getHeight() + //
                ",frameRate:" + this.streamConfig.lowFps + //
                ",videoMaxDelay:" + this.streamConfig.reconnectIntervalMs + //
                ",videoBitrate:" + this.streamConfig.getDepth() + //
                ",videoBitrateMinPercent:" + this.streamConfig.minFps + //
                ",videoBitrateMaxPercent:" + this.streamConfig.videoQuality + //
                ",audioBitrate:" + this.streamConfig.outputSampleRate + //
                ",audioChannelCount:" + this.streamConfig.audioChannels + //
                ",audioSamplerate:" + this.streamConfig.audioSampleRate + //
                ",audioMaxDelay:" + this.streamConfig.audioBitrate);
        // The SEI filter is keyed by streamName, and the lyric source is registered before any
        // frame can be sent.
        this.session = new SeiFilter(SeiFilter.SeiUuidType.SM, streamName);
        this.eventSink = new LyricSeiSource();
        session.registerSource(eventSink);
    }

    /**
     * Returns true whenever it reaches startStreamer, even if that call fails to create a
     * streamer.
     */
    public boolean startPublish() {
        Analytics.tracker.trackEvent("publish","startPublish_kax");
        Log.i(TAG, "startPublish");
        if (videoParams == null || audioParams == null) {
            Log.e(TAG, "please configVideo/configAudio ");
            return false;
        }
        // The old listener is marked closed so late callbacks from the previous streamer are
        // ignored; startStreamer installs a new one.
        if (statsListener != null) {
            statsListener.close();
            statsListener = null;
        }
        timeOffset = 0;
        // The tracker is created and started only when none exists, so repeated startPublish calls
        // do not stack tick loops.
        if (bitrateTracker == null) {
            bitrateTracker = new BitrateTracker();
            bitrateTracker.start();
        }
        startStreamer();
        return true;
    }

    @Override
    public int startPublish(String urls, String peerInfo, boolean secondPub, boolean sync, int width, int height) {
        return 0;
    }

    /**
     * The release argument is not used; the listener, streamer and tracker are shut down in that
     * order and each reference is cleared.
     */
    public void stopPublish(boolean release) {
        Log.i(TAG, "stopPublish");
        Analytics.tracker.trackEvent("publish","stopPublish_kax");
        if (statsListener != null) {
            statsListener.close();
            statsListener = null;
        }
        if (streamer != null) {
            streamer.close();
            streamer = null;
        }
        if (bitrateTracker != null) {
            bitrateTracker.stop();
            bitrateTracker = null;
        }
        // Drops every pending task on the shared handler, which ends the stats loop and any queued
        // tracker tick or callback report.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void close() {

    }

    @Override
    public void flush() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setVideoFrame(int width, int height, int fmt, EGLContext ctx) {

    }

    @Override
    public void sendVideo(byte[] data, int len, int flags, long ts, long dts) {
        // The timestamp is divided by 10000 and shifted by timeOffset; frames that arrive before a
        // streamer exists are dropped, not queued.
        long timeMs = ts / 10000 - timeOffset;
        if (streamer != null) {
            // The same flags == 0x2A test is passed as a boolean to both appendSei and
            // sendVideoData.
            data = session.appendSei(0, data, len, (flags == 0x2A), timeMs);
            streamer.sendVideoData(timeMs, data, flags == 0x2A);
        }
    }

    @Override
    public void sendPcm(byte[] data, int len, long ts) {
        // Audio goes to the streamer as given; len is not used and no SEI is added.
        long timeMs = ts / 10000 - timeOffset;
        if (streamer != null) {
            streamer.sendAudioData(timeMs, data);
        }
    }

    @Override
    public void sendAudio(byte[] data) {
        // The bytes given here are stored as the video sequence header and sent with videoFormat,
        // so a streamer created later still gets them.
        this.videoHeader = data;
        if (streamer != null) {
            streamer.setVideoSequenceHeader(data, videoFormat);
        }
    }

    @Override
    public void sendSei(byte[] data) {
        // The bytes given here are stored as the audio sequence header and sent with audioFormat;
        // they are also replayed on later streamers.
        this.audioHeader = data;
        if (streamer != null) {
            streamer.setAudioSequenceHeader(data, audioFormat);
        }
    }

    @Override
    public void pauseAudio() {
        Log.d(TAG, "onActivityPause");
    }

    @Override
    public void resumeAudio() {
        Log.d(TAG, "onActivityResume");
    }

    @Override
    public void stopPreview() {
        // Acts only when the video format's size differs from the configured output size;
        // otherwise nothing changes.
        int vw = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        int vh = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
        if (vw != streamConfig.getWidth() || vh != streamConfig.getHeight()) {
            videoFormat.setInteger(MediaFormat.KEY_WIDTH, streamConfig.getWidth());
            videoFormat.setInteger(MediaFormat.KEY_HEIGHT, streamConfig.getHeight());

            // Here max is the full depth, not a percentage: depth 1000 and minFps 50 give max
            // 1000, min 500 and init 750; the live streamer gets the updated map.
            maxBitrate = streamConfig.getDepth();
            minBitrate = maxBitrate * streamConfig.minFps / 100;
            videoParams.put("max-bitrate", maxBitrate);
            int defaultBitrate = (maxBitrate + minBitrate) / 2;
            videoParams.put("init-bitrate", defaultBitrate);
            videoParams.put("min-bitrate", minBitrate);
            if (null != streamer) {
                streamer.changeVideoParams(videoParams);
            }
        }
    }

    @Override
    public void setSpeakerOn(boolean yesno) {
        // Requires configure to have created session; the background source is registered once and
        // reused afterwards.
        if (audioProcessor == null) {
            audioProcessor = new BackgroundSeiSource();
            session.registerSource(audioProcessor);
        }
        audioProcessor.setBackground(yesno);
    }

    @Override
    public void setUserInfo(String uid, long pos) {
        // Does nothing until configure has created the lyric source.
        if (eventSink != null) {
            eventSink.play(uid, pos);
        }
    }

    @Override
    public void setSessionInfo(String uid, long pos) {
        if (eventSink != null) {
            eventSink.pause(uid, pos);
        }
    }

    @Override
    public void setLiveInfo(String uid, long pos) {
        if (eventSink != null) {
            eventSink.stop(uid, pos);
        }
    }

    /**
     * Closes any previous streamer, then builds a new one with a new listener; callers run this on
     * restart too.
     */
    private void startStreamer() {
        if (streamer != null) {
            streamer.close();
        }
        // Clearing notified lets the new streamer's first connection fire onStarted and start the
        // stats loop again.
        notified = false;
        this.statsListener = new StreamListener();
        // With a push URL the stream goes to that URI; otherwise it is created from liveId and an
        // empty string, and onConnected later learns the URL.
        if (!TextUtils.isEmpty(pushUrl)) {
            Uri uri = Uri.parse(pushUrl);
            streamer = Streamer.create(Stream.Type.LIVE, uri, 15 * 60 * 1000, audioParams, videoParams, statsListener);
        } else {
            streamer = Streamer.create(Stream.Type.LIVE, String.valueOf(liveId), "", 15 * 60 * 1000, audioParams, videoParams, statsListener);
        }
        Log.i(TAG, " startPush," + System.currentTimeMillis() + "," + streamer + "," + pushUrl);
        // Headers received before this call are sent at once, so the new streamer does not wait
        // for the encoder to send them again.
        applySequenceHeaders(streamer);
    }

    /**
     * Each header is sent only if one has already been received; a null streamer is ignored.
     */
    private void applySequenceHeaders(Streamer streamer) {
        if (streamer == null) {
            return;
        }
        if (audioHeader != null) {
            streamer.setAudioSequenceHeader(audioHeader, audioFormat);
        }
        if (videoHeader != null) {
            Log.d(TAG, "setAVSpecific,setVideoSequenceHeader,size:" + videoHeader.length);
            streamer.setVideoSequenceHeader(videoHeader, videoFormat);
        }
    }

    /**
     * Builds a JSON object with roomId, livId and creatorPeerInfo as strings and sends it through
     * callback.onInfo under the "kax" key; a JSONException drops the report without notice.
     */
    private void updatePeerInfo(String peerInfo) {
        if (null == callback) {
            return;
        }
        Log.d(TAG, "updatePeerInfo:" + peerInfo);
        try {
            JSONObject jo = new JSONObject();
            jo.put("roomId", "" + roomId);
            jo.put("livId", "" + liveId);
            jo.put("creatorPeerInfo", peerInfo);
            String json = jo.toString();
            callback.onInfo("kax", json, peerInfo);
        } catch (JSONException ignore) {
        }
    }

    private void postTask(Runnable r) {
        handler.post(r);
    }

    private void postTaskDelayed(Runnable r, int delay) {
        handler.postDelayed(r, delay);
    }

    /**
     * Watches the push bitrate every 5 seconds on the handler and, when it stays low for a full
     * interval, stops itself and calls callback.onResumed.
     */
    class BitrateTracker {
        private int intervalMs = 60 * 1000;
        private int avgBitrate;
        private long startTime;
        private boolean stopped = false;
        private int sampleCount;

        public void start() {
            this.sampleCount = 1;
            // The average starts at the maximum bitrate with a weight of one sample, so a few low
            // samples do not pull it under the limit at once.
            this.avgBitrate = KaxPublisher.this.maxBitrate;
            this.stopped = false;
            startTime = System.currentTimeMillis();
            this.tick();
        }

        public void stop() {
            this.stopped = true;
        }

        /**
         * Restarts the loop only if it had stopped; startTime keeps its old value.
         */
        void resume() {
            if (stopped) {
                this.stopped = false;
                this.sampleCount = 1;
                this.avgBitrate = KaxPublisher.this.maxBitrate;
                tick();
            }
        }

        /**
         * Each tick posts the next one only while not stopped, so stop ends the loop after at most
         * one more check.
         */
        void tick() {
            KaxPublisher.this.handler.postDelayed(() -> {
                if (stopped) {
                    return;
                }
                update(getPushStats());
                if (!stopped) {
                    tick();
                }
            }, 1000 * 5);
        }

        /**
         * Takes netBitrate from the push stats that StreamListener fills; the average is weighted
         * by sampleCount.
         */
        void update(StreamStats stats) {
            final long now = System.currentTimeMillis();
            long slapTime = now - startTime;
            if (slapTime <= 0) {
                return;
            }

            int bitrate = stats.netBitrate;
            // Running mean: average 800 over 1 sample plus a new 400 gives (800 * 1 + 400) / 2 =
            // 600.
            avgBitrate = (this.avgBitrate * sampleCount + bitrate) / (sampleCount + 1);

            String info = "LiveBitrateTracker,avg:" + avgBitrate + "|" + minBitrate + ",count:" + sampleCount + ",slaps:" + slapTime;
            if (avgBitrate < minBitrate) {
                Log.w(TAG, info);
            } else {
                Log.d(TAG, info);
            }
            // With a 60 s interval, minBitrate 500 gives a low mark of 400; an average of 350 with
            // a latest sample of 300 stops the tracker, but an average of 420 or a latest sample
            // of 600 keeps it going.
            if (slapTime > this.intervalMs) {
                // the stream is given up only when both the average and the latest sample stay low
                double lowBitrate = minBitrate * 0.8;
                if (avgBitrate >= lowBitrate || bitrate > minBitrate) {
                    // Halving the weight and moving startTime back by half an interval lets newer
                    // samples count more, and the next check comes 30 s later.
                    sampleCount = sampleCount / 2;
                    startTime = System.currentTimeMillis() - this.intervalMs / 2;
                } else {
                    Log.w(TAG, "LiveBitrateTracker,lowbitrate,should close");
                    this.stopped = true;
                    if (streamer != null && callback != null) {
                        // Called only while a streamer exists and a callback is set; the tracker
                        // stays stopped until resume.
                        callback.onResumed();
                    }
                }
            }
            this.sampleCount++;
        }
    }

    /**
     * Each streamer gets its own listener; close makes it ignore later events, and every event
     * also checks that it comes from the current streamer.
     */
    class StreamListener implements Streamer.Listener {
        private boolean closed = false;
        private StreamStats videoStats;
        private StreamStats audioStats;
        private Qos lastVideoQos;
        private Qos lastAudioQos;
        private long connectTime = 0;
        private long lastStatsTime = 0;

        public void close() {
            closed = true;
        }

        public StreamStats getVideoStats() {
            if (videoStats == null) {
                videoStats = new StreamStats("video");
            }
            return videoStats;
        }

        public StreamStats getAudioStats() {
            if (audioStats == null) {
                audioStats = new StreamStats("audio");
            }
            return audioStats;
        }

        @Override
        public void onConnected(Streamer streamer, String url, String peerInfo) {
            // A closed listener and an event from a streamer that is no longer current are both
            // ignored.
            if (closed) {
                return;
            }
            Log.i(TAG, "onConnected:" + streamer);
            if (KaxPublisher.this.streamer != streamer) {
                return;
            }
            Analytics.tracker.trackEvent("publish","onConnected_kax");
            connectTime = System.currentTimeMillis();

            // When publishing started without a push URL, the URL and peer info from the server
            // are kept for getServerUrl and updatePeerInfo.
            if (TextUtils.isEmpty(KaxPublisher.this.pushUrl)) {
                KaxPublisher.this.pushUrl = url;
                KaxPublisher.this.peerInfo = peerInfo;
            }
            // Headers are sent again on every connect, including reconnects of the same streamer.
            applySequenceHeaders(KaxPublisher.this.streamer);
            postTask(() -> this.handleConnected());
        }

        private void handleConnected() {
            if (closed) {
                return;
            }
            // notified is reset only when a new streamer is created, so onStarted, the peer-info
            // update and the stats loop start at most once per streamer, even across reconnects.
            if (!notified) {
                notified = true;
                if (callback != null) {
                    callback.onStarted();
                }
                if (!TextUtils.isEmpty(KaxPublisher.this.peerInfo)) {
                    String peerInfoStr = KaxPublisher.this.peerInfo;
                    updatePeerInfo(peerInfoStr);
                }
                // Starts the stats loop 5 s after the first connect; it keeps running until the
                // listener closes, the streamer is cleared or stopPublish drops the handler's
                // tasks.
                postTaskDelayed(() -> this.reportStats(), 5000);
            }
        }

        @Override
        public void onClose(Streamer streamer, int error, String description) {
            if (closed) {
                return;
            }
            Log.i(TAG, "onClose,event:" + error + ",description:" + description + ",streamer:" + streamer);
            if (KaxPublisher.this.streamer != streamer) {
                return;
            }

            Analytics.tracker.trackEvent("publish","onClose_kax,error=" + error + ",desc=" + description);
            // The error code reaches the callback through the handler, not on the calling thread.
            postTask(() -> this.reportClose(error));
        }

        private void reportClose(int error) {
            if (callback != null) {
                callback.onError(error);
            }
        }

        @Override
        public void onBitrateChange(Streamer streamer, int oldBit, int newBit, int fps) {
            if (closed) {
                return;
            }
            Log.i(TAG, "onBitrateChange: " + oldBit + "->" + newBit + "," + streamer + ", fps:" + fps);
            if (KaxPublisher.this.streamer != streamer) {
                return;
            }

            // Raises an fps below 5 to 5 before it is stored and sent to the preview controller.
            if (fps < minFrameRate) {
                fps = minFrameRate;
            }
            bitrate = newBit;
            frameRate = fps;
            if (videoController != null) {
                // newBit is multiplied by 1000 for the video controller; bitrate and frameRate
                // keep the streamer's own value, which reportStats uses as the expected figures.
                videoController.applyHotConfig(newBit * 1000, fps, -1, -1);
            }
            postTask(() -> this.reportBitrate(oldBit, newBit));
        }

        private void reportBitrate(int oldBit, int newBit) {
            if (callback != null) {
                callback.onStatus(oldBit, newBit);
            }
        }

        @Override
        public void onForceVideoKeyFrame(Streamer streamer) {
            if (closed) {
                return;
            }
            Log.i(TAG, "onForceVideoKeyFrame," + videoController);
            if (videoController != null) {
                videoController.forceKeyFrame();
            }
        }

        /**
         * Refreshes both stats objects from the current streamer's Qos, keeps copies for the next
         * delta and schedules itself again after 5 s.
         */
        private void reportStats() {
            if (closed) {
                return;
            }
            if (KaxPublisher.this.streamer == null) {
                return;
            }

            Qos videoQos = KaxPublisher.this.streamer.getVideoQos();
            Qos audioQos = KaxPublisher.this.streamer.getAudioQos();

            StreamStats videoStats = getVideoStats();
            fillStats(videoStats, videoQos, lastVideoQos);
            videoStats.expectBitrate = KaxPublisher.this.bitrate;
            videoStats.expectFps = KaxPublisher.this.frameRate;
            // The clones are the baseline for the next call, so the next figures cover only the
            // next period.
            lastVideoQos = (Qos) videoQos.clone();
            fillStats(getAudioStats(), audioQos, lastAudioQos);
            lastAudioQos = (Qos) audioQos.clone();
            lastStatsTime = System.currentTimeMillis();

            postTaskDelayed(() -> this.onStatsTick(), 5000);
        }

        private void onStatsTick() {
            reportStats();
        }

        /**
         * Turns Qos byte and packet counters into rates; a null Qos leaves the stats unchanged.
         */
        private void fillStats(StreamStats stats, Qos qos, Qos last) {
            if (qos == null) {
                return;
            }

            long upSpeed = 0;
            long downSpeed = 0;
            long upTime = 0;
            long dataCnt = 0;
            long dropCnt = 0;
            if (last == null) {
                // On the first sample the counts are totals since connect and the period is
                // measured from connectTime; later samples use deltas since the last report.
                upSpeed = 8L * qos.getTotalBytes() / 1024;
                downSpeed = 8L * qos.getOutgoingBytes() / 1024;
                upTime = (System.currentTimeMillis() - connectTime);
                dataCnt = qos.getTotalPackets();
                dropCnt = qos.getDroppedPackets();
            } else {
                upSpeed = 8L * (qos.getTotalBytes() - last.getTotalBytes()) / 1024;
                downSpeed = 8L * (qos.getOutgoingBytes() - last.getOutgoingBytes()) / 1024;
                upTime = System.currentTimeMillis() - lastStatsTime;
                dataCnt = qos.getTotalPackets() - last.getTotalPackets();
                dropCnt = qos.getDroppedPackets() - last.getDroppedPackets();
            }

            if (upTime > 0) {
                // Bytes become kilobits and then a per-second rate: 640000 bytes in 5000 ms gives
                // 8 * 640000 / 1024 = 5000, then 1000 * 5000 / 5000 = 1000.
                upSpeed = 1000 * upSpeed / upTime;
                downSpeed = 1000 * downSpeed / upTime;
                stats.fps = (dataCnt - dropCnt) * 1000.0f / upTime;
                stats.dataBitrate = (int) upSpeed;
                stats.netBitrate = (int) downSpeed;
            }

            // With 80 packets of which 5 were dropped in 5000 ms, fps is 75 * 1000 / 5000 = 15 and
            // dropRate is 5 / 80 = 0.0625.
            if (dataCnt > 0) {
                stats.dropRate = (1.0f * dropCnt) / dataCnt;
            }
        }
    }

    @Override
    public void setCallback(LiveStreamCallback callback) {
        this.callback = callback;
    }

    @Override
    public StreamStats getPullStats() {
        // Returns the listener's audio stats; without a listener a new, unfilled object is
        // returned each time.
        if (statsListener != null) {
            return statsListener.getAudioStats();
        }
        return new StreamStats("audio");
    }

    @Override
    public StreamStats getPushStats() {
        // BitrateTracker reads this; without a listener it gets a new, unfilled video stats
        // object.
        if (statsListener != null) {
            return statsListener.getVideoStats();
        }
        return new StreamStats("video");
    }

    @Override
    public String getRoomId() {
        // The room id reported here is the library version string from Utils.
        return Utils.getVersion();
    }

    @Override
    public String getStreamId() {
        return "kax";
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void startPreview() {

    }

    @Override
    public void setFrontCamera(boolean frontCamera) {

    }


    @Override
    public int getFps() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getBitrate() {
        return 0;
    }

    @Override
    public int getBufferedFrames() {
        return frameRate;
    }

    @Override
    public int getDroppedFrames() {
        return bitrate;
    }

    @Override
    public String getServerUrl() {
        return pushUrl;
    }

    @Override
    public void setEffect(AudioEffectType eof, AEParam aep) {

    }

    @Override
    public void setCameraOn(boolean yesno) {

    }

    @Override
    public int getErrorCode() {
        return 2;
    }

    @Override
    public void setBitrate(long bitrate) {

    }

    @Override
    public int getLevel(int level) {
        return 0;
    }

    @Override
    public int resolveKey(String keyName) {
        return 0;
    }

    @Override
    public int getStatus(int keyId) {
        return 0;
    }

    @Override
    public int getFlag(int keyId) {
        return 0;
    }

    @Override
    public int getIntOption(int keyId) {
        return 0;
    }

    @Override
    public void setRoomInfo(long roomId, String pkUrl) {

    }

    @Override
    public void setTag(long roomId, String tag) {

    }

    @Override
    public void setAudioFlags(long mask, boolean yesno, boolean forCaster) {

    }

    /** Whether a streamer publishes (between startPublish and stopPublish). */
    @Override
    public boolean isRunning() {
        return streamer != null;
    }

    /** The streamer takes no separate microphone switch: the host's audio goes with the stream. */
    @Override
    public void setMicMuted(boolean muted) {
        Log.i(TAG, "setMicMuted:" + muted);
    }

    /**
     * Restarts the bitrate tracker only if one exists and it had stopped itself or been stopped.
     */
    public void resetBitrateTracker() {
        if (null != bitrateTracker) {
            bitrateTracker.resume();
        }
    }

    @Override
    public long getUptime() {
        return 0;
    }
}
