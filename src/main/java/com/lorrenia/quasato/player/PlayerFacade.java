/*
 * Static entry point that turns recordings, media items or URIs into playback through
 * PlayDataManager and PlayerController. The public play methods funnel into playListInternal or
 * playQueueInternal, which check the position, store the config's values in PlayDataManager and
 * then call playTrackWhenReady. If the player service is not bound yet, the start is stored as
 * PlayerController's pending action and the service is started. startTrack then checks the network
 * for online media and picks between switchTrack and resumeOrSwitch, opening the play detail page
 * unless auto-started. Queries about the current record all read PlayDataManager.getCurrentMedia.
 */
package com.lorrenia.quasato.player;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.common.hivelog.ChartIntentParser;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.player.playlist.MediaSourceKt;
import com.lorrenia.quasato.player.playlist.PlayDataManager;

import java.util.ArrayList;
import java.util.List;

public class PlayerFacade {
    /**
     * 跳转到指定录音的播放页面
     */
    public static void openPlayer(Context context, String recId, final PlayerConfig config, String currentTag) {
        // The recording id becomes a play-with-comment deep link, which ChartIntentParser combines
        // with config before UrlRouter opens it.
        String url = DeepLinks.getPlayRecordingWithCommentUrl(recId, "", false);
        UrlRouter.INSTANCE.openUrl(context, ChartIntentParser.buildPlayUrl(url, config));
    }

    /**
     * Opens the playing page of the current media, if any; source names the page it is opened from.
     */
    public static void openPlayerPage(Context context, String source) {
        MediaItem media = getCurrentRecord();
        // Does nothing when no media is current; source is both wrapped in a LogRecordBean to
        // build the config and passed as currentTag.
        if (media != null) {
            openPlayer(context, media.getRecordingId(), PlayerConfig.createFromLogRecord(new LogRecordBean(source, "", 0)), source);
        }
    }

    /**
     * 播放单首歌曲
     *
     * @param recording
     */
    public static void playRecording(final Recordings recording, final PlayerConfig config, String currentTag) {
        playRecordingInternal(recording, config, false, currentTag);
    }

    /**
     * The deferred variants pass true as autoStart, so the track is only switched and the play
     * detail page is not opened.
     */
    public static void playRecordingDeferred(final Recordings recording, final PlayerConfig config, String currentTag) {
        playRecordingInternal(recording, config, true, currentTag);
    }

    private static void playRecordingInternal(final Recordings recording, final PlayerConfig config, final boolean deferred, String currentTag) {
        if (recording != null) {
            // The queue is cleared before the one-element list is handed on with position 0.
            PlayDataManager.INSTANCE.clear();
            final List<Recordings> recordingList = new ArrayList<>(1);
            recordingList.add(recording);
            playListInternal(recordingList, 0, config, deferred);
        }
    }

    /**
     * 播放歌曲列表
     */
    public static void playList(final List<Recordings> recordingList, final int position,
                                final PlayerConfig config, String currentTag) {
        playListInternal(recordingList, position, config, false);
    }

    public static void playListDeferred(final List<Recordings> recordingList, final int position,
                                        final PlayerConfig config, String currentTag) {
        playListInternal(recordingList, position, config, true);
    }

    /**
     * Always auto-starts. The list is used only to check position and that its element is
     * non-null; PlayDataManager receives just playAt(position).
     */
    public static void playPlayerList(final List<MediaItem> recordingList, final int position,
                                      final PlayerConfig config, String currentTag) {
        playQueueInternal(recordingList, position, config, true);
    }

