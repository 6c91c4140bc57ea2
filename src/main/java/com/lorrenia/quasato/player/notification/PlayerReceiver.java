/*
 * Handles the broadcasts sent by the player notification's buttons and turns each action into a
 * PlayerController or PlayerFacade call. A broadcast is ignored when it arrives outside the main
 * process or has no action. Play and pause share one branch, decided by the "type" extra; next,
 * previous, close and open each have their own branch.
 */
package com.lorrenia.quasato.player.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ProcessUtils;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.PlayerFacade;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.util.PageTracker;

/**
 * 播放器Notification的广播处理类
 *
 */

public class PlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The player singletons live in the main process, so a broadcast delivered to any other
        // process is dropped.
        if (!ProcessUtils.isCurrentProcess(context)) {
            Logger2.error("PlayerReceiver", "OnReceive not in main process");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger2.error("PlayerReceiver", "PlayerReceiver onReceive the action is null.");
            return;
        }
        Logger2.debug("PlayerReceiver", "PlayerReceiver onReceive the action is, action:" + action);
        switch (action) {
            case "com.waterforce.android.imissyo.action.play":
            // Both actions go here: "resume" calls syncPlaybackState and "pause" calls pause; a
            // missing or any other type does nothing.
            case "com.waterforce.android.imissyo.action.pause": {
                String type = intent.getStringExtra("type");
                if (!TextUtils.isEmpty(type)) {
                    if (TextUtils.equals(type, "resume")) {
                        PlayerController.getInstance().syncPlaybackState();
                    } else if (TextUtils.equals(type, "pause")) {
                        PlayerController.getInstance().pause();
                    }
                }
                break;
            }
            case "com.waterforce.android.imissyo.action.next":
                //播放下一首
                if (PlayDataManager.INSTANCE.hasMedia()) {
                    PlayerController.getInstance().playNext(PlayerController.PlaybackStopReason.SWITCH);
                }
                break;
            case "com.waterforce.android.imissyo.action.prev":
                //播放上一首
                if (PlayDataManager.INSTANCE.isAvailable()) {
                    PlayerController.getInstance().playPrevious(PlayerController.PlaybackStopReason.SWITCH);
                }
                break;
            case "com.waterforce.android.imissyo.action.close":
                // 关闭播放服务
                PlayerController.getInstance().stopService();
                logNotificationClose();
                break;
            case "com.waterforce.android.imissyo.action.activity":
                //点击弹出播放页
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                PlayerFacade.resumeOnlineRecording(context, "source_notification_control_bar");
                break;
            default:
                Logger2.error("PlayerReceiver", "PlayerReceiver onReceive the action is invalid,action:" + action);
        }
    }

    /**
     * Logs under the page tag that is current at the time of the tap, with both extra fields left
     * null.
     */
    private void logNotificationClose() {
        EventLogger.getInstance()
                .logEvent(PageTracker.getInstance().getPageTag(),
                        "notification_close_btn", null, null);
    }

}
