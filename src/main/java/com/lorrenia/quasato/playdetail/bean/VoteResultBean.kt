/*
 * Wraps the JSON "data" object as DataInfo; null if absent.
 */
package com.lorrenia.quasato.playdetail.bean

import com.google.gson.annotations.SerializedName

class VoteResultBean {
    @JvmField
    @SerializedName("data")
    var dataInfo: DataInfo? = null
}
