/*
 * Turns player callbacks and calls from the playback code into play analytics. It sends a "start"
 * event when a new recording becomes ready, "switch" and "finish" events when callers report them,
 * and "loadtime" events. Each event gets a parameter map from buildParams plus event-specific
 * fields. It is sent through the framework EventLogger under the current page name and followed by
 * an asynchronous log upload. lastRecordingId keeps a start from being counted twice. Finishing a
 * successfully loaded item also adds to a daily listen-time total that triggers one server report
 * per day.
 */
package com.lorrenia.quasato.player.log;

import android.content.Context;
import android.text.TextUtils;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.LogManager;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.GeneralUtils;
import com.lorrenia.quasato.general.bean.tweet.CoverPlayReportBean;
import com.lorrenia.quasato.general.bean.tweet.CoverPlayResponseBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.player.Player2;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.PlayerUtil;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.player.event.PlaybackResult;
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.util.PageTracker;

import java.util.HashMap;
import java.util.Map;

public class PlayTrackReporter implements Player2.PlayerEventListener {

    /**
     * Id of the recording whose start has been tracked. It is null at first and "" after an ended
     * state or trackFinish, so replaying the same recording afterwards counts as a new start.
     */
    private String lastRecordingId;

    public PlayTrackReporter() {
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 就绪
        if (playbackState == 3) {
            // The item comes from PlayDataManager, not from the callback arguments, so the start
            // event describes whatever is current when the ready state arrives.
            MediaItem current = PlayDataManager.INSTANCE.getCurrentMedia();
            // TextUtils.equals treats two nulls as equal. An item with a null id is therefore
            // skipped while lastRecordingId is still null, but tracked once it has been reset to
            // "".
            if (current != null && !TextUtils.equals(current.getRecordingId(), lastRecordingId)){
                lastRecordingId = current.getRecordingId();
                trackStart(current);
                //新播放详情埋点
                PlayerUtil.reportView(PlayDataManager.INSTANCE.getCurrentMedia(), 0L);
            }
        }

        // 播放结束
        if (playbackState == 4){
            // State 4 is treated as ended; clearing the id lets the same recording produce a new
            // start event when it plays again.
            lastRecordingId = "";
        }
    }

    @Override
    public void onPlayerError(Exception error) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Maps the stop reason of the outgoing item to a play action and stores it on the item.
     * trackStart and trackLoadTime later read it back through getPlayAction. A null reason throws
     * inside getPlayAction; the exception is swallowed, so no switch event is sent and the action
     * stays unchanged.
     */
    public void trackSwitch(MediaItem item, PlayerController.PlaybackStopReason stopReason) {
        try {
            String action = getPlayAction(stopReason);
            item.setPlayAction(action);

            String page = getPageName();
            String source = item.getSource();
            Map<String, Object> params = buildParams(item, getRecordType(item), action);
            EventLogger.getInstance().logPlayEvent(page, "switch", source, params);

            Logger2.d("PlayerLoger", "play switch page=" + page + ", source=" + source + ", params=" + params.toString());

            com.lorrenia.quasato.analytics.EventLogger.getInstance(CommonUtils.getContext())
                    .logEvent("total_play", "switch_play");//总播放分析

        } catch (Exception e) {
        }
        // Runs even when logging above threw, so queued logs still get uploaded.
        LogManager.INSTANCE.uploadLogAsync();
    }


    /**
     * Each tracked start sends two events: "start", which uses getLoadingTime, then "loadtime"
     * through trackLoadTime, which uses getLoadDuration. Failures are logged and the upload still
     * runs.
     */
    private void trackStart(MediaItem mediaItem) {
        try {
            Context context = CommonUtils.getContext();
            String pageName = getPageName();
            String source = mediaItem.getSource();
            Map<String, Object> params = buildParams(mediaItem, getRecordType(mediaItem), mediaItem.getPlayAction());
            params.put("loading_time", mediaItem.getLoadingTime());
            params.put("network", NetworkUtils.getNetworkType(context));
            params.put("provider", NetworkUtils.getProvider(context));
            EventLogger.getInstance().logPlayEvent(pageName, "start", source, params);

            trackLoadTime(mediaItem);

            Logger2.d("PlayerLoger", "play start page=" + pageName + ", source=" + source + ", params=" + params.toString());

            com.lorrenia.quasato.analytics.EventLogger.getInstance(CommonUtils.getContext())
                    .logEvent("total_play", "start_play");//总播放分析
        } catch (Exception e) {
            Logger2.e(e.getMessage());
        }
        LogManager.INSTANCE.uploadLogAsync();
    }

