/*
 * Builds ObservableTransformers that combine a network Observable with CacheStore under a key. The
 * variants are cache-then-network concatenation, cache-only or network-only selection, and a
 * toast-and-fallback path. Each network item that passes through is saved by subscribing to
 * CacheStore.saveAsync with an EmptyObserver, which starts the disk write and ignores its result.
 * Cache read failures are logged and become an empty stream, so the network half still runs.
 */
package com.lorrenia.framework.utils.rx;

import android.text.TextUtils;

import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ToastUtilsKt;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

public class RxCache {
    /**
     * Used only by the net-first branch of loadWithFallback. There it bounds the wait for each
     * item, the first included, before the stream fails with a timeout.
     */
    private static long timeoutMillis = 700;
    /**
     * Shared by passThroughTransformer and applyNetworkSchedulers. Subscription happens on io and
     * results are delivered on the Android main thread.
     */
    private static final ObservableTransformer passThrough = observable -> observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * concat subscribes to the network only after the cache half completes, so a cached value is
     * emitted before fresh data. On a cache miss only network items appear.
     */
    private static <T> Observable<T> concatCacheAndNetwork(String key, Observable<T> network, Type type) {
        return Observable.concat(readCacheSafe(key, type), saveNetworkResult(key, network));
    }

    /**
     * distinctUntilChanged drops a network item that equals, by equals, the cached item just
     * before it.
     */
    private static <T> Observable<T> concatCacheAndNetworkDistinct(String key, Observable<T> network, Type type) {
        return Observable.concat(readCacheSafe(key, type), saveNetworkResult(key, network)).distinctUntilChanged();
    }

    /**
     * With isCacheFirst true the result is the network stream alone, saving each item. With false
     * it is the cache alone, ending with the NO DATA CACHE error when nothing is stored, and the
     * network is never subscribed.
     */
    private static <T> Observable<T> loadCacheOrNetwork(final String key, Observable<T> network, Type type, boolean isCacheFirst) {
        Maybe<T> local = CacheStore.getInstance().load(key, type);
        Maybe<T> exception = Maybe.error(new Exception("NO DATA CACHE"));
        Observable<T> savedNetwork = network.map(value -> {
            return saveAndReturn(key, value);
        });
        if (isCacheFirst) {
            return savedNetwork;
        }
        return Maybe.concat(local, exception).firstElement().toObservable();
    }

    private static <T> T saveAndReturn(String key, T value) throws Exception {
        // Subscribing is what triggers the disk write. The memory tier was already updated inside
        // saveAsync.
        CacheStore.getInstance().saveAsync(key, value).subscribe(new EmptyObserver());
        return value;
    }

    public static <T> Observable<T> readCache(String key, Type type) {
        return readCacheSafe(key, type);
    }

    public static <T> ObservableTransformer<T, T> cacheTransformer(String key, Type type, boolean isCacheFirst) {
        return network -> loadCacheOrNetwork(key, network, type, isCacheFirst).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> saveTransformer(final String key) {
        return network -> network.map(data -> {
            return saveOnNext(key, data);
        });
    }

    private static <T> T saveOnNext(String key, T data) throws Exception {
        CacheStore.getInstance().saveAsync(key, data).subscribe(new EmptyObserver());
        return data;
    }

    public static <T> Observable<T> readCacheSafe(String key, Type type) {
        return CacheStore.getInstance().<T>load(key, type).toObservable().onErrorResumeNext(throwable -> {
            Logger.error("cache error", throwable);
            return Observable.empty();
        });
    }

    public static <T> Observable<T> saveNetworkResult(final String key, Observable<T> network) {
        return network.doOnNext((Consumer<T>) data -> {
            saveValue(key, data);
        });
    }

    private static void saveValue(String key, Object data) throws Exception {
        CacheStore.getInstance().saveAsync(key, data).subscribe(new EmptyObserver());
    }

    public static <T> ObservableTransformer<T, T> cacheThenNetworkTransformer(final String key, final Type type) {
        return network -> concatCacheAndNetwork(key, network, type).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> cacheFirstTransformer(final String key, final Type type) {
        // Emits the same sequence as cacheThenNetworkTransformer but delivers it on whatever
        // scheduler the upstream uses.
        return network -> concatCacheAndNetwork(key, network, type);
    }

    public static <T> ObservableTransformer<T, T> networkFirstTransformer(final String key, final Type type) {
        return network -> concatCacheAndNetworkDistinct(key, network, type).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> cacheWithToast(final String key, final Type type, final boolean netFirst, final String errMessage) {
        return network -> loadWithFallback(key, network, type, netFirst, errMessage).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * With isNetFirst, the cache items and then the network items must each arrive within
     * timeoutMillis. Otherwise the toast shows as soon as this method runs, which is when the
     * transformer is applied rather than on subscription. Only the cache is then returned, and it
     * fails with an IOException when empty.
     */
    private static <T> Observable<T> loadWithFallback(String key, Observable<T> network, Type type, boolean isNetFirst, String errMessage) {
        Observable<T> cache = readCacheSafe(key, type);
        Observable<T> net = saveNetworkResult(key, network);
        if (isNetFirst) {
            return Observable.concat(cache, net).timeout(timeoutMillis, TimeUnit.MILLISECONDS);
        }
        if (!TextUtils.isEmpty(errMessage)) {
            ToastUtilsKt.showToast(errMessage);
        }
        return cache.switchIfEmpty(Observable.error(new IOException("net work error")));
    }

    public static <T> ObservableTransformer<T, T> passThroughTransformer() {
        return passThrough;
    }

    public static <T> ObservableTransformer<T, T> applyNetworkSchedulers() {
        return passThrough;
    }
}
