package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** The body that creates a family or changes it: only the fields that are set are sent (Gson leaves nulls out). */
data class FamilyCreateBean(
    @SerializedName("name") val name: String? = null,
    @SerializedName("slogan") val slogan: String? = null,
    @SerializedName("cover_url") val cover: String? = null,
    @SerializedName("desc") val desc: String? = null,
    @SerializedName("notice") val notice: String? = null,
    @SerializedName("announcement") val announcement: String? = null,
    @SerializedName("content") val content: String? = null
)
