package com.lorrenia.livelib.cache;

import android.util.LongSparseArray;

import com.lorrenia.livelib.bean.LiveDrawerItemBean;
import com.lorrenia.quasato.live.model.LiveModel;

import java.util.List;

/**
 * Process-wide static holders, so every caller shares the same lists and visit map.
 */
public class LiveCache {
    public static List<LiveDrawerItemBean> drawerItems;
    public static List<LiveModel> liveModels;
    public static LongSparseArray<Long> visitTimes;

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
