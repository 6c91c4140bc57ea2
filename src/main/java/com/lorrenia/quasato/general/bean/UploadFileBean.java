package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Where to upload a log file: the address for app logs and the one for live-room logs.
 */
public class UploadFileBean {

    @SerializedName("upload_url")
    public String upload_url;

    @SerializedName("live_upload_url")
    public String live_upload_url;
}
