/*
 * Accumulates listening time for a server playlist and reports it when playback of that playlist
 * ends or moves to a different list. The single instance subscribes on the RxBus to
 * PlaybackResult, whose durations feed the running total, and to PlayPair, which signals an item
 * change and saves the recording to the recent-play repository. Tracked state is playlistId,
 * playlistName and duration. duration is -1 while nothing is tracked and starts from 0 once a
 * playlist is set. start must be called before events are handled, and calling it again drops the
 * old subscriptions and discards any unreported total.
 */
package com.lorrenia.quasato.player.log;

import android.text.TextUtils;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.player.playlist.PlayItem;
import com.lorrenia.quasato.player.event.PlayPair;
import com.lorrenia.quasato.player.event.PlaybackResult;
import com.lorrenia.quasato.playlist.db.RecentPlaylistRepository;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

public class PlaylistStatTracker {
    private static final PlaylistStatTracker instance = new PlaylistStatTracker();

    private PlaylistStatTracker() {
    }

    public static PlaylistStatTracker getInstance() {
        return instance;
    }

    private String playlistId;
    private String playlistName;
    /**
     * -1 means no playlist is tracked; setPlaylist sets it to 0 before any time is added.
     */
    private long duration = -1;

    private Disposable playSubscription;
    private Disposable recordingSubscription;


    /**
     * stop runs before reset and subscribe so the old subscriptions cannot add to the fresh state.
     * On the first call both subscriptions are still null, and the resulting exception is caught
     * inside stop.
     */
    public void start() {
        stop();
        reset();
        subscribe();
    }

    private void subscribe() {
        playSubscription = RxBus.getDefault().toObservable(PlaybackResult.class)
                .subscribe((e) -> onPlayProgress(e));

        recordingSubscription = RxBus.getDefault().toObservable(PlayPair.class)
                .subscribe((e) -> onPlayItemChanged(e));
    }

    /**
     * Results from other sources are ignored. For example, tracking "p1", results of 120 and then
     * 90 with PLAY_LIST_END bring the total to 210, which is reported before reset.
     */
    private void onPlayProgress(PlaybackResult playbackResult) throws Exception {
        if (!isSamePlaylist(playbackResult.getPlayItem())) return;

        duration += playbackResult.getDuration();

        if (playbackResult.isEnded()) {
            reportPlaylistStat();
            reset();
        }
    }

    /**
     * While a playlist is tracked, an item from another list reports the current total and resets.
     * Tracking then switches to the new item if it belongs to a server playlist. An item from the
     * same list leaves the total alone. The recording is saved in every case.
     */
    private void onPlayItemChanged(PlayPair playPair) throws Exception {
        PlayItem playItem = playPair.getPlayItem();
        if (hasPlaylist()) {
            if (!isSamePlaylist(playItem)) {
                reportPlaylistStat();
                reset();
                if (playItem != null && PlayerConfig.PlaybackType.SERVER_PLAY_LIST == playItem.getPlaybackType()) setPlaylist(playItem);
            }
        } else if (playItem != null && PlayerConfig.PlaybackType.SERVER_PLAY_LIST == playItem.getPlaybackType()) {
            setPlaylist(playItem);
        }

        saveRecording(playPair);
    }

    public void stop() {
        try {
            // Disposes only subscriptions that are still live; the catch covers subscriptions that
            // were never created.
            if (!playSubscription.isDisposed()) playSubscription.dispose();
            if (!recordingSubscription.isDisposed()) recordingSubscription.dispose();
        } catch (Exception e) {
            Logger2.e("", e.getLocalizedMessage());
        }
    }

    private void reset() {
        playlistId = null;
        playlistName = null;
        duration = -1;
    }

    private boolean hasPlaylist() {
        return !TextUtils.isEmpty(playlistId);
    }

    /**
     * Requires a tracked id, the SERVER_PLAY_LIST type and a matching playlist id; any other item
     * counts as different.
     */
    private boolean isSamePlaylist(PlayItem playItem) {

        return !TextUtils.isEmpty(playlistId)
                && playItem != null
                && playItem.getPlaybackType() == PlayerConfig.PlaybackType.SERVER_PLAY_LIST
                && TextUtils.equals(playlistId, playItem.getPlaylistId());
    }

    private void setPlaylist(PlayItem playItem) {
        if (playItem == null) return;
        playlistId = playItem.getPlaylistId();
        playlistName = playItem.getPlaylistName();
        duration = 0;
    }


    /**
     * Does nothing when no playlist is tracked. The same total is sent twice: to the analytics
     * logger under a label that embeds the playlist id, and to the framework logger as a
     * "playlist_stat" parameter map.
     */
    private void reportPlaylistStat() {
        if (TextUtils.isEmpty(playlistId)) return;

        com.lorrenia.quasato.analytics.EventLogger.getInstance(CommonUtils.getContext())
                .logEvent("playlist_stat", "playlist_duration_" + playlistId, duration);

        Map<String, Object> params = buildStatParams();
        EventLogger.getInstance().logEventWithParams("playlist_stat", params);

        Logger2.d("playlist stat id=" + params.get("playlist_id") + ",duration=" + params.get("duration"));
    }

    private Map<String, Object> buildStatParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("playlist_id", playlistId);
        params.put("duration", duration);
        return params;
    }

    /**
     * Skips a null pair, a recording without Recordings data, and local recordings. The view count
     * is 0 when the nested recording is null, and the current time is stored as the save time.
     */
    private void saveRecording(PlayPair playPair) {
        if (playPair == null) return;
        MediaItem recording = playPair.getRecording();
        if (recording == null || recording.getRecordings() == null || recording.getSourceType() == MediaItem.MediaSourceType.LOCAL) return;

        Recordings recordings = recording.getRecordings();

        RecentPlaylistRepository.getInstance().savePlaylist(
                recording.getRecordingId(),
                recording.getTitle(),
                recording.getSongName(),
                recording.getCoverUrl(),
                recordings.recording == null ? 0 : recordings.recording.views,
                System.currentTimeMillis(),
                recordings
        );
    }

}
