/*
 * Gson model of an award: title, base URL, popup icon, a list of AwardBean items and an integer
 * is_max value.
 */
package com.lorrenia.quasato.task.bean

import com.google.gson.annotations.SerializedName

class AwardsBean {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("base_url")
    var baseUrl: String? = null

    @SerializedName("popup_icon")
    var popupIcon: String? = null

    @SerializedName("award")
    var award: List<AwardBean>? = null


    @SerializedName("is_max")
    var isMax:Int = 0

}
