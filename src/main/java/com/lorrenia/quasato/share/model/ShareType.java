package com.lorrenia.quasato.share.model;

import androidx.annotation.StringRes;

import com.lorrenia.framework.App;
import com.lorrenia.quasato.R;

/**
 * The share channels: typeId identifies a channel in share items and requests, tag is its
 * tracking name, and type its shown name, read in the app's language (reInit reads it again
 * after a language switch).
 */
public enum ShareType {
    TYPE_WHATSAPP(1, "whatsapp", R.string.player_share_whatsapp),
    TYPE_FACEBOOK(2, "facebook", R.string.player_share_facebook),
    TYPE_FACEBOOK_VIDEO(3, "facebook_video", R.string.player_share_facebook_video),
    TYPE_MESSENGER(4, "messenger", R.string.player_share_messenger),
    TYPE_INSTAGRAM(5, "instagram", R.string.player_share_instagram),
    TYPE_YOUTUBE(6, "youtube", R.string.player_share_youtube),
    TYPE_TWITTER(7, "twitter", R.string.player_share_twitter),
    TYPE_MESSAGE(8, "message", R.string.player_share_message),
    TYPE_EMAIL(9, "email", R.string.player_share_email),
    TYPE_COPY_LINK(10, "copy_link", R.string.player_share_copy_link),
    TYPE_FRIEND(11, "friend", R.string.player_share_friend),
    TYPE_IN_APP(12, "in_app", R.string.player_share_in_app),
    TYPE_MORE(13, "more", R.string.player_share_more);

    private final int typeId;
    private final String tag;
    @StringRes
    private final int nameRes;
    private String type;

    ShareType(int typeId, String tag, @StringRes int nameRes) {
        this.typeId = typeId;
        this.tag = tag;
        this.nameRes = nameRes;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        if (type == null) type = App.INSTANCE.getString(nameRes);
        return type;
    }

    /** The shown names are read again, in the language now chosen. */
    public static void reInit() {
        for (ShareType shareType : values()) {
            shareType.type = null;
        }
    }
}
