/*
 * Gson-mapped item fields, keyed by the SerializedName values. extra and selected have no
 * annotation, so Gson matches them by field name. position defaults to 0 and is private.
 */
package com.lorrenia.quasato.trend.adapter3

import com.google.gson.annotations.SerializedName

class TrendItemModel {
    @SerializedName("cover")
    val cover: String? = null

    @SerializedName("title")
    val title: String? = null

    @SerializedName("link")
    val link: String? = null

    @SerializedName("r_info")
    val rInfo: String? = null

    @SerializedName("labels")
    val labels: List<String>? = null

    @SerializedName("show_data")
    val showData: String? = null

    var extra: String? = null

    var selected: Boolean = false

    @SerializedName("position")
    private val position: Int? = 0
}
