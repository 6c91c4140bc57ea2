/*
 * Holds one user's data for a gateway room session and converts it between a protobuf message, a
 * JSON-backed extra bean, the app's UserModel and an Android Parcel. parseProto copies proto
 * fields and then calls convertCommonData, which derives isVip from vip_type and parses extra into
 * extraBean. When a user has no avatar, one is built from the uid plus a timestamp that is
 * computed once and cached in a static field. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.lorrenia.quasato.online.smgateway.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.smgateway.proto.SmGatewayCommonProto;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.ext.UriExtKt;
import com.lorrenia.framework.utils.date.DateFormatType;
import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.quasato.general.bean.UserInfoExtraBean;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel.AnchorLevelModel;
import com.lorrenia.quasato.user.model.BaseUserModel;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserInfo implements Parcelable, Cloneable, Comparable {
    @SerializedName("uid")
    public long uid;
    public long score;
    public List<Integer> roles; //角色信息
    @SerializedName(value = "nick", alternate = "user_name")
    public String nickName; // 全量用户名字
    public String shortNickName; // 简短用户名字
    public String littleNickName;
    @SerializedName("profile_image")
    public String profile_image;
    /**
     * Starts at UNKNOWN (-1) until something sets it; it is separate from followStatus, which
     * defaults to 0.
     */
    public int followState = FollowState.UNKNOWN;
    public boolean isVip;
    public int vipLevel; //会员等级
    @SerializedName("level")
    public int level; //用户等级
    @SerializedName("enter_effect_level")
    public int enterEffectLevel;
    @SerializedName("vip_type")
    public String vip_type;
    public String extra;
    /**
     * Starts non-null so readers can use it after the no-arg constructor; convertCommonData may
     * replace it.
     */
    public UserInfoExtraBean extraBean = new UserInfoExtraBean();
    private static final String PROFILE_IMAGE_PREFIX = "https://improxy.app.example/tools/im/200/imissu/production/users/";
    private static final String PROFILE_IMAGE_SUFFIX = "/profile.jpg";
    public String streamToken;
    public long liveId;
    public boolean isAnchor;
    public long nobleLevel;
    public long familyId;
    public int followStatus = 0; //关注状态

    /**
     * Sorts by score, highest first: with this.score 20 and o.score 50 it returns 1, so this user
     * sorts after the 50-point one. Passing anything that is not a UserInfo throws
     * ClassCastException.
     */
    @Override public int compareTo(Object o) {//降序
        return (((UserInfo) o).score > score) ? 1
                : ((UserInfo) o).score < score ? -1 : 0;
    }

    public interface FollowState {
        /**
         * 默认未知 状态
         */
        int UNKNOWN = -1;
        /**
         * 未关注
         */
        int UNFOLLOW = 0;
        /**
         * 已关注
         */
        int FOLLOWED = 1;
    }

    public UserInfo() {
    }

    /**
     * profile_image is derived from the uid through getUserProfileByUID, which reads the current
     * user from UserManager.
     */
    public UserInfo(long uid, String nickName) {
        this.uid = uid;
        this.nickName = nickName;
        this.profile_image = getUserProfileByUID(uid);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; adding or reordering a field means
     * changing both methods together.
     */
    protected UserInfo(Parcel in) {
        uid = in.readLong();
        score = in.readLong();
        roles = new ArrayList<>();
        // readList fills the fresh list, so after unparceling roles is non-null but may be empty.
        in.readList(roles, Integer.class.getClassLoader());
        nickName = in.readString();
        shortNickName = in.readString();
        littleNickName = in.readString();
        profile_image = in.readString();
        followState = in.readInt();
        isVip = in.readByte() != 0;
        vipLevel = in.readInt();
        level = in.readInt();
        enterEffectLevel = in.readInt();
        vip_type = in.readString();
        extra = in.readString();
        extraBean = in.readParcelable(UserInfoExtraBean.class.getClassLoader());
        liveId = in.readLong();
        isAnchor = in.readByte() != 0;
        nobleLevel = in.readLong();
        familyId = in.readLong();
        followStatus = in.readInt();
    }

    /**
     * Overwrites fields of this object and returns it, so calls can be chained. roles is copied
     * into a new ArrayList so it can be changed without touching the proto's list.
     */
    public UserInfo parseProto(SmGatewayCommonProto.UserInfoProto proto) {
        uid = proto.getUid();
        score = proto.getScore();
        roles = new ArrayList<>(proto.getRolesList());
        nickName = proto.getNick();
        profile_image = proto.getProfileImage();
        // An empty image from the proto falls back to the current user's avatar or a URL built
        // from the uid.
        if (TextUtils.isEmpty(profile_image)){
            profile_image = getUserProfileByUID(uid);
        }
        level = proto.getLevel();
        enterEffectLevel = proto.getEnterEffectLevel();
        extra = proto.getExtra();
        vip_type = proto.getVipType();
        vipLevel = proto.getVipLevel();
        nobleLevel = proto.getNobleLevel();
        familyId = proto.getFamilyId();
        streamToken =  proto.getStreamToken();
        // Must run after vip_type and extra are set, because it derives isVip and extraBean from
        // them.
        convertCommonData();
        return this;
    }

    /**
     * isVip is always recomputed from vip_type, so a value set earlier is lost, and vipLevel
     * becomes 0 for non-VIPs. A non-empty extra replaces extraBean; an empty extra keeps the
     * existing bean; JSON that parses to null leaves an empty bean.
     */
    public void convertCommonData() {
        isVip = isVip();
        if (!isVip) {
            vipLevel = 0;
        }
        if (!TextUtils.isEmpty(extra)){
            extraBean = JsonUtils.fromJson(extra,UserInfoExtraBean.class);
        }
        if (extraBean == null) { //保护下吧
            extraBean = new UserInfoExtraBean();
        }
    }

    /**
     * If the current user's id string equals the uid, ignoring case, their avatar is used. For
     * example, with id "123" and uid 123 the avatar is returned; otherwise the result is the
     * prefix, then the uid, then "/profile.jpg", then the "?ts=" query from getProfileParamTime.
     */
    public static String getUserProfileByUID(long uid){
        UserModel userModel = UserManager.INSTANCE.getCurrentUser();
        return (userModel != null && userModel.userID != null && userModel.userID.equalsIgnoreCase(String.valueOf(uid))) ? userModel.avatar : (PROFILE_IMAGE_PREFIX + uid + PROFILE_IMAGE_SUFFIX + getProfileParamTime());
    }

    /**
     * 0 means not yet computed or failed; once set, the same value is reused for the rest of the
     * process.
     */
    public static long sProfileImageParamTime = 0;
   public static String getProfileParamTime() {
        if (0 == sProfileImageParamTime) {
            try {
                // Formats the current time, then parses that string with the YYYY_MM_DD format and
                // keeps the result in milliseconds.
                sProfileImageParamTime = DateUtils2.parseDate(DateUtils2.formatDate(new Date(System.currentTimeMillis())), DateFormatType.YYYY_MM_DD).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If computing the time failed, no query is appended and the URL ends at the file name.
        return (0 != sProfileImageParamTime) ? String.format("?ts=%d", sProfileImageParamTime) : "";
    }

    /**
     * Names longer than 20 characters become the first 16 plus "...", so a 25-character name gives
     * 19 characters. The result is cached in shortNickName and is not rebuilt if nickName changes
     * later.
     */
    public String getShortNickName() {
        if (nickName != null && nickName.length() > 20) {
            if (StringUtils.isEmpty(shortNickName)) {
                shortNickName = new StringBuilder(nickName.substring(0, 16)).append("...").toString();
            }
            return shortNickName;
        }
        return nickName;
    }

    /**
     * Names longer than 12 characters become the first 8 plus "..." (11 characters); cached the
     * same way as the short name.
     */
    public String getLittleNickName() {
        if (nickName != null && nickName.length() > 12) {
            if (StringUtils.isEmpty(littleNickName)) {
                littleNickName = new StringBuilder(nickName.substring(0, 8)).append("...").toString();
            }
            return littleNickName;
        }
        return nickName;
    }

    /**
     * vip_type holds comma-separated app names. Wrapping both sides in commas matches whole
     * entries only: for "a,bc" and app name "b", ",a,bc," does not contain ",b,".
     */
    public boolean isVip() {
        if (TextUtils.isEmpty(vip_type)) {
            return false;
        }

        String vipString = "," + vip_type + ",";

        String appName = AppConfig.INSTANCE.getAppName();
        boolean result = vipString.contains("," + appName + ",");
        return result;
    }

    /**
     * Returns -1 when any link in the chain is null.
     */
    public int getVerifiedType() {
        if (extraBean != null && extraBean.verifiedInfo != null && extraBean.verifiedInfo.verifiedType != null) {
            return extraBean.verifiedInfo.verifiedType;
        }
        return -1;
    }

    /**
     * 通过BaseUserModel创建
     */
    public static UserInfo parseFromUserModel(BaseUserModel userModel) {
        // A null model yields an empty UserInfo instead of null.
        if (userModel == null) {
            return new UserInfo();
        }
        // A non-numeric userID becomes uid 0. The profile_image set by this constructor is
        // replaced on the next line.
        UserInfo userInfo = new UserInfo(UriExtKt.toLongOrZero(userModel.userID), userModel.stageName);
        userInfo.profile_image = userModel.avatar;
        userInfo.level = userModel.userLevel;
        userInfo.isVip = userModel.isVip;
        userInfo.vipLevel = userModel.vipLevel;
        userInfo.extraBean.verifiedInfo = userModel.verifiedInfo;
        userInfo.extraBean.portraitPendantInfo = userModel.portraitPendantInfo;
        // Privilege ids are copied for non-noble users, or for nobles whose noble status is
        // visible.
        if (!userModel.isNoble || userModel.isNobleVisiable) {
            userInfo.extraBean.cardInfoId = userModel.cardInfo.privilegeId;
            userInfo.extraBean.nobelPrivilegeInfoId = userModel.nobleUserModel.nobleId;
            userInfo.extraBean.nameHighId = userModel.userNameColorModel.privilegeId;
        }
        // Anchor level, tail light, family, superSid and followStatus exist only on the full
        // UserModel.
        if (userModel instanceof UserModel) {
            UserModel realUserModel = (UserModel) userModel;
            if (realUserModel.anchorLevelModel != null && realUserModel.anchorLevelModel.isOpenAnchorLevel) {
                userInfo.extraBean.anchorLevelIcon = realUserModel.anchorLevelModel.levelIconUrl;
            }
            userInfo.extraBean.tailLightEntry = realUserModel.tailLightEntry;
            userInfo.extraBean.family = realUserModel.family;
            userInfo.extraBean.superSid = realUserModel.superSid;
            userInfo.followStatus = realUserModel.followStatus;
        }
        return userInfo;
    }

    /**
     * Reverse of parseFromUserModel; a null input gives a blank UserModel.
     */
    public static UserModel parseFromUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return new UserModel();
        }
        UserModel userModel = new UserModel();
        userModel.stageName = userInfo.nickName;
        userModel.userID = "" + userInfo.uid;
        userModel.avatar = userInfo.profile_image;
        userModel.userLevel = userInfo.level;
        userModel.isVip = userInfo.isVip;
        userModel.vipLevel = userInfo.vipLevel;
        // Marking the user noble and visible makes a later parseFromUserModel on this result copy
        // the privilege ids back.
        if (userInfo.extraBean != null) {
            userModel.isNoble = true;
            userModel.isNobleVisiable = true;
            userModel.verifiedInfo = userInfo.extraBean.verifiedInfo;
            userModel.portraitPendantInfo = userInfo.extraBean.portraitPendantInfo;
            userModel.nobleUserModel.nobleId = userInfo.extraBean.nobelPrivilegeInfoId;
            userModel.cardInfo.privilegeId = userInfo.extraBean.cardInfoId;
            userModel.userNameColorModel.privilegeId = userInfo.extraBean.nameHighId;
            // Built only when there is an icon, and flagged open so parseFromUserModel reads the
            // icon back.
            if (!TextUtils.isEmpty(userInfo.extraBean.anchorLevelIcon)) {
                AnchorLevelModel anchorLevelModel = new AnchorLevelModel();
                anchorLevelModel.levelIconUrl = userInfo.extraBean.anchorLevelIcon;
                anchorLevelModel.isOpenAnchorLevel = true;
                userModel.anchorLevelModel = anchorLevelModel;
            }
        }
        userModel.followStatus = userInfo.followStatus;
        return userModel;
    }

    public UserModel transformToUserModel() {
        return parseFromUserInfo(this);
    }

    /**
     * For KTV comments, the current user gets their own avatar. Other users get the configured
     * template with "xxxxxx" replaced by the uid, plus the ts query; for uid 42 the placeholder
     * becomes "42". The uid fallback is used when no template is configured. Outside KTV comments,
     * the stored image is used, or the uid fallback. This id match is case-sensitive, unlike
     * getUserProfileByUID.
     */
    public static String getUserProfileImageLocal(UserInfo userInfo, boolean isLiveKTVComment) {
        String profileUrl = "";
        if (isLiveKTVComment) {
            if (UserManager.INSTANCE.getCurrentUser() != null
                    && UserManager.INSTANCE.getCurrentUser().userID != null
                    && UserManager.INSTANCE.getCurrentUser().userID.equals(String.valueOf(userInfo.uid))) {
                profileUrl = UserManager.INSTANCE.getCurrentUser().avatar;
            } else {
                // 配置中的头像地址以 xxxxxx 作为 uid 占位符
                String profileUrlFromConfig = AppPreferences.INSTANCE.getLiveKtvCommentConfigProfile();
                profileUrl = TextUtils.isEmpty(profileUrlFromConfig) ? getUserProfileByUID(userInfo.uid)
                        : profileUrlFromConfig.replace("xxxxxx", String.valueOf(userInfo.uid)) + getProfileParamTime();
            }
        } else {
            profileUrl = !TextUtils.isEmpty(userInfo.profile_image) ? userInfo.profile_image : getUserProfileByUID(userInfo.uid);
        }
        return profileUrl;
    }

    /**
     * True if any role id maps to Founder; null or empty roles give false.
     */
    public boolean isVocalRoomOwner() {
        if (roles == null) return false;
        for (Integer roleId : roles) {
            if (KTVMemberRole.getRoleByID(roleId) == KTVMemberRole.Founder) {
                return true;
            }
        }
        return false;
    }

    /**
     * Object.clone is shallow: the copy shares the roles list and the extraBean object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid=" + uid +
                ", score=" + score +
                ", roles=" + roles +
                ", nickName='" + nickName + '\'' +
                ", shortNickName='" + shortNickName + '\'' +
                ", littleNickName='" + littleNickName + '\'' +
                ", profile_image='" + profile_image + '\'' +
                ", followState=" + followState +
                ", isVip=" + isVip +
                ", vipLevel=" + vipLevel +
                ", level=" + level +
                ", enterEffectLevel=" + enterEffectLevel +
                ", vip_type='" + vip_type + '\'' +
                ", extra='" + extra + '\'' +
                ", extraBean=" + extraBean +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeLong(score);
        dest.writeList(roles);
        dest.writeString(nickName);
        dest.writeString(shortNickName);
        dest.writeString(littleNickName);
        dest.writeString(profile_image);
        dest.writeInt(followState);
        dest.writeByte(isVip ? (byte) 1 : (byte) 0);
        dest.writeInt(vipLevel);
        dest.writeInt(level);
        dest.writeInt(enterEffectLevel);
        dest.writeString(vip_type);
        dest.writeString(extra);
        dest.writeParcelable(extraBean, flags);
        dest.writeLong(liveId);
        dest.writeByte(isAnchor ? (byte) 1 : (byte) 0);
        dest.writeLong(nobleLevel);
        dest.writeLong(familyId);
        dest.writeInt(followStatus);
    }

    /**
     * Android uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
