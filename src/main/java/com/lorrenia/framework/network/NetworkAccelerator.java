package com.lorrenia.framework.network;

import com.lorrenia.framework.network.interceptor.HostMappingInterceptor;

import okhttp3.OkHttpClient;

/**
 * Tuning that every API client made by RetrofitFactory gets.
 */
public class NetworkAccelerator {

    public static class NetworkTuner {

        private static final int BACKOFF_MILLIS = 2000;

        /**
         * Sends requests for mapped hosts (HostMapping) straight to their addresses.
         */
        public static void setupBuilder(OkHttpClient.Builder builder) {
            builder.addInterceptor(new HostMappingInterceptor());
        }

        /**
         * The wait before the first retry of a failed request; later retries wait a multiple of
         * it.
         */
        public static int getBackoffMillis() {
            return BACKOFF_MILLIS;
        }

        /**
         * Caps how many requests the client runs at once to one host.
         */
        public static void attach(OkHttpClient client, int maxRequestsPerHost) {
            client.dispatcher().setMaxRequestsPerHost(maxRequestsPerHost);
        }
    }
}
