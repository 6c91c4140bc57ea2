package com.lorrenia.quasato.bean;

/**
 * The song categories; the start reads none of its fields.
 */
public class SongCategoriesResponse {
}
