/*
 * Android service that keeps playback running outside any screen. A start command can promote it
 * to the foreground through PlayNotificationManager. Binding hands out a binder that forwards each
 * call to the player from PlayerHolder. The service owns no player itself. Because every binder
 * method reads PlayerHolder again, the binder always acts on the current player.
 */
package com.lorrenia.quasato.player;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lorrenia.quasato.player.notification.PlayNotificationManager;
import com.lorrenia.quasato.player.playlist.PlayDataManager;

public class QuasaToPlayerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        PlayNotificationManager.getInstance().cancelNotification();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra defaults to true, so only an explicit false skips the foreground call. A
        // null intent, as on a sticky restart, skips it too.
        if (intent != null && intent.getBooleanExtra("start_foreground", true)) {
            PlayNotificationManager.getInstance().startForeground(this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the task away pauses active playback and leaves the notification in place. When
        // nothing is playing, the notification is cancelled only on API 25 and later.
        if (PlayerController.getInstance().isPlaying()){
            PlayerController.getInstance().pause();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            PlayNotificationManager.getInstance().cancelNotification();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder reaches the same PlayerHolder player.
        return new PlayerBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    public class PlayerBinder extends android.os.Binder {
        public Player2 getPlayer() {
            return PlayerHolder.getPlayer();
        }

        public void playCurrent() {
            getPlayer().setSource(PlayDataManager.INSTANCE.getCurrentMedia());
        }

        public void pause() {
            getPlayer().pause();
        }

        public void stop() {
            getPlayer().stop();
        }

        public void prepare() {
            getPlayer().prepare();
        }

        public QuasaToPlayerService getService() {
            return QuasaToPlayerService.this;
        }
    }
}
