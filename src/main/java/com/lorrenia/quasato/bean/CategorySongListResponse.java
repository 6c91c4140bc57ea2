package com.lorrenia.quasato.bean;

/**
 * The answer of the category song list call; the start reads none of its fields.
 */
public class CategorySongListResponse {
}
