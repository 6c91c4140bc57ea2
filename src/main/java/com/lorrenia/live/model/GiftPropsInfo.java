package com.lorrenia.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * What a backpack prop is (the server's props list): its id, name, icon and what it gives
 * ({@link PropsFormat}).
 */
public class GiftPropsInfo {
    @SerializedName("props_id")
    public String props_id;
    @SerializedName("name")
    public String name;
    @SerializedName("icon")
    public String icon;
    @SerializedName("format")
    public PropsFormat format;

    /**
     * What one prop gives: experience points (an experience card) and the hours it lasts.
     */
    public static class PropsFormat {
        @SerializedName("value_exp")
        private int value_exp;
        @SerializedName("value_time")
        private int value_time;

        public int getValue_exp() {
            return value_exp;
        }

        public int getValue_time() {
            return value_time;
        }
    }
}
