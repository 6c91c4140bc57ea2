package com.lorrenia.quasato.utils;

import android.text.TextUtils;

import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.DeviceUtils;

/** The distribution channel that the app was installed from, as the logs report it. */
public class ChannelUtils {

    private ChannelUtils() {
    }

    /** The manifest's channel, or the default channel when it names none. */
    public static String getChannel() {
        String channel = App.INSTANCE == null ? null : DeviceUtils.getChannel(App.INSTANCE);
        return TextUtils.isEmpty(channel) ? DeviceUtils.getDefaultChannel() : channel;
    }
}
