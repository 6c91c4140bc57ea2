package com.lorrenia.quasato.bean;

/**
 * The answer of favoriting or unfavoriting a recording; the start reads none of its fields.
 */
public class FavoriteBean {
}
