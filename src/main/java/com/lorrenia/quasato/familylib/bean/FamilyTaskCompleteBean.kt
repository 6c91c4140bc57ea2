package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** The members who completed a shared task: their pictures and the progress. */
class FamilyTaskCompleteBean {
    @SerializedName("profile_image")
    var profileImage: List<String>? = null

    @SerializedName("progress")
    var progress: String? = null
}
