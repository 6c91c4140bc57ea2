/*
 * On each broadcast, records the locale now in the app's configuration in AppSettings. If
 * AppPreferences holds an effective language, it then reapplies that language and country through
 * DeviceUtils.updateLocale.
 */
package com.lorrenia.quasato.language.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.quasato.common.AppSettings;

import java.util.Locale;

/**
 * 监听系统语言变化
 */

public class LocalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Locale locale = context.getResources().getConfiguration().locale;
        AppSettings.getInstance().setLocale(locale);
        String language = AppPreferences.instance.getEffectiveLanguage();
        String country = AppPreferences.instance.getEffectiveCountry();
        // With no stored language, updateLocale is not called.
        if (!TextUtils.isEmpty(language)) {
            DeviceUtils.updateLocale(new Locale(language, country), context);
        }
    }

}
