package com.lorrenia.ktvlib.controller;

import android.content.Context;
import android.text.TextUtils;

import com.lorrenia.ktvlib.helper.StreamInfoUtils;
import com.lorrenia.ktvlib.settings.PartyLogListener;
import com.lorrenia.ktvlib.stream.BaseStreamController;
import com.lorrenia.ktvlib.stream.PlaybackController;
import com.lorrenia.ktvlib.stream.StreamEventListener;
import com.lorrenia.ktvlib.stream.sdk.KtvStreamController;
import com.lorrenia.ktvlib.stream.sdk.KtvStreamEngine;

/**
 * The solo room's stream on the room's stream engine: a listener plays the singer's stream, the
 * singer publishes the song (and a duet's singers play each other). One stream runs at a time; a
 * new one stops the one before. While the room is minimized the float window keeps it playing.
 */
public class StreamController implements ChorusWindow {
    private static final String ROOM_TYPE = "kaxroom";
    private static final long SAMPLE_RATE = 44100;

    private final KtvStreamEngine engine = new KtvStreamEngine();
    private PartyLogListener logListener;
    private StreamEventListener callback;
    private BaseStreamController.StreamListener streamListener;
    private KtvStreamController stream;
    private String playUrl;
    private String publishUrl;
    /** Whether a stream runs. */
    public boolean running;

    /** The room [roomId]'s stream for the user [userId]. */
    public StreamController(long roomId, String userId, PartyLogListener logListener) {
        this.logListener = logListener;
    }

    public void init(Context context, StreamInfoUtils.KaxInfoBase info) {
        engine.init(context, info);
    }

    public void setLogListener(PartyLogListener logListener) {
        this.logListener = logListener;
    }

    /** Who hears of the stream's events (rendering, buffering, closing). */
    public void setCallback(StreamEventListener callback) {
        this.callback = callback;
        if (stream != null) {
            stream.setEventListener(callback);
        }
    }

    /** Plays [url]: the duet's pushed stream ([pushed]) or the room's audio. */
    public void startStreamFor(boolean pushed, boolean foreground, String url) {
        start(url, null, null);
    }

    /** Publishes this user's singing to [streams]' first address. */
    public void startStreams(long atUid, String... streams) {
        start(null, streams != null && streams.length > 0 ? streams[0] : null, streamListener);
    }

    /** Starts the last stream again, its listener told when it plays. */
    public void restartStream(long atUid, BaseStreamController.StreamListener listener) {
        start(playUrl, publishUrl, listener);
    }

    public void startStreamWithUrls(long atUid, String audioPlay, String pushPublish, BaseStreamController.StreamListener listener) {
        start(audioPlay, pushPublish, listener);
    }

    private void start(String play, String publish, BaseStreamController.StreamListener listener) {
        stop();
        playUrl = play;
        publishUrl = publish;
        streamListener = listener;
        if (engine.context == null || (TextUtils.isEmpty(play) && TextUtils.isEmpty(publish))) {
            return;
        }
        stream = new KtvStreamController();
        stream.setEventListener(callback);
        stream.setListener(listener);
        stream.start(engine, ROOM_TYPE, 0, SAMPLE_RATE);
        if (TextUtils.isEmpty(play)) {
            stream.getReporter().updateSession(publish);
        } else {
            stream.updateSdkInfo(play, publish);
        }
        running = true;
        if (logListener != null) {
            logListener.controller = this;
        }
    }

    public void sendAudioFrame(byte[] audio, int size, long userSendTimeUs, long sendTimeTs) {
        if (stream != null && stream.getReporter() != null) {
            stream.getReporter().sendAudioData(audio, size, userSendTimeUs, sendTimeTs);
        }
    }

    /** The encoder's codec header, sent ahead of the audio. */
    public void sendAudio(byte[] codecConfig) {
        if (stream != null && stream.getReporter() != null) {
            stream.getReporter().setCodecConfig(codecConfig);
        }
    }

    /** The running stream's player; null while none runs. */
    public PlaybackController getPlayer() {
        return stream != null ? stream.getPlaybackController() : null;
    }

    /** Ends this user's singing stream, then runs [onStopped]. */
    public void stopSinging(Runnable onStopped) {
        stop();
        if (onStopped != null) {
            onStopped.run();
        }
    }

    /** Holds the playback (the room goes to its float window or to the background). */
    public void pause() {
        if (getPlayer() != null) {
            getPlayer().pause();
        }
    }

    public void onBackground() {
        pause();
    }

    public void onForeground() {
        if (getPlayer() != null) {
            getPlayer().resume();
        }
    }

    public void stop() {
        if (stream != null) {
            stream.stop();
            stream = null;
        }
        running = false;
    }

    /** Plays the last stream again after it was stopped (a call, the room coming back). */
    public void resume() {
        if (!running) {
            start(playUrl, publishUrl, streamListener);
        }
    }

    public void release() {
        stop();
        callback = null;
        streamListener = null;
    }

    public void destroy() {
        release();
        playUrl = null;
        publishUrl = null;
        if (logListener != null) {
            logListener.release();
        }
    }

    @Override
    public void refresh() {
        resume();
    }

    @Override
    public void updateStream(boolean pushed, boolean audio, String url) {
        startStreamFor(pushed, audio, url);
    }

    /** The float window closes: the stream ends with it. */
    @Override
    public void onEvent() {
        destroy();
    }
}
