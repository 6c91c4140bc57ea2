/*
 * Two-tier string cache for Gson-serialized objects, with an in-memory LruCache in front of
 * DiskCacheManager storage. Values are stored as JSON and go into memory at once, but reach disk
 * only when the Observable returned by saveAsync is subscribed. Reads try memory first and fall
 * back to disk, either reactively through load or synchronously through get. The singleton must
 * receive init before any other call, since every field stays null until then.
 */
package com.lorrenia.framework.utils.rx;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.gson.Gson;
import com.lorrenia.framework.cache.DiskCacheManager;
import com.lorrenia.framework.utils.GsonUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

public class CacheStore {
    private static CacheStore instance;
    private Context appContext;
    private DiskCacheManager diskStorage;
    private LruCache<String, String> memoryCache;
    private Gson gson;

    public static CacheStore getInstance() {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        this.diskStorage = DiskCacheManager.getInstance();
        // The limit is in sizeOf units. Each entry counts two per character of its JSON, roughly
        // the bytes of UTF-16 text, so the memory tier holds about 2 MiB of values. Keys are not
        // counted.
        this.memoryCache = new LruCache<String, String>(2097152) {
            @Override
            protected int sizeOf(String key, String value) {
                return entrySize(key, value);
            }

            protected int entrySize(String key, String value) {
                return value.length() * 2;
            }
        };
        this.gson = GsonUtils.getInstance();
    }

    private CacheStore() {
    }

    /**
     * Clears only the memory tier. Disk entries survive, and load and get still find them.
     */
    public void clear() {
        evictMemory();
    }

    public void evictMemory() {
        LruCache<String, String> lruCache = this.memoryCache;
        if (lruCache != null) {
            try {
                lruCache.evictAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes on the caller's thread and fills memory immediately, so get and load see the
     * value at once. The returned Observable is cold: the disk write on the io scheduler happens
     * only when someone subscribes.
     */
    public Observable saveAsync(final String key, Object value) {
        final String json = this.gson.toJson(value);
        this.memoryCache.put(key, json);
        return Observable.fromCallable(new Callable() {
            public Boolean call() throws Exception {
                return writeDisk(key, json);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.trampoline());
    }

    private Boolean writeDisk(String key, String json) throws Exception {
        return this.diskStorage.put(this.appContext, key, json);
    }

    private String readMemory(String key) throws Exception {
        return this.memoryCache.get(key);
    }

    /**
     * concat subscribes to the disk source only if the memory source completes empty, which
     * Maybe.fromCallable does when its callable returns null, and firstElement keeps the first
     * hit. The JSON is then parsed on the computation scheduler. An empty or unparsable string
     * ends the Maybe empty rather than in error.
     */
    public <T> Maybe<T> load(final String key, final Type type) {
        return Maybe.concat(Maybe.fromCallable(new Callable<String>() {
            public String call() throws Exception {
                return readMemory(key);
            }
        }).subscribeOn(Schedulers.trampoline()), Maybe.fromCallable(new Callable<String>() {
            public String call() throws Exception {
                return readDisk(key);
            }
        }).subscribeOn(Schedulers.io())).firstElement().observeOn(Schedulers.computation()).flatMap(json -> Maybe.<T>fromCallable(() -> fromJson(type, json)));
    }

    private String readDisk(String key) throws Exception {
        return this.diskStorage.get(this.appContext, key);
    }

    private <T> T fromJson(Type type, String json) throws Exception {
        if (!TextUtils.isEmpty(json)) {
            try {
                return this.gson.fromJson(json, type);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Blocking counterpart of load that runs entirely on the caller's thread, the disk read
     * included. Unlike load, Gson exceptions from a malformed entry propagate to the caller.
     */
    public <T> T get(String key, Type type) {
        String json = this.memoryCache.get(key);
        if (!TextUtils.isEmpty(json)) {
            return this.gson.fromJson(json, type);
        }
        json = this.diskStorage.get(this.appContext, key);
        if (!TextUtils.isEmpty(json)) {
            return this.gson.fromJson(json, type);
        }
        return null;
    }

    public void remove(String key) {
        this.memoryCache.remove(key);
        this.diskStorage.remove(this.appContext, key);
    }
}
