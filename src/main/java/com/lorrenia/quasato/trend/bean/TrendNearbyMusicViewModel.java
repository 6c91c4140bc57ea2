package com.lorrenia.quasato.trend.bean;


/** A recording posted near the current user. */
public class TrendNearbyMusicViewModel extends TrendNearByUserViewModel {
}
