package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.push.db.PushEntry;

import java.util.List;

/**
 * The content configuration that the app loads after login: uploads, notification switches,
 * country, chat limits, the log kinds not to track and the feedback page.
 */
public class ContentConfigBean {

    @SerializedName("enable_cos_upload")
    public Boolean enableCosUpload;

    @SerializedName("is_night_not_at")
    public Boolean isNightNotAt;

    @SerializedName("is_support_notification_in_setting")
    public Boolean isSupportNotificationInSetting;

    @SerializedName("setting_notification_open_status")
    private Boolean settingNotificationOpenStatus;

    @SerializedName("gift_tab_config")
    public Object giftTabConfig;

    @SerializedName("can_change_country")
    public Boolean canChangeCountry;

    @SerializedName("push_show_config")
    public List<PushEntry> pushShowConfig;

    @SerializedName("invalid_track_datas")
    public List<HiveLogConfigBean> invalidTrackDatas;

    @SerializedName("country")
    public String country;

    @SerializedName("stranger_chat_limit_num")
    public int strangerChatLimitNum = 3;

    @SerializedName("recharge_channel")
    public RechargeChannel rechargeChannel;

    @SerializedName("is_show_country_enter")
    public boolean isShowCountryEnter;

    @SerializedName("feedback_h5_url")
    public String feedBackH5Url;

    /** Adult content: whether a detail page keeps an adult post from playing for a viewer who is not adult. */
    @SerializedName("nv_config")
    public NvConfig nvConfig;

    public static class NvConfig {
        @SerializedName("switch_visible_detail")
        public Boolean switchVisibleDetail;
    }

    /** Null when the server does not say. */
    public Boolean getSettingNotificationOpenStatus() {
        return settingNotificationOpenStatus;
    }
}