    /**
     * 从列表的指定位置开始播放
     *
     * @param records   要播放的歌曲列表
     * @param position  播放起始位置
     * @param config    播放配置
     * @param autoStart 为 true 时只切换歌曲，不打开播放详情页
     */
    private static void playListInternal(final List<Recordings> records, final int position,
                                         final PlayerConfig config, final boolean autoStart) {
        // Rejects a null or empty list and any position outside it, e.g. a list of size 3 accepts
        // 0 to 2; on failure only an error is logged and nothing plays.
        if (records == null || records.size() <= 0 || position < 0 || records.size() <= position) {
            Logger2.e("PlayerFacader play the args list is null or the position is invalid.");
            return;
        }

        Recordings recording = records.get(position);
        if (null != recording) {
            // The page built from the whole list around position is set first and the chosen
            // recording added after it; getCurrentMedia is read only after every config value
            // below is stored.
            PlayDataManager.INSTANCE.setMedias(MediaSourceKt.toMediaSrcEntitiesPage(records, position, config));
            PlayDataManager.INSTANCE.addMedia(PlayDataManager.INSTANCE.createMediaItem(recording));
            PlayDataManager.INSTANCE.playWith(config.getSource(), config.getTitle(), config.getPlaybackType());
            // Config values go to setters with other names: isAutoPlay to setSessionFlag,
            // isLooping to setActive, getRepeatCount to setSessionId.
            PlayDataManager.INSTANCE.setSessionFlag(config.isAutoPlay());
            PlayDataManager.INSTANCE.setActive(config.isLooping());
            PlayDataManager.INSTANCE.setSessionId(config.getRepeatCount());
            PlayDataManager.INSTANCE.setCurrentTag(config.getTag());
            PlayDataManager.INSTANCE.setTrendLog(config.getTrendLog());
            // Only this path sets the source tag, from recording.duetSource; playQueueInternal
            // leaves it as it was.
            PlayDataManager.INSTANCE.setCurrentSourceTag(recording.duetSource);
            playTrackWhenReady(PlayDataManager.INSTANCE.getCurrentMedia(), autoStart);
        } else {
            Logger2.e("PlayerFacader: record is null");
        }
    }

    private static void playQueueInternal(final List<MediaItem> records, final int position,
                                          final PlayerConfig config, final boolean autoStart) {
        if (records == null || records.size() <= 0 || position < 0 || records.size() <= position) {
            Logger2.e("PlayerFacader play the args list is null or the position is invalid.");
            return;
        }

        MediaItem recording = records.get(position);
        if (null != recording) {
            PlayDataManager.INSTANCE.playAt(position);
            PlayDataManager.INSTANCE.playWith(config.getSource(), config.getTitle(), config.getPlaybackType());
            PlayDataManager.INSTANCE.setSessionFlag(config.isAutoPlay());
            PlayDataManager.INSTANCE.setActive(config.isLooping());
            PlayDataManager.INSTANCE.setSessionId(config.getRepeatCount());
            PlayDataManager.INSTANCE.setCurrentTag(config.getTag());
            PlayDataManager.INSTANCE.setTrendLog(config.getTrendLog());
            playTrackWhenReady(PlayDataManager.INSTANCE.getCurrentMedia(), autoStart);
        } else {
            Logger2.e("PlayerFacader: record is null");
        }
    }

    /**
     * Only pauses: when nothing is playing or the service is unbound the call has no effect.
     */
    public static void togglePlayback() {
        if (!PlayerController.getInstance().isServiceBound()) {
            return;
        }

        if (PlayerController.getInstance().isPlaying()) {
            PlayerController.getInstance().pause();
        }
    }

    private static void playTrackWhenReady(MediaItem track, final boolean autoStart) {
        // When bound the track starts at once; otherwise the Runnable keeps track and autoStart
        // and runs once the service started here is ready.
        if (PlayerController.getInstance().isServiceBound()) {
            startTrack(track, autoStart);
        } else {
            PlayerController.getInstance().setPendingAction(new Runnable() {
                @Override
                public void run() {
                    startTrack(track, autoStart);
                }
            });
            PlayerController.getInstance().startService(CommonUtils.getContext(), true);
        }

        // Fires whether or not the service was bound, before playback starts, and for a null track
        // too, since isCurrentUserTrack returns false for null.
        if (!PlayerUtil.isCurrentUserTrack(track)) {
                AppsFlyerLib.getInstance().trackEvent(CommonUtils.getContext(), "content_view",
                        null);
        }

    }

