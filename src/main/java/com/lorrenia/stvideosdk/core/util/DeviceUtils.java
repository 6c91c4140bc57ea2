package com.lorrenia.stvideosdk.core.util;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lorrenia.stvideosdk.env.SdkEnvironment;

public class DeviceUtils {

    /**
     * The rotation of the screen in degrees (0, 90, 180 or 270); 0 while the SDK has no context, or
     * its context no display (the platform's window manager may answer none).
     */
    public static int getDeviceOrientation() {
        Context context = SdkEnvironment.INSTANCE.getContext();
        if (context == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return 0;
        }
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
