/*
 * Sends one asynchronous HEAD request to the configured base URL and logs either the failure or
 * the status code, each with the time elapsed since the request was built. The client waits at
 * most 10 seconds to connect and 10 seconds per read. Nothing is returned to the caller, so the
 * result exists only in the log.
 */
package com.lorrenia.quasato.util.network;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.utils.Logger2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A connection test: asks the app's API server (HEAD of its base address) and logs whether it
 * answered and how long it took.
 */
public class NetworkTestHelper {

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public void runTest() {
        final String url = AppConfig.INSTANCE.getAppConfigData().getBaseUrl();
        // Taken before enqueue, so the logged time includes queueing, connecting and the wait for
        // the response headers.
        final long start = System.currentTimeMillis();
        Request request = new Request.Builder().url(url).head().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.log("NetworkTest", url + " failed after " + (System.currentTimeMillis() - start) + " ms: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger2.log("NetworkTest", url + " answered " + response.code() + " in " + (System.currentTimeMillis() - start) + " ms");
                // Closing releases the connection; a HEAD response has no body to read.
                response.close();
            }
        });
    }
}
