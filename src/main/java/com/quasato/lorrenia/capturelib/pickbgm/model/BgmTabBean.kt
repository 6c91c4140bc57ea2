package com.quasato.lorrenia.capturelib.pickbgm.model

import com.google.gson.annotations.SerializedName

/**
 * A tab of the music picker: its key (which list it shows) and its title.
 */
class BgmTabBean {
    @SerializedName("key")
    var key: String? = null

    @SerializedName("name")
    var name: String? = null
}
