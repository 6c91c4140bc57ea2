/*
 * Carries a chat group's details from the server's JSON, through the names in SerializedName, and
 * between Android components through a Parcel. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, with members as a typed list of ChatUserBean. greatMembers
 * is in neither, so a group rebuilt from a Parcel starts with that map empty.
 */
package com.lorrenia.quasato.chatinterfacelib.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The details of a chat group as the chat server returns them: its name, image, description and
 * members; a family's chat group names its family.
 */
class GroupDetailBean() : Parcelable {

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

    /**
     * Any change to the order or count of reads here must be matched in writeToParcel, or every
     * later field reads the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        groupId = parcel.readString()
        groupName = parcel.readString()
        image = parcel.readString()
        description = parcel.readString()
        // createTypedArrayList returns null when writeTypedList was given a null list, so a null
        // members stays null across the trip.
        members = parcel.createTypedArrayList(ChatUserBean.CREATOR)
        memberCount = parcel.readInt()
        maxMemberCount = parcel.readInt()
        ownerUserId = parcel.readString()
        // The boolean travels as an int: 1 is true and any other value is false.
        isFamilyGroup = parcel.readInt() == 1
        familyId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
        parcel.writeString(groupName)
        parcel.writeString(image)
        parcel.writeString(description)
        parcel.writeTypedList(members)
        parcel.writeInt(memberCount)
        parcel.writeInt(maxMemberCount)
        parcel.writeString(ownerUserId)
        parcel.writeInt(if (isFamilyGroup) 1 else 0)
        parcel.writeString(familyId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupDetailBean> = object : Parcelable.Creator<GroupDetailBean> {
            override fun createFromParcel(parcel: Parcel): GroupDetailBean = GroupDetailBean(parcel)

            override fun newArray(size: Int): Array<GroupDetailBean?> = arrayOfNulls(size)
        }
    }
}
