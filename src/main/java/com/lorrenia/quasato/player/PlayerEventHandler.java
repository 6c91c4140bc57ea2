/*
 * Turns player callbacks into app-wide effects. On READY it refreshes player state, posts the
 * current play info and media as a PlayPair, and starts the reward-task monitor. On ENDED it
 * refreshes state, posts EmptyHolderThree, picks the next step from the repeat mode, and then
 * stops the monitor. On IDLE it only posts EmptyHolderThree. An error stops playback, shows a
 * toast chosen by exception type, and is reported, logged and counted.
 */
package com.lorrenia.quasato.player;

import com.lorrenia.quasato.player.Player;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.analytics.EventLogger;
import com.lorrenia.quasato.growth.purse.RewardTaskManager;
import com.lorrenia.quasato.player.event.EmptyHolderOne;
import com.lorrenia.quasato.player.event.EmptyHolderThree;
import com.lorrenia.quasato.player.event.PlayPair;
import com.lorrenia.quasato.player.playlist.PlayDataManager;

class PlayerEventHandler implements Player2.PlayerEventListener {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            PlayerUtil.refreshPlayerState();
            // The same event type goes out through both PlayerUtil.postEvent and RxBus, so
            // subscribers on either channel hear that playback ended.
            PlayerUtil.postEvent(new EmptyHolderThree());
            RxBus.getInstance().post(new EmptyHolderThree());
            // The next-track decision runs before stopRecordingMonitor, so any playNext or
            // stopAndSwitch call happens while the monitor is still running.
            handlePlayMode();
            RewardTaskManager.INSTANCE.stopRecordingMonitor();
        } else if (playbackState == Player.STATE_READY) {
            PlayerUtil.refreshPlayerState();
            PlayerUtil.postEvent(new PlayPair(PlayDataManager.INSTANCE.getPlayInfo(), PlayDataManager.INSTANCE.getCurrentMedia()));
            // 播放进入准备状态，开启监控奖励任务
            RewardTaskManager.INSTANCE.startRecordingMonitor();
        } else if (playbackState == Player.STATE_IDLE) {
            //idle
            PlayerUtil.postEvent(new EmptyHolderThree());
            RxBus.getInstance().post(new EmptyHolderThree());
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    // 播放过程中发生错误
    @Override
    public void onPlayerError(Exception exception) {

        // Playback stops with reason ERROR before any user feedback, so the UI refresh below sees
        // the stopped state.
        PlayerController.getInstance().stopPlayback(PlayerController.PlaybackStopReason.ERROR);

        // A null exception fails the instanceof test and gets the generic online-error toast.
        if (exception != null && exception instanceof UnrecognizedInputFormatException) {
            ToastUtilsKt.showToastResId(R.string.play_extractors_failed);
        } else {
            ToastUtilsKt.showToastResId(R.string.play_online_error);
        }

        AppRouter.postCaughtException(exception);

        PlayerUtil.addBufferListener(new EmptyHolderOne());
        PlayerUtil.refreshPlayerState();
        logError(exception);

        EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("total_play", "error_play");
    }

    /**
     * SEQUENCE and SHUFFLE take identical steps here, and this handler does no reordering itself.
     * If PlayDataManager reports no available item, playback stops with PLAY_LIST_END.
     */
    private void handlePlayMode() {
        switch (PlayDataManager.INSTANCE.getRepeatMode()) {
            case SEQUENCE:
                if (PlayDataManager.INSTANCE.isAvailable()) {
                    // A player the user has paused stays on the ended item and is not advanced.
                    if (!PlayerController.getInstance().isPaused()) {
                        PlayerController.getInstance().playNext(PlayerController.PlaybackStopReason.AUTO);
                    }
                } else {
                    PlayerController.getInstance().stopPlayback(PlayerController.PlaybackStopReason.PLAY_LIST_END);
                }
                break;
            case SINGLE_REPEAT:
                // Unlike the other modes, this one never checks isAvailable and never stops with
                // PLAY_LIST_END.
                if (!PlayerController.getInstance().isPaused()) {
                    PlayerController.getInstance().stopAndSwitch(PlayerController.PlaybackStopReason.AUTO);
                }
                break;
            case SHUFFLE:
                if (PlayDataManager.INSTANCE.isAvailable()) {
                    if (!PlayerController.getInstance().isPaused()) {
                        PlayerController.getInstance().playNext(PlayerController.PlaybackStopReason.AUTO);
                    }
                } else {
                    PlayerController.getInstance().stopPlayback(PlayerController.PlaybackStopReason.PLAY_LIST_END);
                }
                break;
        }
    }

    private void logError(Exception exception) {
        Logger2.e("onError() : exception - " + exception);
    }

}
