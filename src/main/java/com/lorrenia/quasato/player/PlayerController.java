/*
 * Coordinates audio and video playback for the app by binding to QuasaToPlayerService and driving
 * the Player2 its binder exposes, with PlayDataManager deciding which MediaItem is current.
 * Callers move through the playlist with playRecording, playNext, playPrevious and playAt; each
 * switch stops the old track, reports its played time to the track reporter and reward manager,
 * and then starts the new one. Player events reach the controller as a listener and are fanned out
 * to a default handler, the reporter and weakly held listeners. RxBus events from elsewhere can
 * pause, stop or skip playback. Binding is asynchronous, so surfaces and one pending action are
 * stored until onServiceConnected.
 */
package com.lorrenia.quasato.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.view.Surface;
import android.view.TextureView;

import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.ErrorReporter;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.RecordingAvailable;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.recording.RecordingIdEvent;
import com.lorrenia.quasato.general.event.IntWrapper;
import com.lorrenia.quasato.growth.purse.RewardTaskManager;
import com.lorrenia.quasato.player.event.PlaybackStoppedEvent;
import com.lorrenia.quasato.player.event.PlaylistClearedEvent;
import com.lorrenia.quasato.player.event.PlayerStatusEvent;
import com.lorrenia.quasato.player.event.PlaybackResult;
import com.lorrenia.quasato.player.event.RecordingRef;
import com.lorrenia.quasato.player.log.PlayTrackReporter;
import com.lorrenia.quasato.player.log.PlaylistStatTracker;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.player.playlist.PlayItem;
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

/**
 * 播放控制器 <br>
 */

@SuppressWarnings("SameParameterValue")
public final class PlayerController implements ServiceConnection, Player2.PlayerEventListener {

    /**
     * Hook that, when set, replaces the default reaction to the server reporting the current
     * online recording as invalid, which is otherwise to move to the previous item or reset
     * playback with a toast.
     */
    public interface UnavailableHandler {
        void onRecordingUnavailable();
    }

    /**
     * Lazily created singleton shared by every caller; the constructor subscribes to RxBus, so a
     * single instance means those subscriptions exist only once.
     */
    private static volatile PlayerController instance = null;
    /**
     * Held weakly so the controller does not keep a view's surface alive; kept so
     * onServiceConnected can attach it when binding finishes after setSurface was called.
     */
    private WeakReference<Surface> surfaceRef;
    private WeakReference<TextureView> textureViewRef;
    /**
     * A single slot: onServiceConnected runs it once and clears it, and a later setPendingAction
     * replaces an earlier action that has not run yet.
     */
    private Runnable pendingAction;
    /**
     * The remote service binder
     */
    private QuasaToPlayerService.PlayerBinder playerBinder;

    /**
     * Receives every player event first, before the track reporter and the registered listeners.
     */
    private Player2.PlayerEventListener defaultListener = new PlayerEventHandler();

    /**
     * Passed to the track reporter on start and finish and to PlayDataManager when choosing the
     * next or previous item; USER_STOP also makes stopPlayback reset the play index to -1.
     */
    public enum PlaybackStopReason {
        USER_STOP,
        ERROR,
        SWITCH,
        /*滑动切换*/
        SCROLL_SWITCH,
        /*自动切换下一*/
        AUTO,
        PLAY_LIST_END,
    }

    /**
     * The playback observer to report playing progress
     */
    private PlayTrackReporter playbackObserver = new PlayTrackReporter();

    /**
     * 当前的播放对象
     */
    private MediaItem currentRecording = null;
    /**
     * 当前的播放信息
     */
    private PlayItem currentQueue = null;

