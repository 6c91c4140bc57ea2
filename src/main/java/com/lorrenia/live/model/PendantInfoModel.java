package com.lorrenia.live.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One pendant (a floating entry on a page): a picture, or for the Lottie kind a zip of a Lottie
 * animation that is downloaded and unpacked before it shows; a tap opens its link.
 */
public class PendantInfoModel {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_LOTTIE = 2;

    @SerializedName("id")
    public long id;
    @SerializedName("type")
    public int type;
    @SerializedName("image_url")
    public String image_url;
    @SerializedName("jump_url")
    public String jump_url;

    /** A Lottie animation, whose image_url is a zip to download and unpack. */
    public boolean isLottieStateType() {
        return type == TYPE_LOTTIE && !TextUtils.isEmpty(image_url);
    }

    /** The file the zip is downloaded to: the last part of its address ("b.zip"). */
    public String getZipFileName() {
        if (TextUtils.isEmpty(image_url)) {
            return "";
        }
        return image_url.substring(image_url.lastIndexOf('/') + 1);
    }

    /** The folder the zip unpacks into: its file name without ".zip". */
    public String getResourceFileName() {
        String name = getZipFileName();
        return name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
    }
}
