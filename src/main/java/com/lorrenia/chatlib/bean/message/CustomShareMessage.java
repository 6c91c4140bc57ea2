/*
 * A chat message for a share card, tagged SMIM:CustomSharedMsg. It carries the sharer's id,
 * avatar, name and verified flag, a shared item's id, title, description and cover, an optional
 * button with text and link, and an icon type. It travels as the base JSON body plus twelve flat
 * keys, or as the base Parcel values followed by twelve values in field order. obtain fills one
 * from a ChatShareBean, and the byte and Parcel constructors rebuild one from encoded form.
 */
package com.lorrenia.chatlib.bean.message;

import android.os.Parcel;

import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义-分享消息类
 */
@MessageTag(value = "SMIM:CustomSharedMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class CustomShareMessage extends BaseMessage {

    // 创建者ID
    public String ownerId;
    // 创建者头像
    public String ownerAvatar;
    // 创建者用户名
    public String ownerName;
    // 是否是认证用户
    public boolean ownerIsVerified;

    // 分享ID
    public String shareId;
    // 分享标题
    public String shareTitle;
    // 分享描述
    public String shareDesc;
    // 分享封面URL
    public String shareImageURL;

    // 是否展示点击按钮
    public boolean isShowButton;
    // 点击按钮文本
    public String shareActionButtonName;
    // 点击按钮链接
    public String shareActionLink;

    // 功能按钮类型
    public String shareFeaturesIconType;

    /**
     * Used by obtain, which then sets each field directly.
     */
    protected CustomShareMessage() {
    }

    /**
     * The superclass has already read user, mention and extra from these bytes, and this pass
     * decodes them again for the share keys. A missing string key becomes null, a missing boolean
     * becomes false, and a missing shareFeaturesIconType becomes "none".
     */
    public CustomShareMessage(byte[] data) {
        super(data);

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            ownerId = jsonObject.optString("ownerId", null);
            ownerAvatar = jsonObject.optString("ownerAvatar", null);
            ownerName = jsonObject.optString("ownerName", null);
            ownerIsVerified = jsonObject.optBoolean("ownerIsVerified", false);
            shareId = jsonObject.optString("shareId", null);
            shareTitle = jsonObject.optString("shareTitle", null);
            shareDesc = jsonObject.optString("shareDesc", null);
            shareImageURL = jsonObject.optString("shareImageURL", null);
            isShowButton = jsonObject.optBoolean("isShowButton", false);
            shareActionButtonName = jsonObject.optString("shareActionButtonName", null);
            shareActionLink = jsonObject.optString("shareActionLink", null);
            shareFeaturesIconType = jsonObject.optString("shareFeaturesIconType", "none");
        } catch (JSONException e) {
            Logger.d("JSONException " + e.getMessage());
        }
    }

    @Override
    void encodeToJsonObject(JSONObject jsonObject) {
        super.encodeToJsonObject(jsonObject);

        try {
            // Android's JSONObject.put removes the key when the value is null, so null fields are
            // left out of the body and decode back to null. A null shareFeaturesIconType, for
            // example, is omitted and then decodes as "none".
            jsonObject
                    .put("ownerId", ownerId)
                    .put("ownerAvatar", ownerAvatar)
                    .put("ownerName", ownerName)
                    .put("ownerIsVerified", ownerIsVerified)
                    .put("shareId", shareId)
                    .put("shareTitle", shareTitle)
                    .put("shareDesc", shareDesc)
                    .put("shareImageURL", shareImageURL)
                    .put("isShowButton", isShowButton)
                    .put("shareActionButtonName", shareActionButtonName)
                    .put("shareActionLink", shareActionLink)
                    .put("shareFeaturesIconType", shareFeaturesIconType)
            ;
        } catch (JSONException e) {
            Logger.d("JSONException " + e.getMessage());
        }
    }

    /**
     * Reads after the base values, in exactly the order writeToParcel writes them. Booleans travel
     * as one byte, 1 for true and 0 for false, and any nonzero byte reads as true.
     */
    protected CustomShareMessage(Parcel in) {
        super(in);

        ownerId = in.readString();
        ownerAvatar = in.readString();
        ownerName = in.readString();
        ownerIsVerified = in.readByte() != 0;
        shareId = in.readString();
        shareTitle = in.readString();
        shareDesc = in.readString();
        shareImageURL = in.readString();
        isShowButton = in.readByte() != 0;
        shareActionButtonName = in.readString();
        shareActionLink = in.readString();
        shareFeaturesIconType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.ownerId);
        dest.writeString(this.ownerAvatar);
        dest.writeString(this.ownerName);
        dest.writeByte((byte) (this.ownerIsVerified ? 1 : 0));
        dest.writeString(this.shareId);
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareDesc);
        dest.writeString(this.shareImageURL);
        dest.writeByte((byte) (this.isShowButton ? 1 : 0));
        dest.writeString(this.shareActionButtonName);
        dest.writeString(this.shareActionLink);
        dest.writeString(this.shareFeaturesIconType);
    }

    /**
     * Rebuilds through the Parcel constructor, so the base fields are restored along with the
     * share fields.
     */
    public static final Creator<CustomShareMessage> CREATOR = new Creator<CustomShareMessage>() {
        @Override
        public CustomShareMessage createFromParcel(Parcel source) {
            return new CustomShareMessage(source);
        }

        @Override
        public CustomShareMessage[] newArray(int size) {
            return new CustomShareMessage[size];
        }
    };

    /**
     * Returns null for a null bean. Values are copied as the getters return them, with no
     * defaults, so a null type stays null until an encode and decode turns it into "none".
     */
    public static CustomShareMessage obtain(ChatShareBean bean) {
        if (bean == null) return null;
        CustomShareMessage result = new CustomShareMessage();
        // The bean's fields in the order that its constructor takes them: the sharer, the shared
        // thing's id, title, text and cover, whether a button shows, its text and link, and the kind.
        result.ownerId = bean.getUserId();
        result.ownerAvatar = bean.getAvatar();
        result.ownerName = bean.getNickName();
        result.ownerIsVerified = bean.isBlueV();
        result.shareId = bean.getPictureId();
        result.shareTitle = bean.getToUserId();
        result.shareDesc = bean.getPost_desc();
        result.shareImageURL = bean.getCoverUrl();
        result.isShowButton = bean.isFriend();
        result.shareActionButtonName = bean.getRecordingId();
        result.shareActionLink = bean.getShareUrl();
        result.shareFeaturesIconType = bean.getType();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
