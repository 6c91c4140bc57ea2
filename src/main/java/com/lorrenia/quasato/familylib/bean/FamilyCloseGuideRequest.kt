package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

/** Closes the home's guide bar of this type. */
data class FamilyCloseGuideRequest(@SerializedName("type") val type: String?)
