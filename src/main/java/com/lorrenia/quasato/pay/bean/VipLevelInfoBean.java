package com.lorrenia.quasato.pay.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's VIP level and what each level grants: one tab per level name, and the privileges
 * with the level that unlocks each.
 */
public class VipLevelInfoBean {
    @SerializedName("level")
    public int level;

    @SerializedName("rules_url")
    public String rulesUrl;

    @SerializedName("vip_expired_date")
    public Long vipExpiredDate;

    @SerializedName("expire_desc")
    public String expireDesc;

    @SerializedName("level_tab_names")
    public List<String> levelTabNames;

    @SerializedName("vip_privileges")
    public List<VipPrivilege> vipPrivileges;

    public static class VipPrivilege {
        @SerializedName("title")
        public String title;

        @SerializedName("label")
        public String label;

        @SerializedName("image_url")
        public String imageUrl;

        @SerializedName("card_click_url")
        public String cardClickUrl;

        /** The VIP level from which this privilege is granted. */
        @SerializedName("level")
        public Integer level;

        /** Local: the privilege is granted on the tab it is shown on. */
        public transient boolean itemIsNeedLight;
    }

    /** One level's tab of the VIP page; built locally. */
    public static class TabBean {
        public String titleName;
        public Integer tabLevel;
        public List<VipPrivilege> vipPrivileges;
    }
}
