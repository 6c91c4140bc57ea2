package com.lorrenia.quasato.message.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.RecordingRankTagBean
import com.lorrenia.quasato.user.model.UserModel

/**
 * One message of a message list as the server sends it. [type] (and [subtype]) pick the model
 * that shows it; each model takes the fields it shows (BaseModel.convertFromMessageBean).
 */
class MessageItemBean {
    @SerializedName("type")
    var type: Int = 0

    @SerializedName("subtype")
    var subtype: Int = 0

    /** How many users (or items) the message is about; the users listed are the first of them. */
    @SerializedName("num")
    var num: Int = 0

    /** The objects (recordings, gifts) the message is about. */
    @SerializedName("object_ids")
    var objectIds: List<String> = emptyList()

    /** The objects with their pictures (the recordings or users the message is about). */
    @SerializedName("object_list")
    var objectList: List<MessageObjectBean>? = null

    /** The gifts the message is about. */
    @SerializedName("gift_list")
    var giftList: List<MessageObjectBean>? = null

    /** The recordings' chart places, for the chart messages. */
    @SerializedName("tag_list")
    var recordingTagList: List<RecordingRankTagBean>? = null

    @SerializedName("user_list")
    var messageUserBeanList: List<MessageUserBean>? = null

    @SerializedName("song_name")
    var songName: String? = null

    @SerializedName("redirect_url")
    var redirectUrl: String? = null

    @SerializedName("profile_pic")
    var profilePic: String? = null

    /** When the message was last updated (ms). */
    @SerializedName("update_time")
    var updateTime: Long = 0

    @SerializedName("user")
    var user: UserModel? = null

    @SerializedName("button")
    var button: MessageButtonBean? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("action_url")
    var actionUrl: String? = null

    @SerializedName("text")
    var text: String? = null

    @SerializedName("cover")
    var cover: String? = null

    /** The recording the message is about. */
    @SerializedName("rec_id")
    var recId: String? = null

    @SerializedName("song_id")
    var songId: String? = null

    @SerializedName("song_pic")
    var songPic: String? = null

    @SerializedName("comment")
    var comment: String? = null

    @SerializedName("is_read")
    var isRead: Boolean = false

    /** Set on the list: the last message of the unread and of the read group draws a line under it. */
    var isShowSpaceLine: Boolean = false
}
