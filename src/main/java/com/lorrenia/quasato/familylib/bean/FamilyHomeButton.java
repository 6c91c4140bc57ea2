package com.lorrenia.quasato.familylib.bean;

import com.google.gson.annotations.SerializedName;

/** A shortcut of a family's home: its title, the link it opens and, while unread, its "new" tip. */
public class FamilyHomeButton {
    @SerializedName("key")
    public String key;
    @SerializedName("title")
    public String title;
    @SerializedName("new")
    public String new_;
    @SerializedName("deeplink")
    public String deeplink;

    public String getNew() {
        return new_;
    }
}
