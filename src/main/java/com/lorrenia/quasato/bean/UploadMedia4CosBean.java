package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** Where in the object store a recording and its original file go, with the credential to use. */
public class UploadMedia4CosBean {

    @SerializedName("upload_path")
    public String uploadPath;

    @SerializedName("origin_upload_path")
    public String originUploadPath;

    @SerializedName("video_cache_control")
    public String videoCacheControl;

    @SerializedName("credential")
    public CosCredentialBean credential;
}
