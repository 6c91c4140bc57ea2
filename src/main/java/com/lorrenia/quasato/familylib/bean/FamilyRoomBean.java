/*
 * Gson fills these public fields from the JSON keys named in each annotation, and the home's room
 * rows read them directly.
 */
package com.lorrenia.quasato.familylib.bean;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.List;

/** One of a family's party rooms as its home lists it. */
public class FamilyRoomBean {
    @SerializedName("id")
    public String id;
    @SerializedName("deeplink")
    public String deeplink;
    @SerializedName("title")
    public String title;
    @SerializedName("cover")
    public String cover;
    @SerializedName("level")
    public String level;
    @SerializedName("music")
    public String music;
    @SerializedName("users")
    public List<UserModel> users;
    /**
     * A primitive int, so a missing "count" leaves it at 0.
     */
    @SerializedName("count")
    public int count;
}
