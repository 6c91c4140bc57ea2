/*
 * Defines the friend source kinds and the social platforms a user can connect, each carrying a
 * resolved display string and drawable resource ids. SocialPlatform can be passed in a Parcel: it
 * is written as its ordinal and read back by indexing values(). findPlatformByAppName maps a
 * platform string back to its constant by comparing it against each constant's appName.
 */
package com.lorrenia.quasato.user.connect;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.user.R;

public class ConnectTypes {

    /**
     * 联系人好友的来源类型
     */
    public enum FriendSourceType {
        //Facebook 联系人类型
        TYPE_FACEBOOK_FRIENDS(ResourceUtils.getString(R.string.title_facebook_friends), R.drawable.icon_facebook_little),
        //手机联系人类型
        TYPE_CONTACTS_FRIENDS(ResourceUtils.getString(R.string.title_contacts_friends), R.drawable.icon_contacts_little),
        //邀请朋友类型
        TYPE_INVITE_FRIENDS(ResourceUtils.getString(R.string.title_invite_friends), R.drawable.icon_invite_friend_little),
        //关联账号类型
        TYPE_CONNECT_ACCOUNTS(ResourceUtils.getString(R.string.title_connect_account), R.drawable.icon_connect_little);

        /**
         * Titles are resolved through ResourceUtils when the enum is first initialised and have no
         * setter, so they stay fixed afterwards.
         */
        FriendSourceType(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }

        private String title;
        private int icon;

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }
    }

    public enum SocialPlatform implements Parcelable {

        //Twitter 类型
        TYPE_TWITTER(ResourceUtils.getString(R.string.twitter_symbol), R.drawable.icon_connect_twitter, R.drawable.icon_connected_twitter),
        TYPE_INSTAGRAM(ResourceUtils.getString(R.string.instagram_symbol), R.drawable.icon_connect_instagram, R.drawable.icon_connected_instagram),
        TYPE_GOOGLE(ResourceUtils.getString(R.string.google_symbol), R.drawable.icon_connect_google, R.drawable.icon_connected_google),
        TYPE_FACEBOOK(ResourceUtils.getString(R.string.facebook_symbol), R.drawable.icon_connect_facebook, R.drawable.icon_connected_facebook),
        TYPE_CONTACTS(ResourceUtils.getString(R.string.phone_symbol_no_translate), R.drawable.icon_connect_phone, R.drawable.icon_connected_phone);

        SocialPlatform(String appName, int connectIcon, int connectedIcon) {
            this.appName = appName;
            this.connectIcon = connectIcon;
            this.connectedIcon = connectedIcon;
        }

        private String appName;
        private int connectIcon;
        private int connectedIcon;

        public String getAppName() {
            return appName;
        }

        public int getConnectIcon() {
            return connectIcon;
        }

        public int getConnectedIcon() {
            return connectedIcon;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the ordinal is written, so the writer and the reader must share the same
            // constant order; reordering or inserting constants changes which platform a parceled
            // value maps to.
            dest.writeInt(this.ordinal());
        }

        public static final Parcelable.Creator<SocialPlatform> CREATOR = new Parcelable.Creator<SocialPlatform>() {

            @Override
            public SocialPlatform createFromParcel(Parcel source) {
                // An int outside 0 to 4 makes the array index throw ArrayIndexOutOfBoundsException
                // rather than return null.
                return SocialPlatform.values()[source.readInt()];
            }

            @Override
            public SocialPlatform[] newArray(int size) {
                return new SocialPlatform[size];
            }
        };
    }

    /**
     * 根据 appName 查找对应的平台，找不到时返回 null
     */
    public static SocialPlatform findPlatformByAppName(String appName) {
        // A null appName throws NullPointerException here. The checks run Facebook, Twitter,
        // Instagram, Google, then contacts, so if two constants resolve to the same string the
        // earlier check wins. For example, TYPE_GOOGLE.getAppName() returns TYPE_GOOGLE.
        if (appName.equals(SocialPlatform.TYPE_FACEBOOK.getAppName())) {
            return SocialPlatform.TYPE_FACEBOOK;
        } else if (appName.equals(SocialPlatform.TYPE_TWITTER.getAppName())) {
            return SocialPlatform.TYPE_TWITTER;
        } else if (appName.equals(SocialPlatform.TYPE_INSTAGRAM.getAppName())) {
            return SocialPlatform.TYPE_INSTAGRAM;
        } else if (appName.equals(SocialPlatform.TYPE_GOOGLE.getAppName())) {
            return SocialPlatform.TYPE_GOOGLE;
        } else if (appName.equals(SocialPlatform.TYPE_CONTACTS.getAppName())) {
            return SocialPlatform.TYPE_CONTACTS;
        }
        // Reached when no constant's appName equals the argument, including a match that differs
        // only in letter case, since equals is case-sensitive.
        return null;
    }
}
