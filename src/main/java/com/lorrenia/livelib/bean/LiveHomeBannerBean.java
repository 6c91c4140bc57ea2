/*
 * Holds the given banner list as is and returns that same reference; nothing is copied.
 */
package com.lorrenia.livelib.bean;

import com.lorrenia.quasato.general.bean.BannerBean;

import java.util.List;

/** The live hall's banner row: its banners. */
public class LiveHomeBannerBean {
    private final List<BannerBean> data;

    public LiveHomeBannerBean(List<BannerBean> data) {
        // Null is kept as given.
        this.data = data;
    }

    public List<BannerBean> getData() {
        return data;
    }
}
