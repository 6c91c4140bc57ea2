package com.lorrenia.quasato.user.connect.bean;

/** The title row over the friends whom the user may invite from a platform (ThirdPartyFriendActivity). */
public class InviteSectionModel {

    /** The platform's name, which the row's title names. */
    public String appName;
}
