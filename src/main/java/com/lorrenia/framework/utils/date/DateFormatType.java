package com.lorrenia.framework.utils.date;

/**
 * The date patterns (SimpleDateFormat) that the app shows dates in; the _EN ones spell the month
 * in words.
 */
public enum DateFormatType {
    YYYYMMDD("yyyyMMdd"),
    YYYY_MM_DD("yyyy-MM-dd"),
    YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm"),
    MM_DD("MM-dd"),
    HH_MM("HH:mm"),
    YYYY_MM_DD_EN("MMM dd, yyyy"),
    MM_DD_HH_MM_EN("MMM dd HH:mm");

    private final String value;

    DateFormatType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
