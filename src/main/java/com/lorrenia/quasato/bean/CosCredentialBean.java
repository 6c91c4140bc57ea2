package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A temporary upload credential for the cloud object store: the bucket to write to, the keys, and
 * the time span (server seconds) in which they sign. The phone's clock may differ from the
 * server's, so {@link #updateTime()} notes the phone time at which the credential arrived, and
 * {@link #getCurrentCorrectedTime()} gives the server's time now from it.
 */
public class CosCredentialBean {

    @SerializedName("bucket")
    public String bucket;

    @SerializedName("app_id")
    public String appId;

    @SerializedName("region")
    public String region;

    @SerializedName("tmp_secret_id")
    public String tmpSecretId;

    @SerializedName("tmp_secret_key")
    public String tmpSecretKey;

    @SerializedName("session_token")
    public String sessionToken;

    /** Server seconds at which the credential starts to sign. */
    @SerializedName("sign_start_time")
    public long signStartTime;

    /** Server seconds at which the credential stops signing. */
    @SerializedName("expired_time")
    public long expiredTime;

    /** Phone seconds at which signStartTime held; 0 until updateTime is called. */
    @SerializedName("local_time")
    public long localTime;

    /** Notes the phone time at which the credential arrived. */
    public void updateTime() {
        localTime = System.currentTimeMillis() / 1000L;
    }

    /**
     * The server's time now, in seconds: signStartTime plus the phone seconds since updateTime.
     * Before updateTime it is the phone's own time.
     */
    public long getCurrentCorrectedTime() {
        long now = System.currentTimeMillis() / 1000L;
        if (localTime <= 0) {
            return now;
        }
        return signStartTime + (now - localTime);
    }

    @Override
    public String toString() {
        return "CosCredentialBean{bucket=" + bucket + ", region=" + region
                + ", signStartTime=" + signStartTime + ", expiredTime=" + expiredTime
                + ", localTime=" + localTime + "}";
    }
}
