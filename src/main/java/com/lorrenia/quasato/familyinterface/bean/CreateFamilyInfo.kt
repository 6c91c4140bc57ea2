/*
 * Maps the JSON fields info and desc onto two nullable strings.
 */
package com.lorrenia.quasato.familyinterface.bean

import com.google.gson.annotations.SerializedName

data class CreateFamilyInfo (

    @SerializedName("info")
    val createFamilyDialogStr: String?,

    @SerializedName("desc")
    val desc: String?
)
