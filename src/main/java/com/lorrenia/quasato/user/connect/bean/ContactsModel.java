/*
 * One contact's name, emails and phones, serialised by Gson under the contact_* keys.
 */
package com.lorrenia.quasato.user.connect.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactsModel {

    /**
     * The lists start empty, so addEmail and addPhone can append without a null check; duplicate
     * entries are kept.
     */
    @SerializedName("contact_user_emails")
    private List<String> emailList = new ArrayList<>();
    @SerializedName("contact_user_phones")
    private List<String> phoneList = new ArrayList<>();
    @SerializedName("contact_username")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addEmail(String email) {
        emailList.add(email);
    }

    public void addPhone(String phone) {
        phoneList.add(phone);
    }

    /**
     * Returns the model's own list, so changes made through it alter what Gson serialises.
     */
    public List<String> getEmailList() {
        return emailList;
    }

    public List<String> getPhoneList() {
        return phoneList;
    }
}
