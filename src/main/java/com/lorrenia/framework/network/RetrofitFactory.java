package com.lorrenia.framework.network;

import android.content.Context;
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

import okhttp3.m;
import okhttp3.x;
import okhttp3.y;

public class RetrofitFactory {
    /**
     * One instance is passed to every builder made here, so all clients share it.
     */
    private static final m cookieJar = new MemoryCookieJar();

    /**
     * Returns the builder unfinished, so callers can still change it before building the client.
     */
    public static x.a_2 buildOkHttpClient(Context context, y protocol) {
        File cacheFile = new File(context.getCacheDir(), "okhttpcache");
        // The second argument is 100 * 1024 * 1024 = 104,857,600 bytes, in the "okhttpcache"
        // folder under the app cache dir.
        okhttp3.c_2 cache = new okhttp3.c_2(cacheFile, 100 * 1024 * 1024);
        x.a_2 builder = new x.a_2()
                .a(20, TimeUnit.SECONDS)
                .c(20, TimeUnit.SECONDS)
                .b(20, TimeUnit.SECONDS)
                .a(cache);
        // Keep HTTP_1_1 in this list as the fallback protocol.
        List<y> protocols = new ArrayList<>();
        protocols.add(y.QUIC);
        protocols.add(y.HTTP_2);
        protocols.add(y.HTTP_1_1);
        builder.a(protocols);

        // Debug configuration is applied before any of the interceptors below are added.
        if (ScreenUtils2.isDebugEnabled()) {
            DebugNetworkConfigurer.configure(builder);
        }

        // An exception here is only printed. The builder is still returned with whatever was added
        // before the failure, so later interceptors may be missing.
        try {
            NetworkAccelerator.NetworkTuner.setupBuilder(builder);
            builder.a(new CdnSwitchInterceptor());
            builder.a(new HeaderInterceptor());
            builder.a(cookieJar);
            // The backoff comes from the tuner, so changing the tuner's value changes the retry
            // delay.
            RetryInterceptor retryInterceptor = new RetryInterceptor(1, true);
            retryInterceptor.setBackoffMillis(NetworkAccelerator.NetworkTuner.getBackoffMillis());
            builder.a(retryInterceptor);
            builder.a(new LoggingInterceptor());
            builder.a(new ErrorResponseInterceptor());
            builder.b(new StethoNetworkInterceptor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder;
    }

    public static retrofit2.m.a_2 buildRetrofit(Context context) {
        retrofit2.m.a_2 retrofitBuilder = new retrofit2.m.a_2();
        // The base URL is read each time a Retrofit builder is made. A test URL saved later
        // applies only to services created afterwards.
        retrofitBuilder.a(getBaseUrl2());
        // Converter factories are tried in the order added. The EmptyResponse and RawBody
        // factories must stay ahead of the Gson one, which would otherwise accept those types too.
        retrofitBuilder.a(EmptyResponseConverterFactory.create());
        retrofitBuilder.a(RawBodyConverterFactory.create());
        retrofitBuilder.a(retrofit2.a.a.a_2.a(GsonUtils.getGson()));
        retrofitBuilder.a(retrofit2.adapter.rxjava2.g.a());
        return retrofitBuilder;
    }

    /**
     * A non-empty test URL from preferences overrides the configured base URL.
     */
    public static String getBaseUrl2() {
        String testUrl = AppPreferences.instance.getTestUrl2();
        if (!TextUtils.isEmpty(testUrl)) {
            return testUrl;
        }
        return AppConfig.INSTANCE.getAppConfigData().getBaseUrl();
    }

    public static class ServiceBuilder {
        private Context appContext;

        public ServiceBuilder(Context context) {
            // Keeps only the application context, so a passed Activity is not retained.
            appContext = context.getApplicationContext();
        }

        public <T> T createService(Class<T> service) {
            return createService(service, defaultProtocol());
        }

        /**
         * Each call builds a new client and Retrofit instance. Services share only the cookie jar
         * and the cache directory.
         */
        public <T> T createService(Class<T> service, y protocol) {
            x.a_2 builder = configureOkHttp(buildOkHttpClient(appContext, protocol));
            retrofit2.m.a_2 retrofitBuilder = configureRetrofit(buildRetrofit(appContext));
            x client = builder.a();
            NetworkAccelerator.NetworkTuner.attach(client, 5);
            return retrofitBuilder.a(client).a().a(service);
        }

        private static y defaultProtocol() {
            return y.HTTP_2;
        }

        /**
         * 子类可覆写以定制 OkHttpClient 的 Builder
         */
        public x.a_2 configureOkHttp(x.a_2 builder) {
            return builder;
        }

        /**
         * 子类可覆写以定制 Retrofit 的 Builder
         */
        public retrofit2.m.a_2 configureRetrofit(retrofit2.m.a_2 builder) {
            return builder;
        }
    }
}
