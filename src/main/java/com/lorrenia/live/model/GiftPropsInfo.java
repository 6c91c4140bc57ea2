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
    @SerializedName("full_icon")
    public String full_icon;
    @SerializedName("full_bag")
    public String full_bag;
    @SerializedName("props_type")
    public int props_type;
    @SerializedName("props_value_format")
    public PropsFormat props_value_format;

    /**
     * What one prop gives: experience points (an experience card) and the hours it lasts.
     */
    public static class PropsFormat {
        @SerializedName("value_exp")
        private int value_exp;
        @SerializedName("value_time")
        private int value_time;
        @SerializedName("play_type")
        private int play_type;

        public int getValue_exp() {
            return value_exp;
        }

        public int getValue_time() {
            return value_time;
        }

        public void setValue_exp(int value_exp) {
            this.value_exp = value_exp;
        }

        public int getPlay_type() {
            return play_type;
        }

        public void setPlay_type(int play_type) {
            this.play_type = play_type;
        }
    }
}
