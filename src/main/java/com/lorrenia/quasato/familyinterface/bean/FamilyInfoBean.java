package com.lorrenia.quasato.familyinterface.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.List;

/**
 * A family (a group of users): its id, name, cover, share link and the viewing user's role in it.
 */
public class FamilyInfoBean implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("cover_url")
    private String coverUrl;

    @SerializedName("share_link")
    private String shareLink;

    @SerializedName("role")
    private RoleBean role;

    @SerializedName("slogan")
    private String slogan;

    /** The family's announcement. */
    @SerializedName("desc")
    private String desc;

    @SerializedName("total_count")
    private int totalCount;

    @SerializedName("max_count")
    private int maxCount;

    /** The family's place in the experience rank (1 is first). */
    @SerializedName("rank")
    private Integer rank;

    /** Why the family is recommended to the user; only lists show it, so it is not parcelled. */
    @SerializedName("reason")
    private Reason reason;

    @SerializedName("level")
    private Level level;

    @SerializedName("family_label")
    private FamilyLabel familyLabel;

    @SerializedName("paid_exp_limit")
    private int paidExpLimit;

    @SerializedName("paid_exp")
    private int paidExpValue;

    @SerializedName("free_exp_limit")
    private int freeExpLimit;

    @SerializedName("free_exp")
    private int freeExpValue;

    /** How many members are online, and some of them (the square's recommended families show them). */
    @SerializedName("online_count")
    private int onlineCount;

    @SerializedName("online_users")
    private List<UserModel> onLineUsers;

    @SerializedName("level_link")
    private String levelLink;

    @SerializedName("is_applying")
    private boolean applying;

    @SerializedName("has_title")
    private Boolean hasTitle;

    @SerializedName("creator")
    private UserModel creator;

    /** The family's chat group, and the looks of its name plate (the family chat's detail page). */
    @SerializedName("group_id")
    private String groupId;

    @SerializedName("country")
    private String familyCountry;

    @SerializedName("android_background")
    private String androidBackground;

    @SerializedName("background")
    private String background;

    @SerializedName("icon")
    private String icon;

    public String getGroupId() {
        return groupId;
    }

    public String getFamilyCountry() {
        return familyCountry;
    }

    public String getAndroidBackground() {
        return androidBackground;
    }

    public String getBackground() {
        return background;
    }

    public String getIcon() {
        return icon;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /** The family's level and its badge. */
    public static class Level {
        @SerializedName("icon")
        public String icon;
    }

    /** The label shown beside the family's name. */
    public static class FamilyLabel {
        @SerializedName("type")
        public Integer type;
        @SerializedName("icon")
        public String icon;
        @SerializedName("deeplink")
        public String deeplink;
    }

    public Level getLevel() {
        return level;
    }

    public FamilyLabel getFamilyLabel() {
        return familyLabel;
    }

    public int getPaidExpLimit() {
        return paidExpLimit;
    }

    public int getPaidExpValue() {
        return paidExpValue;
    }

    public int getFreeExpLimit() {
        return freeExpLimit;
    }

    public int getFreeExpValue() {
        return freeExpValue;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public List<UserModel> getOnLineUsers() {
        return onLineUsers;
    }

    public String getLevelLink() {
        return levelLink;
    }

    /** The user asked to join and waits for an answer. */
    public boolean isApplying() {
        return applying;
    }

    public Boolean getHasTitle() {
        return hasTitle;
    }

    public UserModel getCreator() {
        return creator;
    }

    public boolean isMember() {
        return role == RoleBean.MEMBER;
    }

    public FamilyInfoBean() {
    }

    /** Reads the fields in the order that {@link #writeToParcel} writes them. */
    protected FamilyInfoBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        coverUrl = in.readString();
        shareLink = in.readString();
        String roleName = in.readString();
        role = roleName == null ? null : RoleBean.valueOf(roleName);
        slogan = in.readString();
        desc = in.readString();
        totalCount = in.readInt();
        maxCount = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getShareLink() {
        return shareLink;
    }

    public RoleBean getRole() {
        return role;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getDesc() {
        return desc;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public Integer getRank() {
        return rank;
    }

    public boolean isOwner() {
        return role == RoleBean.OWNER;
    }

    public boolean isAdmin() {
        return role == RoleBean.ADMIN;
    }

    public boolean isElder() {
        return role == RoleBean.ELDER;
    }

    public Reason getReason() {
        return reason;
    }

    /** Whether the viewing user belongs to this family. */
    public boolean isInFamily() {
        return role != null && role.isInFamily();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(coverUrl);
        dest.writeString(shareLink);
        dest.writeString(role == null ? null : role.name());
        dest.writeString(slogan);
        dest.writeString(desc);
        dest.writeInt(totalCount);
        dest.writeInt(maxCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FamilyInfoBean> CREATOR = new Creator<FamilyInfoBean>() {
        @Override
        public FamilyInfoBean createFromParcel(Parcel in) {
            return new FamilyInfoBean(in);
        }

        @Override
        public FamilyInfoBean[] newArray(int size) {
            return new FamilyInfoBean[size];
        }
    };

    /** A user's role in a family; a visitor is not in it. */
    /** A recommendation's reason: its text (HTML), an icon, and the user's friends in the family. */
    public static class Reason {
        @SerializedName("text")
        public String text;

        @SerializedName("icon")
        public String icon;

        @SerializedName("relation_users")
        public List<UserModel> relationUsers;
    }

    public enum RoleBean {
        @SerializedName("owner")
        OWNER,
        @SerializedName("admin")
        ADMIN,
        @SerializedName("elder")
        ELDER,
        @SerializedName("member")
        MEMBER,
        @SerializedName("visitor")
        VISITOR;

        public boolean isInFamily() {
            return this != VISITOR;
        }

        /** The role's number, as a role is given: 30 owner, 20 elder, 10 admin, 1 member, 0 none. */
        public int getType() {
            switch (this) {
                case OWNER:
                    return 30;
                case ELDER:
                    return 20;
                case ADMIN:
                    return 10;
                case MEMBER:
                    return 1;
                default:
                    return 0;
            }
        }

        public boolean isOwner() {
            return this == OWNER;
        }

        public boolean isAdmin() {
            return this == ADMIN;
        }

        public boolean isElder() {
            return this == ELDER;
        }

        public boolean isMember() {
            return this == MEMBER;
        }

        public static boolean isMember(RoleBean role) {
            return role == MEMBER;
        }

        public static boolean isInFamily(RoleBean role) {
            return role != null && role.isInFamily();
        }
    }
}