    /**
     * available api service
     */
    private QuasatoApiClient apiService = QuasaToApplication.getAppComponent().getApiClient();
    /**
     * Player position at the last accumulation into totalPlayedTime, in the player's position
     * unit.
     */
    private long lastPosition;
    /**
     * Played time in milliseconds for the current track; -1 marks a fresh count after
     * resetPlayTime.
     */
    private long totalPlayedTime = -1;
    /**
     * While true, and once totalPlayedTime is positive, getPlayedSeconds stops accumulating, so
     * the position jump caused by a seek is not counted as listening.
     */
    private boolean seeking = false;
    /**
     * Weak references let listeners be collected without calling removeListener; dispatch skips
     * cleared entries.
     */
    private final List<WeakReference<Player2.PlayerEventListener>> listeners = new ArrayList<>();
    /**
     * Registered with DeviceUtils whenever playback starts or resumes and unregistered only in
     * stopService.
     */
    private AudioFocusHandler ticker = new AudioFocusHandler();
    private UnavailableHandler unavailableHandler = null;

    /**
     * Private so getInstance is the only way in; the RxBus subscriptions live for the lifetime of
     * the singleton.
     */
    private PlayerController() {
        subscribeEvents();
    }

    /** The callers' short form of getInstance(). */
    public static PlayerController get() {
        return getInstance();
    }

    /**
     * The outer null check and the synchronized block on the class both guard creation, so at most
     * one instance is built.
     */
    public static synchronized PlayerController getInstance() {
        if (instance == null) {
            synchronized (PlayerController.class) {
                if (instance == null) {
                    instance = new PlayerController();
                }
            }
        }
        return instance;
    }

    // =======================================================
    // || RxBus
    // =======================================================

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void subscribeEvents() {
        // Both subscriptions observe on the main thread, so the handlers touch controller state on
        // the same thread as UI callers.
        RxBus.getInstance()
                .toObservable(IntWrapper.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integerEvent -> {
                    onPlayerStateEvent(integerEvent);
                });

        RxBus.getInstance()
                .toObservable(RecordingIdEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recordingIdEvent -> {
                        onRecordingIdEvent(recordingIdEvent);
                });
    }

    /**
     * A value of 4 only pauses, 0 is ignored, and any other value stops and unbinds the service;
     * playRecordingWithSeek itself posts 0, which therefore has no effect here.
     */
    private void onPlayerStateEvent(IntWrapper integerEvent) throws Exception {
        if (integerEvent.value == 4) {
            pause();
        } else if (integerEvent.value != 0) {
            stopService();
        }
    }

    /**
     * Acts only when the event's id matches the current media: it switches to the previous item
     * when more than one is queued, otherwise stops the service entirely.
     */
    private void onRecordingIdEvent(RecordingIdEvent recordingIdEvent) throws Exception {
        MediaItem mediaItem = PlayDataManager.INSTANCE.getCurrentMedia();
        if (mediaItem == null) {
            return;
        }
        if (mediaItem.getRecordingId().equals(recordingIdEvent.getRecordingId())) {
            if (PlayDataManager.INSTANCE.getMediaCount() > 1) {
                playPrevious(PlaybackStopReason.SWITCH);
            } else {
                stopService();
            }
            // Removes the media that was current when the event arrived.
            PlayDataManager.INSTANCE.removeMedia(mediaItem);
        }
    }

    // =======================================================
    // || Service 相关
    // =======================================================

