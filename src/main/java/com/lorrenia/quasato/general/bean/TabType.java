package com.lorrenia.quasato.general.bean;

/**
 * The kinds of a profile's tabs.
 */
public enum TabType {
    PROFILE,
    MOMENTS,
    POSTS,
    PHOTOS,
    PLAYS
}
