package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** Asks for the reward of a task ([key]) of a card ([type]). */
class FamilyTaskGetPresentBean(
        @SerializedName("type") val type: String?,
        @SerializedName("key") val key: String?)
