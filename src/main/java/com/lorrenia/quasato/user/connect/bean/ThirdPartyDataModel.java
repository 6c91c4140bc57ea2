/*
 * Wraps the list of connected accounts that Gson reads from the connect key.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThirdPartyDataModel {
    @SerializedName("connect")
    public List<ThirdPartyModel> accountList;
}
