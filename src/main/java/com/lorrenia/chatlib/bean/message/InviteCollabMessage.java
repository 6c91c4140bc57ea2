/*
 * A chat message tagged SMIM:ChorusInvitedMsg. It carries the owner's id, avatar, name and
 * verified flag, plus a recording's cover, name, description and id. Its JSON body is the base
 * keys plus these eight flat keys, and its Parcel form is the base values followed by the eight in
 * field order. obtain fills one from a ChatRecordingBean, and the byte and Parcel constructors
 * rebuild one.
 */
package com.lorrenia.chatlib.bean.message;

import android.os.Parcel;

import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请合唱消息类
 */
@MessageTag(value = "SMIM:ChorusInvitedMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class InviteCollabMessage extends BaseMessage {

    // 创建者ID
    public String ownerId;
    // 创建者头像
    public String ownerAvatar;
    // 创建者用户名
    public String ownerName;
    // 是否是认证用户
    public boolean ownerIsVerified;

    // 录音封面URL
    public String recordingCover;
    // 录音名称
    public String recordingName;
    // 录音描述
    public String recordingDesc;
    // 录音id
    public String recordingId;

    /**
     * Public, so code outside the class can build one and set the public fields directly, as
     * obtain does.
     */
    public InviteCollabMessage() {
    }

    /**
     * The superclass pass over the same bytes has already filled the base fields. Here a missing
     * string key becomes null and a missing ownerIsVerified becomes false. Because put drops null
     * values, a field that is null when encoded is still null after decoding.
     */
    public InviteCollabMessage(byte[] data) {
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
            recordingCover = jsonObject.optString("recordingCover", null);
            recordingName = jsonObject.optString("recordingName", null);
            recordingDesc = jsonObject.optString("recordingDesc", null);
            recordingId = jsonObject.optString("recordingId", null);
        } catch (JSONException e) {
            Logger.d("JSONException " + e.getMessage());
        }
    }

    @Override
    void encodeToJsonObject(JSONObject jsonObject) {
        super.encodeToJsonObject(jsonObject);

        try {
            jsonObject
                    .put("ownerId", ownerId)
                    .put("ownerAvatar", ownerAvatar)
                    .put("ownerName", ownerName)
                    .put("ownerIsVerified", ownerIsVerified)
                    .put("recordingCover", recordingCover)
                    .put("recordingName", recordingName)
                    .put("recordingDesc", recordingDesc)
                    .put("recordingId", recordingId)
            ;
        } catch (JSONException e) {
            Logger.d("JSONException " + e.getMessage());
        }
    }

    /**
     * Must read in the order writeToParcel writes, after the base values. ownerIsVerified is one
     * byte, and any nonzero value means true.
     */
    protected InviteCollabMessage(Parcel in) {
        super(in);

        ownerId = in.readString();
        ownerAvatar = in.readString();
        ownerName = in.readString();
        ownerIsVerified = in.readByte() != 0;
        recordingCover = in.readString();
        recordingName = in.readString();
        recordingDesc = in.readString();
        recordingId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.ownerId);
        dest.writeString(this.ownerAvatar);
        dest.writeString(this.ownerName);
        dest.writeByte((byte) (this.ownerIsVerified ? 1 : 0));
        dest.writeString(this.recordingCover);
        dest.writeString(this.recordingName);
        dest.writeString(this.recordingDesc);
        dest.writeString(this.recordingId);
    }

    /**
     * createFromParcel goes through the Parcel constructor, which reads the base values before
     * this class's own.
     */
    public static final Creator<InviteCollabMessage> CREATOR = new Creator<InviteCollabMessage>() {
        @Override
        public InviteCollabMessage createFromParcel(Parcel source) {
            return new InviteCollabMessage(source);
        }

        @Override
        public InviteCollabMessage[] newArray(int size) {
            return new InviteCollabMessage[size];
        }
    };

    /**
     * The bean must be non-null, because its getters are called without a check. ownerName comes
     * from getStageName and ownerIsVerified from isVerified.
     */
    public static InviteCollabMessage obtain(ChatRecordingBean bean) {
        InviteCollabMessage result = new InviteCollabMessage();
        result.ownerId = bean.getUserId();
        result.ownerAvatar = bean.getAvatar();
        result.ownerName = bean.getStageName();
        result.ownerIsVerified = bean.isVerified();
        result.recordingCover = bean.getCoverUrl();
        result.recordingName = bean.getSongName();
        result.recordingDesc = bean.getShareDesc();
        result.recordingId = bean.getRecordingId();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
