package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** The dialog shown after voting for a recording: title, text, image and a button with its link. */
public class VoteAlertResponse {

    /** Whether the dialog is to be shown at all. */
    @SerializedName("is_open")
    public boolean isOpen;

    @SerializedName("content_title")
    private String content_title;

    @SerializedName("content_description")
    private String content_description;

    @SerializedName("url_img")
    public String url_img;

    @SerializedName("button_name")
    private String button_name;

    @SerializedName("action_url")
    public String action_url;

    public String getContent_title() {
        return content_title;
    }

    public String getContent_description() {
        return content_description;
    }

    public String getButton_name() {
        return button_name;
    }
}
