/*
 * Plays the room stream through KtvKaxPlayer and turns its player callbacks into PlaybackListener
 * events. start creates the player view from the engine's context and builds the video listener.
 * setPlayback with a URL then starts the watchdog, attaches the listeners and begins playback. A
 * completion or error schedules a resume one second later while auto retry is on and fewer than 99
 * retries have been made. release marks the controller stopped, sends onStop, leaves the room and
 * disposes pending retries.
 */
package com.lorrenia.ktvlib.stream.sdk;

import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.stream.PlaybackController;
import com.lorrenia.ktvlib.stream.RoomTypeInfo;
import com.lorrenia.ktvlib.stream.StreamEngine;
import com.lorrenia.quasato.ktv.stream.KtvKaxPlayer;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import sdk.stari.player.StarVideoView;

public class KtvPlaybackController extends PlaybackController {
    private KtvStreamEngine engine;

    private StarVideoView.IjkVideoViewListener videoListener;

    /**
     * Native player context delivered through the player's CustomListener; it stays 0 until
     * onPlayerContextReady fires.
     */
    private long playerContext = 0;
    /**
     * Only ever incremented, so at most 99 resumes are scheduled over the controller's life.
     */
    private int retryCount = 0;
    private final int maxRetries = 99;
    /**
     * Set by release; retry paths check it so nothing resumes after release.
     */
    private boolean stopped = false;
    /**
     * Cleared by disableAutoRetry. When false, completions and errors no longer schedule retries
     * and playback starts muted.
     */
    private boolean autoRetry = true;

    private KtvKaxPlayer player = new KtvKaxPlayer();

    private io.reactivex.disposables.CompositeDisposable disposables;

    @Override
    public void start(StreamEngine engine, String type, long delay) {
        // The cast requires a KtvStreamEngine; any other engine type throws ClassCastException.
        this.engine = (KtvStreamEngine) engine;

        // Reads the engine's context, so the engine must be initialized before this start.
        player.createView(this.engine.context, type);

        // setPlayback attaches videoListener, so start must run before setPlayback.
        initVideoListener();
    }

    @Override
    public void setPlayback(boolean playbackControl, boolean play, Object... inputs) {
        super.setPlayback(playbackControl, play, inputs);
        // Without a URL in inputs, only the base flags change; with one, playback starts.
        if (inputs != null && inputs.length > 0) {
            // The watchdog starts before playback; onRenderingStart stops it once frames appear.
            startPauseMonitor();

            // The first input must be a String URL, or the cast fails.
            String url = (String) inputs[0];
            player.addIjkVideoViewListener(videoListener);
            player.setCustomListener(new StarVideoView.CustomListener() {
                @Override
                public void onPlayerContextReady(long context) {
                    KtvPlaybackController.this.playerContext = context;
                }
            });
            player.setPushUrl(url);
            // The player is muted exactly when auto retry has been disabled.
            player.setMuted(!autoRetry);
            player.startPlayback();

            if (listener != null) {
                // Reports playbackControl, not play, as the new playing state.
                listener.onPlayingChanged(playbackControl);
            }
        }
    }

    public void disableAutoRetry() {
        autoRetry = false;
    }

    @Override
    public void release() {
        // Set first, so a retry tick that fires during teardown sees it and does nothing.
        stopped = true;
        stopPauseMonitor();
        if (listener != null) {
            listener.onStop(new RoomTypeInfo(getRoomType()));
        }

        if (player != null) {
            player.leaveRoom();
            // With the player null, getPlayPosition returns 0 and pending retry ticks skip the
            // resume.
            player = null;
        }

        disposeSubscriptions();
    }

    @Override
    public long getPlayPosition() {
        return player != null ? player.getExtraTime() : 0;
    }

    @Override
    public long getPlayerContext() {
        return playerContext;
    }

    /**
     * Creates the container lazily. A CompositeDisposable that is already disposed disposes any
     * item added to it, so retries scheduled after release never run.
     */
    protected void addDisposable(io.reactivex.disposables.Disposable subscription) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        disposables.add(subscription);
    }

    private void disposeSubscriptions() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private void scheduleRetry() {
        addDisposable(
                Observable.timer(1000, TimeUnit.MILLISECONDS)
                        .compose(RxCache.passThroughTransformer())
                        .subscribe(new io.reactivex.functions.Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // Observable.timer emits a single 0L, which is passed to onTick.
                                onTick((Long) o);
                            }

                            public void onTick(Long tick) throws Exception {
                                if (!stopped) {
                                    if (player != null) {
                                        // Restarts the watchdog with a fresh clock before
                                        // resuming, so the retry gets a full 10 s window before
                                        // the next onRetry.
                                        stopPauseMonitor();
                                        startPauseMonitor();
                                        player.resumePlayback();
                                    }
                                }
                            }
                        }, new io.reactivex.functions.Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                onError((Throwable) o);
                            }

                            // Timer errors are ignored.
                            public void onError(Throwable t) throws Exception {
                            }
                        })
        );
    }

    private void initVideoListener() {
        videoListener = new StarVideoView.IjkVideoViewListener() {
            @Override
            public void onRenderingStart(boolean isFirst) {
                logEvent("onRenderingStart");
                // Frames are arriving, so the watchdog stays off until a scheduled retry starts it
                // again.
                stopPauseMonitor();
                if (listener != null) {
                    listener.onRenderingStart(new RoomTypeInfo(getRoomType()));
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {

            }

            @Override
            public void onVideoSeiData(int typeLength, long millisecond, byte[] uuidContent) {

            }

            @Override
            public void onIjkplayerCompleted() {
                logEvent("onIjkplayerCompleted");
                // Completion and error share one gate: not released, auto retry on and fewer than
                // maxRetries so far. After 99 retries, further completions are ignored.
                if (!stopped && autoRetry && retryCount < maxRetries) {
                    retryCount++;
                    scheduleRetry();
                }
            }

            @Override
            public void onError(int what, int extra) {
                logEvent("onError : what:" + what + ", extra:" + extra);
                if (!stopped && autoRetry && retryCount < maxRetries) {
                    retryCount++;
                    scheduleRetry();
                }
            }

            @Override
            public void onBufferingUpdate(int percent) {
                logEvent("onBufferingUpdate");
            }

            @Override
            public void onBufferingStart() {
                logEvent("onBufferingStart");
                if (listener != null) {
                    listener.onBufferingStart();
                }
            }

            @Override
            public void onBufferingEnd() {
                logEvent("onBufferingEnd");
                if (listener != null) {
                    listener.onBufferingEnd();
                }
            }

            @Override
            public void onUrlSwitch(String url) {

            }
        };
    }

    private void logEvent(String log) {
    }

    @Override
    public String getRoomType() {
        // Fixed room type used in every RoomTypeInfo this class creates.
        return "kaxroom";
    }
}
