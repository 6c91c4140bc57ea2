package com.lorrenia.quasato.bean;

/**
 * The live rooms recommended on the recording page; the start reads none of its fields.
 */
public class SongLiveRecommendResponse {
}
