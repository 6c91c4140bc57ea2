/*
 * Holds one integer per tail light kind, mapped to JSON by Gson through the SerializedName keys.
 * TailLightManager saves it as JSON and builds fixed defaults when nothing is saved; keys missing
 * from stored JSON leave their field at 0.
 */
package com.lorrenia.quasato.general.view.taillight;

import com.google.gson.annotations.SerializedName;

public class TailLightConfig {

    /**
     * 身份标签
     */
    @SerializedName("identity")
    public int identityLevel;
    /**
     * 等级标签
     */
    @SerializedName("anchor_level")
    public int anchorLevel;
    /**
     * 等级标签
     */
    @SerializedName("user_level")
    public int userLevel;
    /**
     * VIP标签
     */
    @SerializedName("vip")
    public int vipLevel;
    /**
     * 贵族标签
     */
    @SerializedName("noble")
    public int nobleLevel;
    /**
     * 家族称号
     */
    @SerializedName("family_title")
    public int familyTitle;
    /**
     * 家族成员职务
     */
    @SerializedName("family_role")
    public int familyRole;
    /**
     * 家族口号
     */
    @SerializedName("family_slogan")
    public int familySlogan;

}
