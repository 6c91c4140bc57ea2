package com.lorrenia.quasato.trend.bean;


/** A recording posted by a user near the current user: a music tweet with its place in that user's row. */
public class TrendNearbyMusicViewModel extends TrendTweetMusicViewModel {
}