    void startService(Context context, boolean startForeground) {
        // Does nothing once a binder exists; the binder is only set later in onServiceConnected,
        // so a second call before binding completes starts and binds again.
        if (playerBinder == null) {
            Logger2.d("player", "player controller startupPlayService!");
            Context appContext = context.getApplicationContext();
            Intent i = new Intent(appContext, QuasaToPlayerService.class);
            i.putExtra("start_foreground", startForeground);
            try {
                // A foreground start on Android O and later must go through
                // startForegroundService; the extra tells the service which mode was requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && startForeground) {
                    appContext.startForegroundService(i);
                } else {
                    appContext.startService(i);
                }
                // BIND_AUTO_CREATE creates the service if needed; the result arrives
                // asynchronously in onServiceConnected, not before this method returns.
                appContext.bindService(i, this, Context.BIND_AUTO_CREATE);

            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * No duplicate check: adding the same listener twice makes it receive each event twice until
     * removeListener drops both entries.
     */
    public void addListener(Player2.PlayerEventListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(Player2.PlayerEventListener listener) {
        // Besides removing every entry that refers to the given listener, the pass also prunes
        // entries whose referent has been collected.
        ListIterator<WeakReference<Player2.PlayerEventListener>> iterator = listeners.listIterator();
        while (iterator.hasNext()) {
            WeakReference<Player2.PlayerEventListener> itemRef = iterator.next();
            if (itemRef != null) {
                if (itemRef.get() == null) {
                    iterator.remove();
                } else {
                    if (itemRef.get() == listener) {
                        itemRef.clear();
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * The surface is stored even when no player is bound yet, so binding later applies it; in
     * onServiceConnected a valid surface takes precedence over a stored TextureView.
     */
    public void setSurface(Surface surface) {
        Logger2.log("setSurface() : " + surface);
        if (surfaceRef != null) {
            surfaceRef.clear();
        }
        surfaceRef = new WeakReference<>(surface);
        if (getPlayer() != null) {
            getPlayer().setSurface(surface);
        }
    }

    public void setTextureView(TextureView view) {
        Logger2.log("setTextureView() : " + view);
        if (textureViewRef != null) {
            textureViewRef.clear();
        }
        textureViewRef = new WeakReference<>(view);
        if (getPlayer() != null) {
            getPlayer().setTextureView(view);
        }
    }

    /**
     * Clears the stored TextureView reference whatever view is passed, so a later binding will not
     * reattach any TextureView.
     */
    public void clearTextureView(TextureView view) {
        Logger2.log("setTextureView() : " + view);
        if (textureViewRef != null) {
            textureViewRef.clear();
        }
        if (getPlayer() != null) {
            getPlayer().clearTextureView(view);
        }
    }

    public Surface getSurface() {
        if (surfaceRef != null) {
            return surfaceRef.get();
        }
        return null;
    }

    /**
     * Returns true only for the surface currently stored by setSurface; the stored reference
     * itself is left in place.
     */
    public boolean clearSurface(Surface surface) {
        if (surface == null || surface != getSurface()) {
            return false;
        }
        if (getPlayer() != null) {
            getPlayer().clearSurface(surface);
        }
        return true;
    }

    /**
     * A null listener and SWITCH reason; since playRecordingWithSeek resumes rather than restarts
     * the same prepared track, this only switches when PlayDataManager's current media changed.
     */
    public void switchTrack() {
        playRecording(null, PlaybackStopReason.SWITCH);
    }

    private void registerTicker() {
        DeviceUtils.register(ticker);
    }

    private void unregisterTicker() {
        DeviceUtils.unregister(ticker);
    }

    public void playRecording(Player2.PlayerEventListener listener, PlaybackStopReason reason) {
        playRecordingWithSeek(listener, reason, false);
    }

    /**
     * Plays PlayDataManager's current media: the same track already prepared is simply resumed,
     * while a different track stops the old one, starts the new one and, if requested, seeks to
     * the recording's start point.
     */
    public void playRecordingWithSeek(Player2.PlayerEventListener listener, PlaybackStopReason reason, boolean isSeekToRecordStartPoint) {
        if (playerBinder == null || getPlayer() == null) {
            return;
        }
        Player2 player = getPlayer();
        MediaItem newRecording = PlayDataManager.INSTANCE.getCurrentMedia();
        // With nothing current, debug builds fail fast; release builds silently do nothing.
        if (PlayDataManager.INSTANCE.getCurrentMedia() == null) {
            if (CommonUtils.isDebugMode()) {
                throw new IllegalArgumentException("trying to play a null recording!!!!");
            }
            return;
        }
        if (listener != null) {
            // Registered without the duplicate pruning removeListener does, so repeated calls with
            // the same listener add repeated entries.
            listeners.add(new WeakReference<>(listener));
        }
        RxBus.getInstance().post(new IntWrapper(0));
        // Both conditions are needed: a same track that is not prepared still goes through the
        // full switch path and is started again.
        if (PlayerUtil.isSameTrack(currentRecording, newRecording)
                && player.isPrepared()) {
            if (!player.isPlaying()) {
                startPlayback();
            }
        } else {
            try {
                //check is need seek
                boolean isNeedSeek = isSeekToRecordStartPoint
                        && newRecording.getRecordings() != null
                        && newRecording.getRecordings().recording != null
                        && newRecording.getRecordings().recording.soundStartTime > 0
                        && !PlayerUtil.isSameTrack(currentRecording, newRecording);
                // 需要切换新的声音
                stopPlayback(PlaybackStopReason.SWITCH);
                // isNeedSeek was computed before stopPlayback because stopPlayback nulls
                // currentRecording, which would make the same-track test always see a different
                // track.
                notifyPlayStart(newRecording, reason);
                currentRecording = newRecording;
                currentQueue = PlayDataManager.INSTANCE.getPlayInfo();
                // playCurrent loads the media through the service, then play starts it;
                // currentRecording and currentQueue are set first so that player events during
                // start already see the new track.
                playerBinder.playCurrent();
                playerBinder.getPlayer().play();
                // 设置seek状态
                if (isNeedSeek) {
                    currentRecording.setStartPosition(newRecording.getRecordings().recording.soundStartTime);
                    // soundStartTime is scaled by 1000 into the unit seekTo takes, for example 12
                    // becomes 12000; the unscaled value is what is stored as the start position.
                    seekTo(true, (int) (newRecording.getRecordings().recording.soundStartTime * 1000));
                } else {
                    currentRecording.setStartPosition(0);
                }
                try {
                    if (currentRecording.getSourceType() == MediaItem.MediaSourceType.ONLINE) {
                        // The availability check is deferred 2 seconds after start and only for
                        // online sources, so local items never hit the server.
                        io.reactivex.Observable.just("")
                                .delay(2L, TimeUnit.SECONDS)
                                .subscribe(s -> {
                                    checkRecordingAvailable(s);
                                });
                    }
                } catch (Exception e) {
                    Logger2.e(e.getLocalizedMessage());
                }

                // Any exception in the switch path is swallowed after the player may already be
                // partly switched, so failures leave no trace in logs.
                registerTicker();
            } catch (Exception e) {
                // switching failures are ignored
            }
        }
    }

    /**
     * Asks the server whether the current recording is still valid; callbacks other than onData
     * are intentionally empty.
     */
    private void checkRecordingAvailable(String s) throws Exception {
        if (currentRecording == null) {
            return;
        }
        apiService.fetchRecordingAvailable(currentRecording.getRecordingId())
                .subscribe(new ApiSubscriber<RecordingAvailable>() {
                    @Override
                    public void onData(RecordingAvailable available) {
                        // Only an explicit invalid answer triggers handling; network errors and
                        // failed calls leave playback running.
                        if (!available.valid) {
                            ErrorReporter.getInstance().reportError("108001001");
                            MediaItem media = PlayDataManager.INSTANCE.getCurrentMedia();
                            // The response may arrive after the user moved on, so handling happens
                            // only if the id, compared without case, still matches
                            // PlayDataManager's current media.
                            if (media != null && available.recordingId.equalsIgnoreCase(media.getRecordingId())) {
                                if (unavailableHandler != null) {
                                    unavailableHandler.onRecordingUnavailable();
                                } else {
                                    // When no previous item can be played, playPrevious returns
                                    // false and playback is reset with a toast instead.
                                    if (!PlayerController.this.playPrevious(PlaybackStopReason.SWITCH)) {
                                        resetAndNotify();
                                        ToastUtilsKt.showToastResId(R.string.recording_unavailable_toast);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void showError(int code, String error) {

                    }
                });
    }

    /**
     * Reports the switch to the track reporter and posts a RecordingRef for the new media, before
     * currentRecording changes.
     */
    private void notifyPlayStart(MediaItem newRecording, PlaybackStopReason reason) {
        playbackObserver.trackSwitch(newRecording, reason);
        PlayerUtil.postEvent(new RecordingRef(newRecording));
    }

    /**
     * Ends the current track only when both a binder and a current queue exist, so calling it
     * twice in a row reports the end once.
     */
    public void stopPlayback(PlaybackStopReason reason) {
        if (playerBinder != null && currentQueue != null) {
            final PlayItem queue = currentQueue;
            // Played and total seconds are read before stopping and before resetPlayTime, so the
            // result describes the track that is ending.
            final int playDuration = getPlayedSeconds();
            final int trackDuration = (int) CommonUtils.toSeconds(getDuration());

            playerBinder.stop();
            notifyPlayEnd(currentRecording, new PlaybackResult(queue, currentRecording, playDuration, trackDuration, reason));
            resetPlayTime();
            currentRecording = null;
            currentQueue = null;
        }
        // Runs even when nothing was playing, so a user stop always leaves PlayDataManager with
        // index -1.
        if (reason == PlaybackStopReason.USER_STOP) {
            PlayDataManager.INSTANCE.setPlayIndex(-1);
        }
    }

    /**
     * With a null recording nothing is reported, not even the PlaybackResult event; reward checks
     * use the played duration from the result.
     */
    private void notifyPlayEnd(MediaItem currentRecording, PlaybackResult result) {
        if (currentRecording != null) {
            if (playbackObserver != null) {
                playbackObserver.trackFinish(currentRecording, result);
            }
            RewardTaskManager.INSTANCE.checkListenDurationReward(currentRecording.getMediaId(), result.getDuration());
            RewardTaskManager.INSTANCE.saveListenRecord(currentRecording.getMediaId(), result.getDuration());
            PlayerUtil.postEvent(result);
        }
    }

    public boolean isPlaying() {
        return getPlayer() != null && getPlayer().isPlaying();
    }

    public boolean isPaused() {
        // Prepared and not playing is not enough: a track that reached STATE_ENDED does not count
        // as paused.
        return isPrepared() && !isPlaying() && getPlayer().getPlaybackState() != Player.STATE_ENDED;
    }

    public boolean isIdle() {
        // Idle means prepared with the player reporting playback state -1.
        return isPrepared() && getPlayer().getPlaybackState() == -1;
    }

    public boolean isPrepared() {
        return getPlayer() != null && getPlayer().isPrepared();
    }

    /**
     * Keeps asking PlayDataManager for a previous item until it gets a playable one, or until
     * there is no playable media or the list reports unavailable, then stops the old track and
     * plays the found one.
     */
    public boolean playPrevious(PlaybackStopReason reason) {
        if (playerBinder == null) {
            return false;
        }
        MediaItem media;
        // The loop relies on PlayDataManager advancing on each getPreviousMedia call; if the exit
        // conditions stay true and it keeps returning unplayable items, it does not end.
        do {
            media = PlayDataManager.INSTANCE.getPreviousMedia(reason);
        } while ((media == null || !media.isPlayable()) && PlayDataManager.INSTANCE.hasPlayableMedia()
                && PlayDataManager.INSTANCE.isAvailable());

        // The trend log is rebuilt with the new media's rInfo so later logging is tied to the item
        // actually played.
        TweetTrendLogBean logBean = PlayDataManager.INSTANCE.takeTrendLog();
        if (logBean != null && media != null && media.getRecordings() != null) {
            logBean = new TweetTrendLogBean(logBean.getData_source(), logBean.index, logBean.data_grade, media.getRecordings().rInfo, logBean.topicId, logBean.pushId);
            PlayDataManager.INSTANCE.setTrendLog(logBean);
        }

        // Stops before playing even when no previous media was found, so a false return still
        // leaves the old track stopped.
        stopPlayback(reason);
        if (media != null) {
            playRecording(null, reason);
            return true;
        }
        return false;
    }

    /**
     * Returns false without touching playback when not bound or the index yields no media;
     * otherwise moves PlayDataManager to that index and switches.
     */
    public boolean playAt(int index) {
        if (playerBinder == null) {
            return false;
        }
        MediaItem media = PlayDataManager.INSTANCE.getMediaAt(index);
        if (media == null) {
            return false;
        }
        TweetTrendLogBean logBean = PlayDataManager.INSTANCE.takeTrendLog();
        if (logBean != null && media.getRecordings() != null) {
            logBean = new TweetTrendLogBean(logBean.getData_source(), logBean.index, logBean.data_grade, media.getRecordings().rInfo, logBean.topicId, logBean.pushId);
            PlayDataManager.INSTANCE.setTrendLog(logBean);
        }
        // The index must be set before switchTrack, because playRecordingWithSeek reads the
        // current media from PlayDataManager.
        PlayDataManager.INSTANCE.playAt(index);
        switchTrack();
        return true;
    }

    public void stopAndSwitch(PlaybackStopReason reason) {
        if (playerBinder != null) {
            stopPlayback(reason);
            switchTrack();
        }
    }

    /**
     * Mirrors playPrevious but moving forward, and the search loop stops on hasMedia instead of
     * isAvailable; nothing reports whether a track was found.
     */
    public void playNext(PlaybackStopReason reason) {
        if (playerBinder == null) {
            return;
        }
        MediaItem media;
        do {
            // For example, if items 2 and 3 are unplayable and item 4 is playable, three calls are
            // made here before the loop exits with item 4.
            media = PlayDataManager.INSTANCE.getNextMedia(reason);
        } while ((media == null || !media.isPlayable()) && PlayDataManager.INSTANCE.hasPlayableMedia()
                && PlayDataManager.INSTANCE.hasMedia());

        TweetTrendLogBean logBean = PlayDataManager.INSTANCE.takeTrendLog();
        if (logBean != null && media != null && media.getRecordings() != null) {
            logBean = new TweetTrendLogBean(logBean.getData_source(), logBean.index, logBean.data_grade, media.getRecordings().rInfo, logBean.topicId, logBean.pushId);
            PlayDataManager.INSTANCE.setTrendLog(logBean);
        }
        stopPlayback(reason);
        if (media != null) {
            playRecording(null, reason);
        }
    }

    /**
     * Brings playback in line with PlayDataManager: an unprepared player loads the current item, a
     * paused one resumes, and the queue info is refreshed in either case.
     */
    public void syncPlaybackState() {
        if (playerBinder != null) {
            if (!isPrepared()) {
                switchTrack();
            } else if (isPaused()) {
                startPlayback();
            }
            currentQueue = PlayDataManager.INSTANCE.getPlayInfo();
        }

    }

    /**
     * Resuming also registers the ticker, mirroring the start path in playRecordingWithSeek.
     */
    private void startPlayback() {
        playerBinder.getPlayer().resume();
        registerTicker();
    }

    public void pause() {
        setPaused(true);
    }

    /**
     * Ignored unless bound and prepared, so pausing before a track is loaded has no effect.
     */
    public void setPaused(boolean paused) {
        if (playerBinder != null && isPrepared()) {
            if (paused) {
                playerBinder.pause();
            } else {
                startPlayback();
            }
        }
    }

    public long getCurrentPosition() {
        if (getPlayer() != null) {
            return getPlayer().getPosition();
        }
        return 0;
    }

    public long getDuration() {
        return getPlayer() == null ? 0 : getPlayer().getDuration();
    }

    /**
     * Seeks only when forceRedraw is true; for example a duration of 200000 at percent 25 seeks to
     * 200000 * 25 / 100 = 50000.
     */
    public void seekToPercent(boolean forceRedraw, int percent) {
        if (getPlayer() != null) {
            Player2 player = getPlayer();
            if (forceRedraw) {
                player.seekTo(player.getDuration() * percent / 100L);
            }
        }
    }

    /**
     * Like seekToPercent, the position is ignored unless forceRedraw is true.
     */
    public void seekTo(boolean forceRedraw, int position) {
        if (getPlayer() != null) {
            Player2 player = getPlayer();
            if (forceRedraw) {
                player.seekTo(position);
            }
        }
    }

    public Player2 getPlayer() {
        if (playerBinder != null) {
            return playerBinder.getPlayer();
        }
        return null;
    }

    /**
     * The USER_STOP reason makes stopPlayback reset the play index; stopped and playlist-cleared
     * events then go out through PlayerUtil and RxBus.
     */
    private void resetAndNotify() {
        stopPlayback(PlaybackStopReason.USER_STOP);
        if (getPlayer() != null) {
            getPlayer().resume();
        }

        PlayerUtil.postEvent(new PlaybackStoppedEvent());
        RxBus.getInstance().post(new PlaybackStoppedEvent());
        PlayerUtil.postEvent(new PlaylistClearedEvent());

        PlayDataManager.INSTANCE.clearTrendLog();
    }

    public void unbind(Context context) {
        context.unbindService(this);
    }

    public QuasaToPlayerService getService() {
        if (playerBinder != null) {
            return playerBinder.getService();
        }
        return null;
    }

    /**
     * Resets playback, unbinds and stops the service, then stops the stat tracker and ticker; any
     * exception is logged rather than thrown.
     */
    public void stopService() {
        try {
            Logger2.d("player", "player controller stopPlayService!");
            resetAndNotify();
            if (playerBinder != null) {
                unbind(CommonUtils.getContext());
                playerBinder.getService().stopSelf();
                playerBinder = null;
            } else {
                // Without a binder the service may still be running from startService, so it is
                // stopped by intent when an application context is available.
                if (CommonUtils.getContext() != null) {
                    Context context = CommonUtils.getContext();
                    context.stopService(new Intent(context, QuasaToPlayerService.class));
                    Logger2.d("player", "player controller stop service when binder is null!");
                }
            }
            PlaylistStatTracker.getInstance().stop();
            unregisterTicker();
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.d("player", "player controller Exception! " + e.getMessage());
        }

    }

    /**
     * Bound here means both a binder and a player are present.
     */
    public boolean isServiceBound() {
        return playerBinder != null && getPlayer() != null;
    }

    public boolean isBuffering() {
        return isServiceBound() && getPlayer() != null && getPlayer().isPlaying();
    }

    /**
     * Restarting the baseline at the post-seek position keeps the jump made by the seek out of the
     * played total.
     */
    public void stopSeek() {
        seeking = false;
        lastPosition = getCurrentPosition();
        Logger2.e("statistic", "total time stopSeek " + lastPosition / 1000L);
    }

    /**
     * Banks played time up to the point the seek begins, ignoring the seeking flag for this one
     * update.
     */
    public void startSeek() {
        seeking = true;
        Logger2.e("statistic", "total time startSeek " + computePlayedSeconds(true));
    }

    /**
     * Requires a current recording; currentRecording is null before the first play and after each
     * stopPlayback.
     */
    public String getRecordingId() {
        return currentRecording.getRecordingId();
    }

    public int getPlayedSeconds() {
        return computePlayedSeconds(false);
    }

    /**
     * Adds the position advance since the last call to the total; for example after a reset (total
     * -1, last 0), a position of 5000 makes the total 4999 ms.
     */
    private int computePlayedSeconds(boolean ignoreSeek) {
        // The totalPlayedTime <= 0 case lets the very first accumulation after a reset happen even
        // while seeking.
        if (ignoreSeek || !seeking || totalPlayedTime <= 0) {
            long currentPosition = getCurrentPosition();
            totalPlayedTime += currentPosition - lastPosition;
            lastPosition = currentPosition;
        }
        // played time is capped at 10 hours
        if (totalPlayedTime > 36000000L) {
            totalPlayedTime = 36000000L;
        }
        // The total is kept in milliseconds and only converted for the return value, so repeated
        // calls do not lose precision.
        return (int) CommonUtils.toSeconds(totalPlayedTime);
    }

    /**
     * Restores the -1 sentinel and a zero baseline, matching the state of a fresh controller.
     */
    private void resetPlayTime() {
        lastPosition = 0;
        totalPlayedTime = -1;
    }

    /**
     * Use when work needs the player but binding may not have finished; it runs on the next
     * onServiceConnected.
     */
    public void setPendingAction(Runnable action) {
        this.pendingAction = action;
    }

    // =======================================================
    // || Service 事件监听
    // =======================================================

    /**
     * will be invoke when the service is bound
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Everything here is wrapped in a catch of Throwable, so a failing pending action or
        // surface setup is only logged and the binder stays set.
        try {
            playerBinder = (QuasaToPlayerService.PlayerBinder) service;
            if (getPlayer() == null) {
                if (CommonUtils.isDebugMode()) {
                    throw new IllegalStateException("Player should be ready now!!!");
                }
            }

            if (getPlayer() != null) {
                getPlayer().addEventListener(this);
                Surface surface = null;
                if (surfaceRef != null) {
                    surface = surfaceRef.get();
                }
                // A stored surface is used only if still valid, and only otherwise is a stored
                // TextureView tried, and then only once it is available.
                if (surface != null && surface.isValid()) {
                    getPlayer().setSurface(surface);
                } else {
                    TextureView textureView = null;
                    if (textureViewRef != null) {
                        textureView = textureViewRef.get();
                    }
                    if (textureView != null && textureView.isAvailable()) {
                        getPlayer().setTextureView(textureView);
                    }
                }
            }

            // The pending action runs after the player and its surface are set up, so it can start
            // playback directly.
            PlaylistStatTracker.getInstance().start();
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        } catch (Throwable t) {
            Logger2.e("player", "player controller: service onServiceConnected exception:" + t.getMessage());
        }
    }

    /**
     * will be invoke when the service is disconnected
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the binder gone, most control methods return early or report not bound until the
        // service binds again.
        playerBinder = null;
        Logger2.d("player", "player controller: service disconnected!");
    }

    // =======================================================
    // || Player 事件监听
    // =======================================================
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The state is also posted sticky on RxBus, so subscribers that register later still get
        // the last known state.
        defaultListener.onPlayerStateChanged(playWhenReady, playbackState);
        RxBus.getInstance().postSticky(new PlayerStatusEvent(playWhenReady, playbackState));
        playbackObserver.onPlayerStateChanged(playWhenReady, playbackState);
        // Dispatch holds the list's lock, but addListener and removeListener modify the list
        // without it.
        synchronized (listeners) {
            for (WeakReference<Player2.PlayerEventListener> listenerRef : listeners) {
                Player2.PlayerEventListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        }
    }

    @Override
    public void onPlayerError(Exception e) {
        defaultListener.onPlayerError(e);
        playbackObserver.onPlayerError(e);
        synchronized (listeners) {
            for (WeakReference<Player2.PlayerEventListener> listenerRef : listeners) {
                Player2.PlayerEventListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onPlayerError(e);
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        defaultListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        playbackObserver.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        synchronized (listeners) {
            for (WeakReference<Player2.PlayerEventListener> listenerRef : listeners) {
                Player2.PlayerEventListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                }
            }
        }
    }

    public void setUnavailableHandler(UnavailableHandler applyHandler) {
        // Not thread safe
        this.unavailableHandler = applyHandler;
    }

    /**
     * 如果当前在播放,什么不做;否则播放当前的内容
     */
    public void resumeOrSwitch() {
        // Passing true makes a switch to a new track seek to its recording's start point; a same
        // track that is prepared is just resumed.
        playRecordingWithSeek(null, PlaybackStopReason.SWITCH, true);
    }
}
