package com.lorrenia.framework.utils;

import android.os.Build;
import android.text.TextUtils;

import com.lorrenia.framework.preferences.AppPreferences;

import java.util.UUID;

/**
 * Who this device is. The device id is made once (a random UUID without hyphens) and kept in
 * AppPreferences, so it stays the same across starts until the app data is cleared.
 */
public class DeviceInfo {

    public static synchronized String getDeviceId() {
        String id = AppPreferences.INSTANCE.getDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            AppPreferences.INSTANCE.setDeviceId(id);
        }
        return id;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel 4".
     */
    public static String getDeviceName() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        if (model.toLowerCase().startsWith(maker.toLowerCase())) {
            return model;
        }
        return maker + " " + model;
    }
}
