/*
 * Holds the fields shared by the custom chat messages, which are user info, mention info and a
 * MessageExtra, and moves them between a UTF-8 JSON body and an Android Parcel. Subclasses run the
 * byte constructor first and then read their own keys from the same bytes. They override
 * encodeToJsonObject and call super first, so one JSON object holds both sets of keys. In a Parcel
 * the three base values come first and any subclass values follow, so read and write order must
 * mirror each other in every subclass.
 */
package com.lorrenia.chatlib.bean.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.lorrenia.framework.utils.GsonUtils;
import com.lorrenia.framework.utils.Logger;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMessage extends MessageContent {

    /**
     * These keys share one JSON object with every subclass's keys, so a subclass key with the same
     * name would overwrite a base value.
     */
    private static final String MESSAGE_KEY_USER = "user";
    private static final String MESSAGE_KEY_MENTIONED_INFO = "mentionedInfo";
    private static final String MESSAGE_KEY_EXTRA = "extra";

    // 业务层的额外字段
    @SerializedName(value = "extra")
    public MessageExtra extra;

    protected BaseMessage() {
    }

    /**
     * A missing key leaves its field unset. A malformed body is logged, and the fields already
     * read stay filled: user, then mention, then extra. A bad extra therefore still leaves user
     * and mention set.
     */
    public BaseMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has(MESSAGE_KEY_USER)) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject(MESSAGE_KEY_USER)));
            }
            if (jsonObject.has(MESSAGE_KEY_MENTIONED_INFO)) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObject.getJSONObject(MESSAGE_KEY_MENTIONED_INFO)));
            }
            // extra arrives as a string that holds JSON text, which matches what
            // encodeToJsonObject writes, and Gson parses that text into MessageExtra.
            if (jsonObject.has(MESSAGE_KEY_EXTRA)) {
                extra = GsonUtils.getInstance().fromJson(jsonObject.getString(MESSAGE_KEY_EXTRA), MessageExtra.class);
            }
        } catch (JSONException | JsonSyntaxException e) {
            RLog.e("TextMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        encodeToJsonObject(jsonObj);
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    void encodeToJsonObject(JSONObject jsonObject) {
        try {
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt(MESSAGE_KEY_USER, getJSONUserInfo());
            }

            if (getJsonMentionInfo() != null) {
                jsonObject.putOpt(MESSAGE_KEY_MENTIONED_INFO, getJsonMentionInfo());
            }

            // Gson's output is stored as a string value, not as a nested object, so the body
            // carries extra as escaped JSON text.
            if (extra != null) {
                jsonObject.putOpt(MESSAGE_KEY_EXTRA, GsonUtils.getInstance().toJson(extra));
            }
        } catch (JSONException e) {
            Logger.d("JSONException " + e.getMessage());
        }
    }

    /**
     * Reads in the order writeToParcel writes: user info, mentioned info, then extra. A subclass
     * reads its own values only after this returns.
     */
    protected BaseMessage(Parcel in) {
        setUserInfo((UserInfo) ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo((MentionedInfo) ParcelUtils.readFromParcel(in, MentionedInfo.class));
        extra = ParcelUtils.readFromParcel(in, MessageExtra.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
        ParcelUtils.writeToParcel(dest, extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BaseMessage> CREATOR = new Parcelable.Creator<BaseMessage>() {
        @Override
        public BaseMessage createFromParcel(Parcel source) {
            return new BaseMessage(source);
        }

        @Override
        public BaseMessage[] newArray(int size) {
            return new BaseMessage[size];
        }
    };
}
