/*
 * Gson maps a JSON object's "extra" key onto this MessageExtra field.
 */
package com.lorrenia.chatlib.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.chatlib.bean.message.MessageExtra;

public class SMPushData {
    @SerializedName(value = "extra")
    public MessageExtra extra;
}
