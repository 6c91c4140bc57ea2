/*
 * Gson model for an error response: a nested "error" object carrying an integer code and message.
 */
package com.lorrenia.framework.network.model;

import com.google.gson.annotations.SerializedName;

public class ErrorMessageBean {
    @SerializedName("error")
    public ErrorBean error;

    public static class ErrorBean {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
    }
}
