/*
 * Builds a URL-encoded query string of key=value pairs joined by '&', with helpers that append
 * fixed sets of device, runtime and stream fields. Keys are written as given; only values are
 * encoded. A null or empty value drops the whole pair, so no key appears without a value.
 */
package com.lorrenia.common.utils.stats;

import android.os.Build;
import android.text.TextUtils;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.AppInfoUtils;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ScreenUtils2;

import java.net.URLEncoder;

public class QueryBuilder {
    private StringBuilder query;

    public void appendLong(String prop, long value) {
        appendString(prop, "" + value);
    }

    public void appendFloat(String prop, float value) {
        appendString(prop, "" + value);
    }

    /**
     * For example, appendString("a", "x y") then appendLong("b", 5) gives a=x+y&b=5. A zero number
     * becomes "0", which is kept.
     */
    public void appendString(String prop, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        if (query == null) {
            query = new StringBuilder(512);
        }

        if (query.length() > 0) {
            query.append("&");
        }

        // The single-argument URLEncoder.encode uses the platform default charset.
        query.append(prop).append("=").append(TextUtils.isEmpty(value) ? "" : URLEncoder.encode(value));
    }

    /** Any value as its text; a null value drops the key, as in appendString. */
    public void append(String prop, Object value) {
        appendString(prop, value == null ? null : String.valueOf(value));
    }

    @Override
    public String toString() {
        // Returns an empty string when nothing has been appended.
        return query != null ? query.toString() : "";
    }

    public void appendUser(String userId, String appCountry) {
        appendString("userId", userId);
        appendString("app_country", appCountry);
    }

    /**
     * The SystemLoadMonitor call below starts its background sampling thread if none is running.
     */
    public void appendDeviceInfo() {
        appendString("os", "android");
        appendLong("os_sdk", Build.VERSION.SDK_INT);
        appendString("os_resolution", ScreenUtils2.getScreenResolution());
        appendString("net_carrier", NetworkUtils.getProvider(App.INSTANCE));
        appendLong("dev_mem", ScreenUtils2.getMemoryInfo());
        appendLong("dev_cpu_freq", ScreenUtils2.getCpuFrequency());
        appendLong("dev_cpu_cores", ScreenUtils2.getCoreCount());
        appendString("dev_cpu", "" + SystemLoadMonitor.getHardware() + (ScreenUtils2.isX86() ? "_x86" : ""));
        appendString("app_name", AppConfig.INSTANCE.getAppName());
        appendString("app_ver", ScreenUtils2.getVersionName());
        appendString("app_verfull", AppInfoUtils.getVersionDetail());
        appendString("app_dev", Build.MANUFACTURER + "/" + Build.MODEL);
        appendString("app_lang", DeviceUtils.getLanguage());
    }

    public void appendRuntimeInfo() {
        // These come from the sampler's latest pass and are 0 until the first pass ends. CPU usage
        // stays 0 on SDK 26 and later.
        appendFloat("app_cpu_usage", SystemLoadMonitor.getCpuUsage());
        appendFloat("app_mem_usage", SystemLoadMonitor.getMemoryUsage());
        appendString("net", NetworkUtil.getNetworkType(App.INSTANCE));
    }

    public void appendStreamStats(StreamStats stats) {
        appendLong("netBr", stats.netBitrate);
        appendLong("dataBr", stats.dataBitrate);
        appendLong("expectBr", stats.expectBitrate);
        appendLong("expectFps", stats.expectFps);
        appendFloat("fps", stats.fps);
        appendFloat("drop", stats.dropRate);
        appendLong("quality", stats.quality);
        // The delay key carries the reserved field of StreamStats.
        appendLong("delay", stats.reserved);
    }
}
