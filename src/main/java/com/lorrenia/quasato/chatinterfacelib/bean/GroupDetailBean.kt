package com.lorrenia.quasato.chatinterfacelib.bean

import com.google.gson.annotations.SerializedName

/**
 * The details of a chat group as the chat server returns them: its name, image, description and
 * members; a family's chat group names its family.
 */
class GroupDetailBean {

    @SerializedName("group_id")
    var groupId: String? = null

    @SerializedName("group_name")
    var groupName: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("members")
    var members: MutableList<ChatUserBean>? = null

    @SerializedName("member_count")
    var memberCount: Int = 0

    @SerializedName("max_member_count")
    var maxMemberCount: Int = 0

    @SerializedName("owner_user_id")
    var ownerUserId: String? = null

    @SerializedName("is_family_group")
    var isFamilyGroup: Boolean = false

    @SerializedName("family_id")
    var familyId: String? = null

    /** The members with a family role or title, by IM id; filled as the members are fetched, not sent by the server. */
    @Transient
    var greatMembers: MutableMap<String?, ChatUserBean> = HashMap()
}
