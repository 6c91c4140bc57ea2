/*
 * Rewrites each outgoing request with common headers: device country and languages, carrier code,
 * CPU ABI, a per-request unique key, user agent, and JSON Accept and Content-Type. It then adds an
 * auth token, a timestamp and a signature from HmacUtils.hmacSha1 over the URL path and query.
 * Most values are checked with isValidHeaderValue, and an optional header is left out when its
 * value fails.
 */
package com.lorrenia.framework.network.interceptor;

import android.text.TextUtils;

import com.lorrenia.framework.App;
import com.lorrenia.framework.network.AppConfigReader;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.HmacUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ScreenUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    /**
     * Generated once per class load, so every nonce from this process shares the same 32-character
     * prefix.
     */
    private final static String uniqueKeyPrefix = randomUuid().replace("-", "");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(addCommonHeaders(chain.request()));
    }

    public Request addCommonHeaders(Request original) {
        // header() replaces any existing value of the same name, so these values override headers
        // the caller set.
        Request.Builder builder = original.newBuilder();
        // 地区

        String country = DeviceUtils.getCountry();
        if (isValidHeaderValue(country)) {
            builder = builder.header("X-AppEngine-Country", country);
        }

        // App系统语言
        String locale = DeviceUtils.getLanguage();
        if (isValidHeaderValue(locale)) {
            builder = builder.header("app-language", locale).header("locale", locale);
        }

        // 内容语言
        ArrayList<String> languages = DeviceUtils.getContentLanguages();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0, iLength = languages.size(); i < iLength; i++) {
            String language = languages.get(i);
            if (isValidHeaderValue(language)) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(language);
            }
        }
        // Always set, even to an empty string when no language is valid; valid entries are joined
        // with commas, e.g. ["en", "", "fr"] gives "en,fr".
        builder = builder.header("X-Content-Languages", stringBuilder.toString());

        // 手机默认地区 country
        String defaultCountry = DeviceUtils.getCountry();
        if (isValidHeaderValue(defaultCountry)) {
            builder = builder.header("country", defaultCountry);
        }
        // 统计获取 mcc_mnc 的耗时
        long startTime = System.currentTimeMillis();
        // mcc_mnc
        String mccMnc = NetworkUtils.getMccMnc(App.INSTANCE);
        if (isValidHeaderValue(mccMnc)) {
            builder = builder.header("mcc_mnc", mccMnc);
        }
        Logger2.debug("dana: cost " + (System.currentTimeMillis() - startTime));

        // app 64位
        String cpuAbi = ScreenUtils2.getCpuAbi();
        if (isValidHeaderValue(cpuAbi)) {
            builder = builder.header("cpu-abi", cpuAbi);
        }

        // 生成一个保证唯一且随机的字符串
        String uniqueId = generateNonce();
        if (isValidHeaderValue(uniqueId)) {
            builder = builder.header("unique-key", uniqueId);
        }

        // User agent
        String userAgent = AppConfigReader.getUserAgent();
        // An empty or invalid user agent falls back to a fixed default, so User-Agent is always
        // set.
        if (!isValidHeaderValue(userAgent)) {
            userAgent = "default-sm-ua";
        }
        builder = builder.header("User-Agent", userAgent);
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");

        addAuthHeaders(original, builder);
        return builder.build();
    }

    private void addAuthHeaders(Request original, Request.Builder builder) {
        String timestamp = HmacUtils.currentTimeSeconds();
        // OAuth headers
        String signSource = original.url().url().getFile() + "&" + timestamp;
        String secret = AppConfigReader.getOauthSecret();
        String authToken = AppConfigReader.getOauthToken();
        if (!TextUtils.isEmpty(authToken)) {
            builder.header("X-Auth-Token", authToken);
        }

        builder.header("X-Auth-Timestamp", timestamp);

        // Without a secret no signature is sent, but the timestamp still is; a digest containing
        // control or non-ASCII characters is dropped.
        if (!TextUtils.isEmpty(secret)) {
            String digest = HmacUtils.hmacSha1(secret, signSource);
            if (!TextUtils.isEmpty(digest) && isValidHeaderValue(digest)) {
                builder.header("X-Auth-Signature", digest);
            }
        }
    }

    /**
     * Returns true if this is not empty and contains no control characters.
     */
    private boolean isValidHeaderValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            // Rejects control characters other than tab and anything from DEL upward, so non-ASCII
            // fails too: "zh-CN" passes, but "café" fails on é (U+00E9).
            if ((c <= '\u001f' && c != '\t') || c >= '\u007f') {
                return false;
            }
        }
        return true;
    }

    private String generateNonce() {
        StringBuilder builder = new StringBuilder(uniqueKeyPrefix);
        builder.append(System.nanoTime());
        // StringBuilder does not override hashCode, so this appends an identity hash of the
        // builder object, not a hash of its text.
        return builder.append(builder.hashCode()).toString();
    }

    private static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
