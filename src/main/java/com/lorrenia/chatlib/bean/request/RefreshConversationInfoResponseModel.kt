package com.lorrenia.chatlib.bean.request

import com.google.gson.annotations.SerializedName

/** A conversation's name, image and mute setting as the chat server keeps them ("person" or "group"). */
class RefreshConversationInfoResponseModel {
    @SerializedName("conversation_type")
    var conversationType: String? = null

    @SerializedName("conversation_id")
    var conversationId: String? = null

    @SerializedName("conversation_name")
    var conversationName: String? = null

    @SerializedName("conversation_image")
    var conversationImage: String? = null

    @SerializedName("family_id")
    var familyId: String? = null

    @SerializedName("is_mute")
    var isMute: Boolean? = null
}
