package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** The profile's tools entry: its name and the page that it opens. */
class MyToolsModel {
    @JvmField
    @SerializedName("my_tools_name")
    var myToolsName: String? = null

    @JvmField
    @SerializedName("my_tools_url")
    var myToolsUrl: String? = null
}
