/*
 * Gson model with one nullable text field, read-only outside the class.
 */
package com.lorrenia.chatlib.inbox

import com.google.gson.annotations.SerializedName

class InboxText {
    @SerializedName("text")
    var text: String? = null
        private set
}
