package io.rong.imlib.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for RongCloud IMLib's background service: never started here (there is no RongCloud connection). */
public class RongService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
