/*
 * Gson-filled card data that DuetFeature inherits; the setters are private, so outside code can
 * only read image, url, urlJoin and desc.
 */
package com.lorrenia.quasato.activity.duet

import com.google.gson.annotations.SerializedName

open class DuetCard {
    @SerializedName("image")
    var image: String? = null
        private set
    @SerializedName("url")
    var url: String? = null
        private set
    @SerializedName("url_join")
    var urlJoin: String? = null
        private set
    @SerializedName("desc")
    var desc: String? = null
        private set
}
