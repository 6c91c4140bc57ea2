/*
 * Lists five video filter kinds as enum constants, with no integer ids.
 */
package com.lorrenia.quasato.video.filter;

/**
 * 视频滤镜类型
 */
public enum FilterType {
    NORMAL,
    GRAYSCALE,
    QUASATO,
    SEPIA,
    BEAUTY
}
