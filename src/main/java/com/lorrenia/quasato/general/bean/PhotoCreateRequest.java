package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A new album photo: the image (Base64) and its MIME type.
 */
public class PhotoCreateRequest {

    @SerializedName("image")
    public String image;

    @SerializedName("mime")
    public String mime;

    public PhotoCreateRequest(String image, String mime) {
        this.image = image;
        this.mime = mime;
    }
}
