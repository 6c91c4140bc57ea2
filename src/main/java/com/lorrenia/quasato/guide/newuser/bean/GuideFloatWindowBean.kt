/*
 * Gson-mapped payload with a count field "num" and a list of portrait strings.
 */
package com.lorrenia.quasato.guide.newuser.bean

import com.google.gson.annotations.SerializedName

data class GuideFloatWindowBean(
        @field:SerializedName("num")
        val num: Int,
        @field:SerializedName("portraits")
        val portraits: ArrayList<String>
)
