/*
 * Gson-mapped model for one drawer item: name, image, category, show, location, url, show style,
 * icon id and key come from the JSON keys in their SerializedName annotations. resId, isDynamic
 * and showRedDot carry no annotation and are normally set from code. The constant groups name
 * integer and string codes for these items. The class itself only compares showStyle against
 * SHOW_STYLE_HALF_SCREEN.
 */
package com.lorrenia.live.module.drawer.bean;

import com.google.gson.annotations.SerializedName;

public class DrawerInfoEntity {

    /**
     * Item type codes run 0 to 8, then 10 and 12 to 15; 9 and 11 are not defined in this class.
     */
    public static final int ITEM_TYPE_SOUND_EFFECT = 0;
    public static final int ITEM_TYPE_BACKGROUND_MUSIC = 1;
    public static final int ITEM_TYPE_ROOM_INFO = 2;
    public static final int ITEM_TYPE_ROOM_REPORT = 3;
    public static final int ITEM_TYPE_URL = 4;
    public static final int ITEM_TYPE_STORE = 5;
    public static final int ITEM_TYPE_NOBLE = 6;
    public static final int ITEM_TYPE_AUDIO_RESET = 7;
    public static final int ITEM_TYPE_GIFT_CHALLENGE = 8;
    public static final int ITEM_TYPE_MULTI_VOICE_SING = 10;
    public static final int ITEM_TYPE_TURNTABLE = 12;
    public static final int ITEM_TYPE_ADMIN_LIST = 13;
    public static final int ITEM_TYPE_ROOM_LOCK = 14;
    public static final int ITEM_TYPE_ROOM_UNLOCK = 15;

    /**
     * When the JSON has no "show" key, show stays at the int default 0, which is also the value of
     * SHOW_TYPE_ALL.
     */
    public static final int SHOW_TYPE_ALL = 0;
    public static final int SHOW_TYPE_KTV = 1;
    public static final int SHOW_TYPE_CHAT = 2;

    /**
     * When the JSON has no "location" key, location likewise stays 0, the value of LOCATION_ALL.
     */
    public static final int LOCATION_ALL = 0;
    public static final int LOCATION_NORMAL_SEAT = 1;
    public static final int LOCATION_HOST_SEAT = 2;
    public static final int LOCATION_ANY_SEAT = 3;

    /**
     * These two codes are Strings, unlike the int codes above, so they must be compared with
     * equals rather than ==.
     */
    public static final String ITEM_TYPE_URL_TYPE_LIVE = "1";
    public static final String ITEM_TYPE_URL_TYPE_KTV = "2";

    public static final int SHOW_STYLE_FULL_SCREEN = 0;
    public static final int SHOW_STYLE_HALF_SCREEN = 1;

    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("category")
    private int category;
    @SerializedName("show")
    private int show;
    @SerializedName("location")
    private int location;
    @SerializedName("url")
    private String url;
    @SerializedName("show_style")
    private int showStyle;
    @SerializedName("icon_id")
    private int iconId;

    @SerializedName("key")
    private String key;

    /**
     * No SerializedName annotation, unlike the fields above; the value is expected to be filled in
     * with setResId.
     */
    private int resId;

    /**
     * Both flags start false and change only through their setters in this class.
     */
    private boolean isDynamic = false;
    private boolean showRedDot = false;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isDynamic() {
        return isDynamic;
    }

    public void setDynamic(boolean dynamic) {
        isDynamic = dynamic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    /**
     * True only when showStyle is exactly 1. Full screen (0), any unknown code and a missing
     * "show_style" key (which leaves 0) all give false.
     */
    public boolean isShowInHalfScreen() {
        boolean result = false;
        if (showStyle == SHOW_STYLE_HALF_SCREEN) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
