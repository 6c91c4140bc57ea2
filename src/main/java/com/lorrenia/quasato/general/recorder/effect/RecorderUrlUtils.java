/*
 * Parses URL strings with Android's Uri to read the host or the query parameters as a map, and
 * builds a new URL with name-value pairs appended. The query helpers log any failure and fall back
 * to an empty map or to the unchanged URL.
 */
package com.lorrenia.quasato.general.recorder.effect;

import android.net.Uri;

import com.lorrenia.framework.utils.LogUtils;

import java.util.HashMap;
import java.util.Set;

public class RecorderUrlUtils {

    public static String getHost(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost();
    }

    public static HashMap<String, String> getQueryParameters(String url) {
        HashMap<String, String> queryParameters = new HashMap<>();
        try {
            Uri uri = Uri.parse(url);
            Set<String> names = uri.getQueryParameterNames();
            for (String name : names) {
                // For a repeated name, getQueryParameter keeps only the first value.
                queryParameters.put(name, uri.getQueryParameter(name));
            }
        } catch (Exception e) {
            LogUtils.error("getParameters error");
        }
        return queryParameters;
    }

    public static String appendQueryParameters(String url, String... parameters) {
        String finalUrl = url;
        try {
            int length = parameters.length;
            // Needs a non-empty, even count of name-value items, such as a,1,b,2. Any other count
            // returns the URL unchanged.
            if (length > 0 && length % 2 != 1) {
                Uri uri = Uri.parse(url);
                Uri.Builder builder = uri.buildUpon();
                for (int i = 0; i < length; i += 2) {
                    builder.appendQueryParameter(parameters[i], parameters[i + 1]);
                }
                finalUrl = builder.toString();
            }
        } catch (Exception e) {
            LogUtils.error("addQueryParametersSafe error");
        }
        return finalUrl;
    }

}
