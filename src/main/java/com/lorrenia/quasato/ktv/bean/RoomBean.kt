package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/**
 * A party room: its id, name, pictures, level and mode, counts, and the people who run it (owner,
 * co-owners, admins) and guard it. Passed between pages as a Parcelable.
 */
class RoomBean() : Parcelable {

    /**
     * A user as a room knows them. The Parcel form is the UserModel's.
     */
    open class RoomUserModel : UserModel {
        /** The room that the user runs, where a ranking names it. */
        @SerializedName("room_id")
        var roomId: Long = 0

        constructor() : super()

        constructor(src: Parcel) : super(src)

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RoomUserModel> = object : Parcelable.Creator<RoomUserModel> {
                override fun createFromParcel(src: Parcel): RoomUserModel = RoomUserModel(src)

                override fun newArray(size: Int): Array<RoomUserModel?> = arrayOfNulls(size)
            }
        }
    }

    @JvmField
    @SerializedName("id")
    var id: Long = 0

    @JvmField
    @SerializedName("name")
    var name: String? = null

    @JvmField
    @SerializedName("cover_image")
    var coverImage: String? = null

    @JvmField
    @SerializedName("level_image")
    var levelImage: String? = null

    @JvmField
    @SerializedName("level")
    var level: Int = 0

    @JvmField
    @SerializedName("room_mode")
    var roomMode: Int = 0

    @JvmField
    @SerializedName("online_count")
    var onlineCount: Int = 0

    @JvmField
    @SerializedName("singer_count")
    var singerCount: Int = 0

    @SerializedName("announcement")
    var announcement: String? = null

    @JvmField
    @SerializedName("language_code")
    var languageCode: String? = null

    @JvmField
    @SerializedName("creator_id")
    var creatorId: String? = null

    @SerializedName("owner")
    var owner: RoomUserModel? = null

    @SerializedName("co_owners")
    var coOwners: MutableList<RoomUserModel> = mutableListOf()

    @SerializedName("admins")
    var admins: MutableList<RoomUserModel> = mutableListOf()

    @SerializedName("guardian")
    var guardian: GuardianBean? = null

    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(src: Parcel) : this() {
        id = src.readLong()
        name = src.readString()
        coverImage = src.readString()
        levelImage = src.readString()
        level = src.readInt()
        roomMode = src.readInt()
        onlineCount = src.readInt()
        singerCount = src.readInt()
        announcement = src.readString()
        languageCode = src.readString()
        creatorId = src.readString()
        owner = src.readParcelable(RoomUserModel::class.java.classLoader)
        src.readTypedList(coOwners, RoomUserModel.CREATOR)
        src.readTypedList(admins, RoomUserModel.CREATOR)
        guardian = src.readParcelable(GuardianBean::class.java.classLoader)
    }

    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeLong(id)
        dst.writeString(name)
        dst.writeString(coverImage)
        dst.writeString(levelImage)
        dst.writeInt(level)
        dst.writeInt(roomMode)
        dst.writeInt(onlineCount)
        dst.writeInt(singerCount)
        dst.writeString(announcement)
        dst.writeString(languageCode)
        dst.writeString(creatorId)
        dst.writeParcelable(owner, flags)
        dst.writeTypedList(coOwners)
        dst.writeTypedList(admins)
        dst.writeParcelable(guardian, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomBean> = object : Parcelable.Creator<RoomBean> {
            override fun createFromParcel(src: Parcel): RoomBean = RoomBean(src)

            override fun newArray(size: Int): Array<RoomBean?> = arrayOfNulls(size)
        }
    }
}
