package com.lorrenia.livelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The side data of a TTT call's stream: where each member of the call sits ([pos]) and the host's
 * extra infos (a JSON object as text).
 */
class TTTSEIBean {
    @SerializedName("pos")
    var pos: List<TTTSEIPosBean>? = null

    @SerializedName("mExtInfos")
    var mExtInfos: String? = null
}
