package com.lorrenia.quasato.bean;

/**
 * Songs recommended beside a song; the start reads none of its fields.
 */
public class SongRecommendBean {
}
