/*
 * Adds a user_id JSON field to the BaseConnectModel fields.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

public class ContactsConnectModel extends BaseConnectModel {

    @SerializedName("user_id")
    public String userId;
}
