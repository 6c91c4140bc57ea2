package com.lorrenia.quasato.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.general.view.taillight.TailLightConfig;
import com.lorrenia.quasato.locker.domain.model.LockConfig;

import java.util.List;

/**
 * The app configuration that the start fetches: login page switches, chat, recording effects,
 * the upgrade prompt, the launch image, splash ads, KTV and family settings.
 */
public class ConfigBean {

    @SerializedName("tab_status")
    public int tabStatus;

    @SerializedName("show_login_page")
    public boolean showLoginPage;

    @SerializedName("show_skip_login")
    public boolean showSkipLogin = true;

    @SerializedName("show_all_ways")
    public boolean showAllWays;

    @SerializedName("is_support_line_login")
    public boolean isSupportLineLogin;

    @SerializedName("account_kit_phone_message")
    private String accountKitPhoneMessage;

    @SerializedName("phone_input_notice")
    private String phoneInputNotice;

    @SerializedName("server_sms")
    public boolean serverSms = true;

    @SerializedName("set_content_language")
    public boolean setContentLanguage;

    @SerializedName("im_token")
    public String imToken;

    @SerializedName("enable_chat")
    public boolean enableChat = true;

    @SerializedName("share_to_chat")
    public boolean shareToChat;

    @SerializedName("audio_effect_list")
    public List<String> audioEffectList;

    @SerializedName("default_effect")
    public String defaultEffect;

    @SerializedName("eq_effect_list")
    public List<String> eqEffectList;

    @SerializedName("default_eq_effect")
    public String defaultEQEffect;

    @SerializedName("upgrade")
    public UpgradeBean upgrade;

    @SerializedName("lock_config")
    public LockConfig lockConfig;

    @SerializedName("launch_img")
    public LaunchImgBean launchImg;

    @SerializedName("splash_ad")
    public SplashAdBean splashAd;

    @SerializedName("verify_config")
    public VerifyConfigBean verifyConfigBean;

    @SerializedName("prefix_list_config")
    public PrefixListConfigBean prefixListConfigBean;

    @SerializedName("ktv_config")
    public KtvConfigBean ktvConfigBean;

    @SerializedName("native_tail_light_config")
    public TailLightConfig nativeTailLightConfig;

    @SerializedName("enable_multipart_upload")
    public boolean enableMultipartUpload;

    @SerializedName("popular_show_log_duration")
    public long popularShowLogDuration = 1000L;

    @SerializedName("family_task")
    public FamilyTaskBean familyTask;

    public String getAccountKitPhoneMessage() {
        return accountKitPhoneMessage == null ? "" : accountKitPhoneMessage;
    }

    public String getPhoneInputNotice() {
        return phoneInputNotice == null ? "" : phoneInputNotice;
    }

    /** The image (mediaType 1) or video (mediaType 2) shown on the splash page, and how long. */
    public static class LaunchImgBean {
        @SerializedName("media_url")
        public String mediaUrl;

        @SerializedName("media_type")
        public int mediaType;

        @SerializedName("module")
        public String module;

        @SerializedName("action")
        public String action;

        /** Seconds the media stays. */
        @SerializedName("show_time")
        public int showTime;

        /** Whether there is an image or a video to show. */
        public boolean hasMedia() {
            return !TextUtils.isEmpty(mediaUrl) && (mediaType == 1 || mediaType == 2);
        }
    }

    /** A newer version of the app; force means the prompt can't be turned down. */
    public static class UpgradeBean {
        @SerializedName("force")
        public boolean force;

        @SerializedName("version")
        public String version;

        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public String content;

        @SerializedName("link")
        public String link;
    }

    /** How often (interval) and at which launches (pos) a splash ad shows. */
    public static class SplashAdBean {
        @SerializedName("interval")
        public int interval;

        @SerializedName("pos")
        public int[] pos;
    }

    /** Whether singers may apply to be verified, and where. */
    public static class VerifyConfigBean {
        @SerializedName("verify_singer_flag")
        public boolean verifySingerFlag;

        @SerializedName("apply_verify_url")
        public String applyVerifyUrl;

        public boolean isVerifySingerFlag() {
            return verifySingerFlag;
        }

        /** The stored setting as a bean. */
        public static VerifyConfigBean build(boolean verifySingerFlag, String applyVerifyUrl) {
            VerifyConfigBean bean = new VerifyConfigBean();
            bean.verifySingerFlag = verifySingerFlag;
            bean.applyVerifyUrl = applyVerifyUrl;
            return bean;
        }
    }

    /** The comment prefixes of live and KTV rooms, as one profile string. */
    public static class PrefixListConfigBean {
        @SerializedName("profile")
        public String profile;
    }

    public static class KtvConfigBean {
        @SerializedName("party")
        public boolean party;

        @SerializedName("room_mode")
        public boolean roomMode;

        @SerializedName("bgm_limit")
        public int bgmLimit;
    }

    public static class FamilyTaskBean {
        /** Seconds a cover must be listened to for the family task. */
        @SerializedName("listen_cover_duration")
        public int listenCoverDuration = 900;
    }
}
