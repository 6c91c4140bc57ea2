/*
 * Abstract base for a stream session that pairs a StreamReporter with a PlaybackController.
 * Subclasses create both parts in start and act as their listener. Callers register a
 * StreamEventListener for raw events and a StreamListener for session-level callbacks.
 */
package com.lorrenia.ktvlib.stream;

public abstract class BaseStreamController {

    protected StreamReporter reporter;

    protected PlaybackController playbackController;

    protected StreamEventListener eventListener;

    protected StreamListener listener;

    /**
     * Counts retry callbacks; KtvStreamController compares it with initialCount to decide when
     * onSessionReady is sent.
     */
    protected int eventCount = 0;

    protected final int initialCount = 1;

    /**
     * Set once rendering starts; it decides whether a close is reported from stop() or from
     * onClosed.
     */
    protected boolean sessionReady = false;

    public StreamReporter getReporter() {
        return reporter;
    }

    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    public interface StreamListener {

        void onSessionReady(RoomTypeInfo info);

        void onPlayDuration(long duration);
    }

    public void setEventListener(StreamEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setListener(StreamListener listener) {
        this.listener = listener;
    }

    public abstract void start(StreamEngine engine, String streamName, long playDelay, long sampleRate);

    public abstract void updateSdkInfo(String streamName, String params);

    public abstract void stop();
}
