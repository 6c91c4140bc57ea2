/*
 * Wires a KtvPlaybackController and a KtvStreamReporter together and acts as the listener for
 * both. start creates and initializes the two parts. updateSdkInfo opens the push session and
 * starts playback of the play path. The first rendered frame marks the session ready and starts
 * reporting. Most callbacks go to the registered StreamEventListener unchanged, while sessionReady
 * decides whether a close is reported from onClosed or from stop.
 */
package com.lorrenia.ktvlib.stream.sdk;

import com.lorrenia.ktvlib.stream.BaseStreamController;
import com.lorrenia.ktvlib.stream.RoomTypeInfo;
import com.lorrenia.ktvlib.stream.StreamEngine;
import com.lorrenia.ktvlib.stream.StreamEventListener;

public class KtvStreamController extends BaseStreamController implements StreamEventListener {

    @Override
    public void start(StreamEngine engine, String type, long time, long duration) {
        playbackController = new KtvPlaybackController();
        reporter = new KtvStreamReporter();

        // Playback must be started here before updateSdkInfo, which casts the controller and
        // drives it.
        playbackController.start(engine, type, time);
        playbackController.setListener(this);
        reporter.init(engine, type, duration);
        reporter.setListener(this);
    }

    @Override
    public void updateSdkInfo(String playPath, String pushPath) {
        // reporter is used without a null check, so start must run before updateSdkInfo.
        reporter.updateSession(pushPath);
        if (playbackController != null) {
            KtvPlaybackController controller = (KtvPlaybackController) playbackController;
            // Auto retry is turned off before playback starts, which also makes
            // KtvPlaybackController start the player muted.
            controller.disableAutoRetry();
            // Passing playPath as an input is what makes KtvPlaybackController actually start
            // playback.
            playbackController.setPlayback(true, true, playPath);
        }
    }

    @Override
    public void stop() {
        if (playbackController != null) {
            playbackController.release();
        }
        if (reporter != null) {
            reporter.stop();
            // Before rendering starts, onClosed from the reporter is held back, so stop reports
            // the close itself. Once sessionReady is true, onClosed forwards it instead.
            if (!sessionReady && eventListener != null) {
                eventListener.onClosed();
            }
        }
    }

    public long getPlayDuration() {
        return playbackController.getPlayerContext();
    }

    @Override
    public void onRenderingStart(RoomTypeInfo info) {
        if (reporter != null) {
            // The first rendered frame marks the session ready. startStreaming lets the reporter's
            // stats run once it is also connected.
            sessionReady = true;
            reporter.startStreaming();
            if (listener != null) {
                // getPlayDuration returns the playback controller's player context value.
                listener.onPlayDuration(getPlayDuration());
            }
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (eventListener != null) {
            eventListener.onPlayingChanged(isPlaying);
        }
    }

    @Override
    public void onBufferingStart() {
        if (eventListener != null) {
            eventListener.onBufferingStart();
        }
    }

    @Override
    public void onBufferingEnd() {
        if (eventListener != null) {
            eventListener.onBufferingEnd();
        }
    }

    @Override
    public void onStop(RoomTypeInfo info) {
        if (eventListener != null) {
            eventListener.onStop(info);
        }
    }

    @Override
    public void onRetry(RoomTypeInfo info) {
        // onSessionReady is sent from the second retry on: eventCount 1 is not above initialCount
        // 1, but eventCount 2 is.
        eventCount++;
        if (listener != null && eventCount > initialCount) {
            listener.onSessionReady(info);
        }
        if (eventListener != null) {
            eventListener.onRetry(info);
        }
    }

    @Override
    public void onConnected() {
        if (eventListener != null) {
            eventListener.onConnected();
        }
    }

    @Override
    public void onError(String error) {
        if (eventListener != null) {
            eventListener.onError(error);
        }
    }

    @Override
    public void onStreamStats(int video, int audio, RoomTypeInfo info) {
        if (eventListener != null) {
            eventListener.onStreamStats(video, audio, info);
        }
    }

    @Override
    public void onStopped() {
        if (eventListener != null) {
            eventListener.onStopped();
        }
    }

    @Override
    public void onClosed() {
        if (sessionReady && eventListener != null) {
            eventListener.onClosed();
        }
    }
}
