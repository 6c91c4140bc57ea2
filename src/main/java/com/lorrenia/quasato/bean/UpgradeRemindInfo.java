package com.lorrenia.quasato.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Which upgrade version the user was last reminded of. A forced upgrade is always reminded; an
 * optional one once per version.
 */
public class UpgradeRemindInfo {

    @SerializedName("version")
    private String version;

    public boolean shouldRemind(boolean force, String version) {
        return force || !TextUtils.equals(this.version, version);
    }

    /** Notes that the user was reminded of this version. */
    public void update(String version) {
        this.version = version;
    }
}
