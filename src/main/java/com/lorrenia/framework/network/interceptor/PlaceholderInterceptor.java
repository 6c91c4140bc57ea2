/*
 * Replaces the {language}, {density} and {flavor} placeholders in each request URL with the device
 * language, the screen density and the app name before passing the request on.
 */
package com.lorrenia.framework.network.interceptor;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.utils.DeviceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求占位符拦截器，将占位符替换成具体数据
 */
public class PlaceholderInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.url(applyPlaceholders(chain.request().url().toString()));
        return chain.proceed(builder.build());
    }

    /**
     * 将超链接中的占位符改为实际字符
     *
     * @param url 将要替换占位符的URL
     * @return 正常的URL
     */
    public static String applyPlaceholders(String url) {
        // Matches the percent-encoded braces as they appear in the URL string, e.g.
        // "/%7Blanguage%7D/home" with language "en" becomes "/en/home"; a null replacement value
        // throws NullPointerException.
        return url.replace("%7Blanguage%7D", DeviceUtils.getLanguage())
                .replace("%7Bdensity%7D", DeviceUtils.getDensity())
                .replace("%7Bflavor%7D", AppConfig.INSTANCE.getAppConfigData()
                        .getAppName());
    }
}
