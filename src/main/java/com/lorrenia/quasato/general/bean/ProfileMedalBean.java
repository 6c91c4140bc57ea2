/*
 * Holds the list of a user's medals that Gson reads from the "medals" key.
 */
package com.lorrenia.quasato.general.bean;

import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * A user's medals.
 */
public class ProfileMedalBean {

    @SerializedName("medals")
    public List<MedalDataEntity> medals;
}
