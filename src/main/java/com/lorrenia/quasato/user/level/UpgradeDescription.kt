/*
 * A Gson model for the texts and image shown after a successful upgrade.
 */
package com.lorrenia.quasato.user.level

import com.google.gson.annotations.SerializedName

class UpgradeDescription {
    // 升级成功的描述
    @field:SerializedName("title")
    var title: String? = null
        /**
         * The setter is private, so outside code can only read the value; Gson fills the field
         * directly.
         */
        private set

    @field:SerializedName("image")
    var image: String? = null
        private set

    @field:SerializedName("descriptions")
    var descriptions: String? = null
        private set
}
