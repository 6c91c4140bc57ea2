package com.lorrenia.livelib.cache;

import android.util.LongSparseArray;

import com.lorrenia.livelib.bean.LiveDrawerItemBean;
import com.lorrenia.quasato.live.model.LiveModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscriber;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Process-wide static holders, so every caller shares the same lists and visit map.
 */
public class LiveCache {
    public static List<LiveDrawerItemBean> drawerItems;
    public static List<LiveModel> liveModels;
    public static LongSparseArray<Long> visitTimes;
    /** A live room's guard guide is still to show (set when the room asks for it, cleared once shown). */
    private static boolean guardShown;

    public static boolean isGuardShown() {
        return guardShown;
    }

    public static void setGuardShown(boolean shown) {
        guardShown = shown;
    }

    /** [subscriber] completes after [seconds] seconds, on the main thread. */
    public static void subscribeTimer(int seconds, Subscriber<Object> subscriber) {
        Flowable.timer(seconds, TimeUnit.SECONDS).<Object>map(tick -> tick)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Creates the map on first use. A repeat visit overwrites the earlier wall-clock timestamp.
     */
    public static void markVisited(long liveId){
        if(visitTimes==null){
            visitTimes = new LongSparseArray<>();
        }
        visitTimes.put(liveId,System.currentTimeMillis());
    }
}