    /**
     * Always clears lastRecordingId first. Only an item whose load succeeded gets a finish event,
     * the recording_listen event and a listen-time update. A failed load is instead logged as a
     * "loadtime" event with load_success false, and a null item logs nothing. If playbackResult is
     * null in the success branch, the exception is caught after markFinished and nothing is
     * logged.
     */
    public void trackFinish(MediaItem mediaItem, PlaybackResult playbackResult) {
        lastRecordingId = "";
        try {
            if (mediaItem != null && mediaItem.isLoadSuccess()){
                //统计播放完成信息
                mediaItem.markFinished();
                String page = getPageName();
                String source = mediaItem.getSource();
                String action = getFinishAction(playbackResult.getReason());
                Map<String, Object> params = buildParams(mediaItem, getRecordType(mediaItem), action);
                params.put("duration", playbackResult.getDuration());
                params.put("recording_length", playbackResult.getRecordingLength());
                // skip_play_time is added only when positive; zero or negative values leave the
                // key out.
                if (mediaItem.getSkipPlayTime() > 0) {
                    params.put("skip_play_time", mediaItem.getSkipPlayTime());
                }
                EventLogger.getInstance().logPlayEvent(page, "finish", source, params);

                Logger2.d("PlayerLoger", "play finish page=" + page + ", source=" + source + ", params=" + params.toString());

                com.lorrenia.quasato.analytics.EventLogger.getInstance(CommonUtils.getContext())
                        .logEvent("total_play", "stop_play");//总播放分析

                // The Integer keys are slots of the analytics event. Slots 3, 6 and 5 are always
                // filled, and slot 1 (VIP) only when a user is signed in, which is why the
                // capacity is 4.
                if (GeneralUtils.isReportable(mediaItem.getKind())) {
                    Map<Integer, String> eventParams = new HashMap<>(4);
                    eventParams.put(3, GeneralUtils.formatRecordingType(mediaItem.getSongName(), mediaItem.getRecordingMode(), mediaItem.getSongId()));
                    eventParams.put(6, mediaItem.getRecordingId());
                    eventParams.put(5, GeneralUtils.formatUserId(mediaItem.getUserId()));
                    UserModel userModel = UserManager.INSTANCE.getCurrentUser();
                    if (userModel != null) {
                        eventParams.put(1, GeneralUtils.formatVip(userModel.isVip));
                    }
                    com.lorrenia.quasato.analytics.EventLogger.getInstance(CommonUtils.getContext())
                            .logEvent("Recording", "recording_listen", "Native", playbackResult.getDuration(), eventParams);
                }

                // Adds this playback's duration to today's listen-time total.
                reportCoverPlayTime(playbackResult.getDuration());
            } else {
                trackLoadTime(mediaItem);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogManager.INSTANCE.uploadLogAsync();
    }

    /**
     * On the first call of a new day, judged against the stored last-listen time, it resets the
     * total and the reported flag. It then adds seconds and, once the total reaches the configured
     * threshold, posts it unless today's report already succeeded. Example: threshold 600, total
     * 550, a finish of 70 gives 620, and 620 is reported. The flag is set only when the response
     * status is true, so errors, network failures or a false status leave it unset and the next
     * finish retries. The last-listen time is updated on every call.
     */
    private void reportCoverPlayTime(int seconds) {
        if (!DateUtils2.isSameDay(System.currentTimeMillis(), UserPreferences.instance.getLastListenTime())) {
            UserPreferences.instance.setTodayAllListenTime(0);
            UserPreferences.instance.setTodayReportListenTime(false);
        }
        int todayAllListenTime = UserPreferences.instance.getTodayAllListenTime();
        todayAllListenTime += seconds;
        UserPreferences.instance.setTodayAllListenTime(todayAllListenTime);
        if (UserPreferences.instance.getTodayAllListenTime() >= AppPreferences.instance.getListenCoverDuration()) {
            if (!UserPreferences.instance.isTodayReportListenTime()) {
                CoverPlayReportBean report = new CoverPlayReportBean(UserPreferences.instance.getTodayAllListenTime());
                KtvHttpClient.instance.getApi().reportCoverPlayDuration(report).compose(RxCache.passThroughTransformer()).subscribe(new ApiSubscriber<CoverPlayResponseBean>() {
                    @Override
                    public void onData(CoverPlayResponseBean bean) {
                        if (bean.status) {
                            UserPreferences.instance.setTodayReportListenTime(true);
                        }
                    }

                    @Override
                    public void showError(int code, String message) {
                    }

                    @Override
                    public void onNetworkError() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }
        }

        UserPreferences.instance.setLastListenTime(System.currentTimeMillis());
    }

    /**
     * Does nothing for a null item. load_success lets the same event record both successful loads
     * (from trackStart) and failed ones (from trackFinish). Exceptions are only printed and are
     * not followed by an upload here; the callers upload.
     */
    private void trackLoadTime(MediaItem mediaItem) {
        if (mediaItem != null) {
            try {
                Context context = CommonUtils.getContext();
                String source = mediaItem.getSource();
                String page = getPageName();
                Map<String, Object> params = buildParams(mediaItem, getRecordType(mediaItem), mediaItem.getPlayAction());
                params.put("loading_time", mediaItem.getLoadDuration());
                params.put("load_success", mediaItem.isLoadSuccess());
                params.put("network", NetworkUtils.getNetworkType(context));
                params.put("provider", NetworkUtils.getProvider(context));
                EventLogger.getInstance().logPlayEvent(page, "loadtime", source, params);

                Logger2.d("PlayerLoger", "play load time page=, source=, params=" + params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The item's index goes into the "index" parameter; a null item gives -1.
     */
    private int getRecordType(MediaItem mediaItem) {
        return mediaItem != null ? mediaItem.getIndex() : -1;
    }

    /**
     * Falls back to "background" only when PageTracker throws; a null page from the tracker is
     * returned as is.
     */
    @Deprecated
    private String getPageName() {
        try {
            return PageTracker.getInstance().getCurrentPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "background";
    }

    /**
     * USER_STOP and SWITCH give "click_finish", AUTO gives "auto_finish", SCROLL_SWITCH gives
     * "scroll_finish", and every other reason (e.g. ERROR, PLAY_LIST_END) gives "play_finish". A
     * null reason throws, which trackFinish catches, so no finish event is sent.
     */
    private String getFinishAction(PlayerController.PlaybackStopReason reason) {
        String action = "click_finish";
        switch (reason) {
            case USER_STOP:
                action = "click_finish";
                break;
            case AUTO:
                action = "auto_finish";
                break;
            case SCROLL_SWITCH:
                action = "scroll_finish";
                break;
            case SWITCH:
                action = "click_finish";
                break;
            default:
                action = "play_finish";
                break;
        }
        return action;
    }

    /**
     * AUTO gives "auto_play", SCROLL_SWITCH gives "scroll_play", and every other reason gives
     * "click_play".
     */
    private String getPlayAction(PlayerController.PlaybackStopReason reason) {
        String action = "click_play";
        switch (reason) {
            case AUTO:
                action = "auto_play";
                break;
            case SCROLL_SWITCH:
                action = "scroll_play";
                break;
            case SWITCH:
                action = "click_play";
                break;
            default:
                action = "click_play";
                break;
        }
        return action;
    }

    /**
     * Trend-log fields are copied in first, so the fixed keys put afterwards replace any trend
     * entry with the same name. PlayDataManager.takeTrendLog is asked again on every call. Any
     * exception, e.g. a null mediaItem, is swallowed and returns the map as filled so far. sm_type
     * is always "record".
     */
    public static Map<String, Object> buildParams(MediaItem mediaItem, int recordType, String action) {
        Map<String, Object> params = new HashMap<>();
        try {
            TweetTrendLogBean trendLog = PlayDataManager.INSTANCE.takeTrendLog();
            if (trendLog != null) {
                TweetTrendLogBean.CREATOR.toParams(params, trendLog);
            }
            String recordId = mediaItem.getRecordingId();
            String songId = mediaItem.getSongId();
            params.put("recording_id", recordId);
            params.put("sm_id", mediaItem.getSmId());
            params.put("media_type", mediaItem.getMediaType());
            params.put("song_id", songId);
            params.put("index", recordType);
            params.put("action", action);

            params.put("sm_type", "record");
        } catch (Exception e) {
        }
        return params;
    }

    /**
     * Snapshot of the current player and media. With no current media, the lookup throws before
     * any put, so the result is an empty map rather than an exception.
     */
    public static Map<String, Object> buildPlayerParams() {
        Map<String, Object> paramsMap = new HashMap<>();
        try {
            boolean isPlayerPlaying = PlayerController.getInstance().isPlaying();
            String isPlay = isPlayerPlaying ? "playing" : "paused";
            String recordingId = PlayDataManager.INSTANCE.getCurrentMedia().getRecordingId();
            String songId = PlayDataManager.INSTANCE.getCurrentMedia().getSongId();
            String smId = PlayDataManager.INSTANCE.getCurrentMedia().getSmId();
            long duration = PlayerController.getInstance().getPlayedSeconds();
            paramsMap.put("recording_id", recordingId);
            paramsMap.put("sm_id", smId);
            paramsMap.put("song_id", songId);
            paramsMap.put("duration", duration);
            paramsMap.put("index", PlayDataManager.INSTANCE.getCurrentMediaPosition());
            paramsMap.put("network", NetworkUtils.getNetworkType(CommonUtils.getContext()));
            paramsMap.put("provider", NetworkUtils.getProvider(CommonUtils.getContext()));
            paramsMap.put("isplay", isPlay);
        } catch (Exception e) {
        }
        return paramsMap;
    }

}
