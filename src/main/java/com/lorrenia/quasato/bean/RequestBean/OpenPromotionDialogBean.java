package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/**
 * One promotion popup: a text dialog (type 1) or an image (type 2), the link it opens, when it may
 * show (start/end in seconds, at least showInterval seconds apart, within the daily window) and
 * its priority (lower shows first).
 */
public class OpenPromotionDialogBean {

    @SerializedName("id")
    public String id;

    @SerializedName("type")
    public int type;

    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text = "";

    @SerializedName("button_text")
    public String buttonText;

    @SerializedName("img_url")
    public String imgUrl;

    @SerializedName("action_url")
    public String actionUrl = "";

    @SerializedName("priority")
    public int priority;

    @SerializedName("start_time")
    public long startTime;

    @SerializedName("end_time")
    public long endTime = Long.MAX_VALUE / 1000L;

    @SerializedName("show_interval")
    public long showInterval;

    /** Seconds after midnight from which the popup may show each day. */
    @SerializedName("show_day_start")
    private long dayStart;

    /** Seconds after midnight until which the popup may show each day. */
    @SerializedName("show_day_end")
    private long dayEnd = 24 * 60 * 60;

    public long showDayStart() {
        return dayStart;
    }

    public long showDayEnd() {
        return dayEnd;
    }
}
