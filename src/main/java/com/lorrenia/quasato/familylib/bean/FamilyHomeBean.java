/*
 * Gson fills the fields from the home response. The nested FamilyGuide, Deduct and Tab classes map
 * the guide bar, the owner's income block and the tab list. Only family takes part in
 * writeToParcel and the parcel constructor. A bean rebuilt from a parcel therefore has every other
 * field null, including deduct, guide and tabList.
 */
package com.lorrenia.quasato.familylib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.List;

/**
 * A family's home page: the family with the user's role, its champions (top gifter, star and
 * spender), party rooms, shortcut buttons, the guide bar, the owner's income and the page's tabs.
 * A parcel carries the family only (what the guides that get it read).
 */
public class FamilyHomeBean implements Parcelable {

    @SerializedName("family")
    public FamilyInfoBean family;
    @SerializedName("gifters")
    public List<UserModel> gifters;
    @SerializedName("starers")
    public List<UserModel> starers;
    @SerializedName("costers")
    public List<UserModel> costers;
    @SerializedName("rooms")
    public List<FamilyRoomBean> rooms;
    @SerializedName("buttons")
    public List<FamilyHomeButton> buttons;
    @SerializedName("guide")
    public FamilyGuide guide;
    @SerializedName("deduct")
    public Deduct deduct;
    @SerializedName("tab_list")
    public List<Tab> tabList;
    /**
     * A boxed Boolean, so an absent field stays null, which is different from false.
     */
    @SerializedName("show_button")
    public Boolean showButton;

    /**
     * Gson and other callers start from an empty bean and fill its fields.
     */
    public FamilyHomeBean() {
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order. Parcelling another field
     * means changing both places.
     */
    protected FamilyHomeBean(Parcel in) {
        family = in.readParcelable(FamilyInfoBean.class.getClassLoader());
    }

    public static class FamilyGuide {
        @SerializedName("type")
        public String type;
        @SerializedName("button")
        public String button;
        @SerializedName("text")
        public String text;
        @SerializedName("deeplink")
        public String deeplink;
    }

    public static class Deduct {
        /**
         * Primitive, so a missing profit or income reads as 0 rather than null.
         */
        @SerializedName("profit")
        public long profit;
        @SerializedName("income")
        public long income;
        @SerializedName("deduct_link")
        public String deductLink;
    }

    public static class Tab {
        @SerializedName("key")
        public String key;
        @SerializedName("name")
        public String name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(family, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild beans from a parcel.
     */
    public static final Creator<FamilyHomeBean> CREATOR = new Creator<FamilyHomeBean>() {
        @Override
        public FamilyHomeBean createFromParcel(Parcel in) {
            return new FamilyHomeBean(in);
        }

        @Override
        public FamilyHomeBean[] newArray(int size) {
            return new FamilyHomeBean[size];
        }
    };
}
