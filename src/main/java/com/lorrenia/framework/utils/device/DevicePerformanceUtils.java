package com.lorrenia.framework.utils.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * The device's performance class: the media performance class that the device declares (Android
 * 12 and later: 31, 33 ...), 0 when it declares none, and -1 for a device that calls itself low
 * on memory.
 */
public class DevicePerformanceUtils {

    public static int getPerformanceClass(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.isLowRamDevice()) {
            return -1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Build.VERSION.MEDIA_PERFORMANCE_CLASS;
        }
        return 0;
    }
}
