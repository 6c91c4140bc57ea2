/*
 * Holds a family together with its members and its link_items, which are read into extraBars; any
 * of the three may be null.
 */
package com.lorrenia.quasato.familyinterface.bean

import com.google.gson.annotations.SerializedName

data class FamilyBoardBean(
        @SerializedName("family")
        val family: FamilyInfoBean?,

        @SerializedName("members")
        var members: List<FamilyMember>?,

        @SerializedName("link_items")
        var extraBars: List<FamilyExtraBar>?
)
