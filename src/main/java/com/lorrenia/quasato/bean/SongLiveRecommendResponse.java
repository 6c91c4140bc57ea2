package com.lorrenia.quasato.bean;

/**
 * The live room recommended on the recording page (SMLiveRecommendView reads it).
 */
public class SongLiveRecommendResponse {
    public SongLiveRecommendBean data;
}
