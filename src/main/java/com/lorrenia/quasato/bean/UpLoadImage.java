package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** An image sent inline (base64) to the server, with its MIME type and what it is for. */
public class UpLoadImage {

    @SerializedName("image")
    public String image;

    @SerializedName("mime_type")
    public String mimeType;

    @SerializedName("type")
    public String type;

    public UpLoadImage(String image, String mimeType, String type) {
        this.image = image;
        this.mimeType = mimeType;
        this.type = type;
    }
}
