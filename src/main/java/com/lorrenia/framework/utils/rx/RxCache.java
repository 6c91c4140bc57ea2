package com.lorrenia.framework.utils.rx;

import android.text.TextUtils;

import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ToastUtilsKt;

import io.reactivex.l;
import io.reactivex.q;
import io.reactivex.u;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

public class RxCache {
    /**
     * Limit in milliseconds for the network-first path of cacheWithToast.
     */
    private static long timeoutMillis = 700;
    private static final u passThrough = observable -> observable.b(io.reactivex.g.a_2.b()).a(io.reactivex.a.b.a_2.a());

    private static <T> q<T> concatCacheAndNetwork(String key, q<T> network, Type type) {
        return q.a(readCacheSafe(key, type), saveNetworkResult(key, network));
    }

    private static <T> q<T> concatCacheAndNetworkDistinct(String key, q<T> network, Type type) {
        return q.a(readCacheSafe(key, type), saveNetworkResult(key, network)).f().c();
    }

    private static <T> q<T> loadCacheOrNetwork(final String key, q<T> network, Type type, boolean isCacheFirst) {
        l local = CacheStore.getInstance().load(key, type);
        l exception = l.a(new Exception("NO DATA CACHE"));
        q savedNetwork = network.c(value -> {
            return saveAndReturn(key, value);
        });
        if (isCacheFirst) {
            return savedNetwork;
        }
        return l.a(local, exception).c().c();
    }

    /**
     * The value passes through unchanged. The save result is ignored, so a failed disk write never
     * reaches the caller's stream; saveOnNext and saveValue work the same way.
     */
    private static <T> T saveAndReturn(String key, T value) throws Exception {
        CacheStore.getInstance().saveAsync(key, value).subscribe(new EmptyObserver());
        return value;
    }

    public static <T> q<T> readCache(String key, Type type) {
        // Delegates directly, so readCache and readCacheSafe behave identically. Each call builds
        // a fresh load from CacheStore.
        return readCacheSafe(key, type);
    }

    public static <T> u<T, T> cacheTransformer(String key, Type type, boolean isCacheFirst) {
        return network -> loadCacheOrNetwork(key, network, type, isCacheFirst).a(io.reactivex.a.b.a_2.a());
    }

    public static <T> u<T, T> saveTransformer(final String key) {
        return network -> network.c(data -> {
            return saveOnNext(key, data);
        });
    }

    private static <T> T saveOnNext(String key, T data) throws Exception {
        CacheStore.getInstance().saveAsync(key, data).subscribe(new EmptyObserver());
        return data;
    }

    public static <T> q<T> readCacheSafe(String key, Type type) {
        // Read errors are logged here under "cache error".
        return CacheStore.getInstance().<T>load(key, type).c().d(throwable -> {
            Logger.error("cache error", throwable);
            return q.d();
        });
    }

    /**
     * Every emitted network value is saved under key, so the latest one overwrites the earlier
     * cache entry.
     */
    public static <T> q<T> saveNetworkResult(final String key, q<T> network) {
        return network.b((io.reactivex.c.e<T>) data -> {
            saveValue(key, data);
        });
    }

    private static void saveValue(String key, Object data) throws Exception {
        CacheStore.getInstance().saveAsync(key, data).subscribe(new EmptyObserver());
    }

    public static <T> u<T, T> cacheThenNetworkTransformer(final String key, final Type type) {
        return network -> concatCacheAndNetwork(key, network, type).a(io.reactivex.a.b.a_2.a());
    }

    public static <T> u<T, T> cacheFirstTransformer(final String key, final Type type) {
        return network -> concatCacheAndNetwork(key, network, type);
    }

    public static <T> u<T, T> networkFirstTransformer(final String key, final Type type) {
        return network -> concatCacheAndNetworkDistinct(key, network, type).a(io.reactivex.a.b.a_2.a());
    }

    public static <T> u<T, T> cacheWithToast(final String key, final Type type, final boolean netFirst, final String errMessage) {
        return network -> loadWithFallback(key, network, type, netFirst, errMessage).a(io.reactivex.a.b.a_2.a());
    }

    /**
     * Values are saved under the same key they are read from, so cache and network must agree on
     * the type.
     */
    private static <T> q<T> loadWithFallback(String key, q<T> network, Type type, boolean isNetFirst, String errMessage) {
        q<T> cache = readCacheSafe(key, type);
        q<T> net = saveNetworkResult(key, network);
        if (isNetFirst) {
            return q.a(cache, net).g(timeoutMillis, TimeUnit.MILLISECONDS);
        }
        // On this path a non-empty errMessage is toasted as soon as the transformer is applied.
        if (!TextUtils.isEmpty(errMessage)) {
            ToastUtilsKt.showToast(errMessage);
        }
        return cache.f(q.b(new IOException("net work error")));
    }

    public static <T> u<T, T> passThroughTransformer() {
        return passThrough;
    }
}