    /**
     * Same bound-or-pending pattern as playTrackWhenReady, but it starts the service with false
     * and hands the URIs and start position straight to the player, bypassing PlayDataManager.
     */
    public static void playUris(final List<Uri> uris, final long position) {
        if (PlayerController.getInstance().isServiceBound()) {
            PlayerController.getInstance().getPlayer().setPlaylist(uris, position);
        } else {
            PlayerController.getInstance().setPendingAction(new Runnable() {
                @Override
                public void run() {
                    PlayerController.getInstance().getPlayer().setPlaylist(uris, position);
                }
            });
            PlayerController.getInstance().startService(CommonUtils.getContext(), false);
        }
    }


    /**
     * 若播放服务已连接，播放下一首歌
     */
    public static void pauseIfPlaying() {
        if (PlayerController.getInstance().isServiceBound()) {
            PlayerController.getInstance().getPlayer().next();
        }
    }

    /**
     * 若播放服务已连接，播放上一首歌
     */
    public static void stopIfPlaying() {
        if (PlayerController.getInstance().isServiceBound()) {
            PlayerController.getInstance().getPlayer().previous();
        }
    }

    private static void startTrack(final MediaItem track, final boolean autoStart) {

        // A null track, e.g. an empty current media after the pending action runs, is ignored.
        if (track == null) {
            return;
        }

        // Online media without network shows a toast and returns, so no track is switched and no
        // page opens.
        if (track.getSourceType() == MediaItem.MediaSourceType.ONLINE && !NetworkUtils.isNetworkAvailable(CommonUtils.getContext())) {
            CommonUtils.showToast(CommonUtils.getContext(), ResourceUtils.getString(R.string.play_err_no_network));
            return;
        }

        if (!autoStart) {
            // Each link is null-checked. A recording marked isSkip with a positive soundStartTime
            // goes through resumeOrSwitch (which seeks to that start point) instead of switchTrack.
            if (track.getRecordings() !=null && track.getRecordings().recording != null && track.getRecordings().recording.isSkip && track.getRecordings().recording.soundStartTime > 0) {
                PlayerController.getInstance().resumeOrSwitch();
            } else {
                PlayerController.getInstance().switchTrack();
            }
            // openPlayDetailIfOnline checks the network again before launching the page.
            PlayerUtil.openPlayDetailIfOnline(App.INSTANCE);
        } else {
            // Auto-start skips the isSkip check and always calls switchTrack.
            PlayerController.getInstance().switchTrack();
        }
    }

    public static void resumeOnlineRecording(final Context context, final String recordingId) {
        MediaItem track = PlayDataManager.INSTANCE.getCurrentMedia();
        // Only acts on current online media; offline or missing media leaves everything unchanged.
        if (track != null && track.getSourceType() == MediaItem.MediaSourceType.ONLINE) {
            // Switches only when not playing, so a track already playing keeps its position; the
            // flags and page open follow either way.
            if (!PlayerController.getInstance().isPlaying()) {
                PlayerController.getInstance().switchTrack();
            }
            PlayDataManager.INSTANCE.setSessionFlag(true);
            PlayDataManager.INSTANCE.setActive(false);
            PlayerUtil.openPlayDetailIfOnline(context);
        }
    }

    public static MediaItem getCurrentRecord() {
        return PlayDataManager.INSTANCE.getCurrentMedia();
    }

    public static boolean isCurrentRecording(final Recordings recording) {
        // Needs a matching recording id on a prepared player and the same normalized media URL; a
        // non-null recording must have a non-null recording field, as it is read directly.
        return recording != null && isCurrentRecordingId(recording.recording.id) && getCurrentRecord() != null && PlayerUtil.isSameUrl(recording.recording.media_url, getCurrentRecord().getMediaUrl());
    }

    public static boolean isCurrentRecordingId(final String recordingId) {
        // False while the player is not prepared, even if the current media matches the id.
        return getCurrentRecord() != null && getCurrentRecord().matchesRecordingId(recordingId) && PlayerController.getInstance().isPrepared();
    }
}
