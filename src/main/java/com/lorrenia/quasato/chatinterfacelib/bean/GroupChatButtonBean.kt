package com.lorrenia.quasato.chatinterfacelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The buttons that a family's chat group shows above its input: plain buttons, each opening a
 * link, and the party-room and live buttons.
 */
class GroupChatButtonBean {
    @SerializedName("items")
    var items: List<ButtonItem>? = null

    @SerializedName("ktv_button")
    var ktvButton: ButtonItem? = null

    @SerializedName("live_button")
    var liveButton: ButtonItem? = null

    class ButtonItem {
        @SerializedName("type")
        var type: String? = null

        @SerializedName("text")
        var text: String? = null

        @SerializedName("icon")
        var icon: String? = null

        /** The avatars that the party-room and live buttons show of who is in a room now. */
        @SerializedName("imgs")
        var imgs: List<String>? = null

        @SerializedName("deeplink")
        var deeplink: String? = null
    }
}
