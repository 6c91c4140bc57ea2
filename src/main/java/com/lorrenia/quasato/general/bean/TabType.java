package com.lorrenia.quasato.general.bean;

/**
 * The kinds of a profile's tabs and of the family square's tabs (recommended families, the experience rank).
 */
public enum TabType {
    PROFILE,
    MOMENTS,
    POSTS,
    PHOTOS,
    PLAYS,
    RECOMMEND,
    EXPERIENCE
}
