package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Where to upload a recording: one address for the whole file (upload_url, and origin_upload_url
 * for the original), or, for a multipart upload, the upload id and one address per part.
 */
public class Media {

    @SerializedName("upload_url")
    public String upload_url;

    @SerializedName("origin_upload_url")
    public String origin_upload_url;

    @SerializedName("recording")
    public MultipartInfo recording;

    public static class MultipartInfo {
        @SerializedName("upload_id")
        public String upload_id;

        /** Part number to upload address. */
        @SerializedName("urls")
        public Map<String, String> urls;
    }
}
