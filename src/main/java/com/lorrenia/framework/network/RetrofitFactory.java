/*
 * Builds Retrofit service proxies. buildOkHttpClient sets up an OkHttp client with a shared disk
 * cache, a shared in-memory cookie jar, timeouts, a protocol list and an interceptor chain.
 * buildRetrofit adds the base URL, converters and the Rx adapter. ServiceBuilder.createService
 * joins the two and lets subclasses adjust both builders first.
 */
package com.lorrenia.framework.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nicaiya.stethohelper.StethoNetworkInterceptor;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.network.converter.EmptyResponseConverterFactory;
import com.lorrenia.framework.network.converter.RawBodyConverterFactory;
import com.lorrenia.framework.network.interceptor.CdnSwitchInterceptor;
import com.lorrenia.framework.network.interceptor.ErrorResponseInterceptor;
import com.lorrenia.framework.network.interceptor.HeaderInterceptor;
import com.lorrenia.framework.network.interceptor.LoggingInterceptor;
import com.lorrenia.framework.network.interceptor.RetryInterceptor;
import com.lorrenia.framework.network.kit.DebugNetworkConfigurer;
import com.lorrenia.framework.network.kit.MemoryCookieJar;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.GsonUtils;
import com.lorrenia.framework.utils.ScreenUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    /**
     * One cookie jar for every client this class builds, so cookies received through one service
     * are sent by the others.
     */
    private static final CookieJar cookieJar = new MemoryCookieJar();

    private static Cache sharedCache;

    /**
     * Synchronized so that concurrent first calls create only one Cache; once it is set, later
     * arguments are ignored and the first file and size stay in effect.
     */
    private static synchronized Cache getSharedCache(File cacheFile, long maxSize) {
        if (sharedCache == null) {
            sharedCache = new Cache(cacheFile, maxSize);
        }
        return sharedCache;
    }

    public static OkHttpClient.Builder buildOkHttpClient(Context context, Protocol protocol) {
        File cacheFile = new File(context.getCacheDir(), "okhttpcache");
        // 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB).
        Cache cache = getSharedCache(cacheFile, 100 * 1024 * 1024);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(cache);
        // Listed in order of preference; OkHttp rejects a protocol list that lacks HTTP/1.1 unless
        // it holds only H2_PRIOR_KNOWLEDGE, so HTTP_1_1 must stay.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.QUIC);
        protocols.add(Protocol.HTTP_2);
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);

        if (ScreenUtils2.isDebugEnabled()) {
            DebugNetworkConfigurer.configure(builder);
        }

        // The calls in this block run in order; if one throws, the remaining interceptors and the
        // cookie jar are not added, but the builder is still returned.
        try {
            NetworkAccelerator.NetworkTuner.setupBuilder(builder);
            // Application interceptors run in the order added, so CdnSwitchInterceptor sees the
            // request first, and HeaderInterceptor's headers are already set when
            // RetryInterceptor, LoggingInterceptor and ErrorResponseInterceptor run.
            builder.addInterceptor(new CdnSwitchInterceptor());
            builder.addInterceptor(new HeaderInterceptor());
            builder.cookieJar(cookieJar);
            RetryInterceptor retryInterceptor = new RetryInterceptor(1, true);
            retryInterceptor.setBackoffMillis(NetworkAccelerator.NetworkTuner.getBackoffMillis());
            builder.addInterceptor(retryInterceptor);
            builder.addInterceptor(new LoggingInterceptor());
            builder.addInterceptor(new ErrorResponseInterceptor());
            // As a network interceptor it sees each request as sent on the connection, after
            // OkHttp's own header and cache handling.
            builder.addNetworkInterceptor(new StethoNetworkInterceptor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder;
    }

    public static Retrofit.Builder buildRetrofit(Context context) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(getBaseUrl());
        // Retrofit asks converter factories in the order added and uses the first non-null
        // converter. The two custom factories answer only for EmptyResponse and RawBody, so Gson,
        // which accepts any type, must stay last.
        retrofitBuilder.addConverterFactory(EmptyResponseConverterFactory.create());
        retrofitBuilder.addConverterFactory(RawBodyConverterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // Enqueued calls answer on the main thread, as Retrofit's Android platform has them (off
        // Dalvik, e.g. under Robolectric, Retrofit would answer on OkHttp's threads).
        Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofitBuilder.callbackExecutor(mainHandler::post);
        return retrofitBuilder;
    }

    public static String getBaseUrl() {
        // A non-empty test URL from preferences overrides the configured base URL.
        String testUrl = AppPreferences.INSTANCE.getTestUrl();
        if (!TextUtils.isEmpty(testUrl)) {
            return testUrl;
        }
        return AppConfig.INSTANCE.getAppConfigData().getBaseUrl();
    }

    public static class ServiceBuilder {
        private Context appContext;

        public ServiceBuilder(Context context) {
            // Keeps the application context, so a passed Activity is not held by the builder.
            appContext = context.getApplicationContext();
        }

        public <T> T createService(Class<T> service) {
            return createService(service, defaultProtocol());
        }

        /**
         * Each call builds a new client and Retrofit instance. Services share only the cookie jar
         * and the cache.
         */
        public <T> T createService(Class<T> service, Protocol protocol) {
            // configureOkHttp and configureRetrofit receive fully set-up builders, so overrides
            // can add to or replace those settings. client(...) is applied after
            // configureRetrofit, so a client set in an override is replaced.
            OkHttpClient.Builder builder = configureOkHttp(buildOkHttpClient(appContext, protocol));
            Retrofit.Builder retrofitBuilder = configureRetrofit(buildRetrofit(appContext));
            OkHttpClient client = builder.build();
            NetworkAccelerator.NetworkTuner.attach(client, 5);
            return retrofitBuilder.client(client).build().create(service);
        }

        private static Protocol defaultProtocol() {
            return Protocol.HTTP_2;
        }

        /**
         * 子类可覆写以定制 OkHttpClient 的 Builder
         */
        public OkHttpClient.Builder configureOkHttp(OkHttpClient.Builder builder) {
            return builder;
        }

        /**
         * 子类可覆写以定制 Retrofit 的 Builder
         */
        public Retrofit.Builder configureRetrofit(Retrofit.Builder builder) {
            return builder;
        }
    }
}
