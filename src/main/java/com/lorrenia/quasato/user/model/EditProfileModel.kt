/*
 * Collects the profile fields a screen changed before they are sent. Every field starts null, and
 * isEmpty reports whether any was set. Gender, hometown and full name are private, so callers can
 * write them only through their setters and cannot read them back.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.profile.CareerInfoModel
import com.lorrenia.quasato.user.profile.EducationInfoModel

/** Body of a profile edit: only the fields that were set are sent (Gson leaves nulls out). */
class EditProfileModel {
    @SerializedName("stage_name")
    var stageName: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("birthday")
    var birthday: String? = null

    @SerializedName("gender")
    private var gender: Int? = null

    @SerializedName("hometown")
    private var hometown: String? = null

    @SerializedName("full_name")
    private var fullName: String? = null

    @SerializedName("career")
    var career: ArrayList<CareerInfoModel>? = null

    @SerializedName("education")
    var education: ArrayList<EducationInfoModel>? = null

    @SerializedName("nv_switch")
    var eighteenPlusSwitch: Boolean? = null

    /**
     * Takes a non-null Int, so once this is called gender is never null again and isEmpty returns
     * false, even for a value of 0.
     */
    fun setGender(gender: Int) {
        this.gender = gender
    }

    fun setHometown(hometown: String?) {
        this.hometown = hometown
    }

    fun setFullName(fullName: String?) {
        this.fullName = fullName
    }

    /** Nothing was set. */
    fun isEmpty(): Boolean = stageName == null && email == null && birthday == null && gender == null &&
            hometown == null && fullName == null && career == null && education == null && eighteenPlusSwitch == null
}
