/*
 * Holds a friend's party-room entry read from JSON under the serialized names, with the nested
 * verification, noble, name-color, anchor, pendant, family and badge data as their own types.
 * vInfo, nobleUserModel and userNameColorModel start as new objects, so they hold a value even
 * when the JSON leaves them out. As a Parcelable it writes a fixed run of fields, from the room id
 * to the user level, and reads them back in that same order.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.Family
import com.lorrenia.quasato.user.model.NobleUserModel
import com.lorrenia.quasato.user.model.PortraitPendantInfo
import com.lorrenia.quasato.user.model.TailLightEntry
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.model.UserNameColorModel

/**
 * A friend who is in a party room now, as the lobby's friends list shows it: the room (name, cover,
 * counts, level) and the friend (name, picture, badges).
 */
class FriendsPartyBean() : Parcelable {
    /** The friend's verification: 1 and 2 are the two kinds that the avatar shows. */
    class VerifiedInfo {
        @SerializedName("verified_type")
        var verifiedType: Int = 0
    }

    @SerializedName("id")
    var id: Long = 0

    @SerializedName("index")
    var index: Int = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("cover_image")
    var coverImage: String? = null

    @SerializedName("border_image")
    var borderImage: String? = null

    @SerializedName("online_count")
    var onlineCount: Int = 0

    @SerializedName("singer_count")
    var singerCount: Int = 0

    @SerializedName("level")
    var level: Int = 0

    @SerializedName("level_image")
    var levelImage: String? = null

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("stage_name")
    var stageName: String? = null

    @SerializedName("friend_profile_image")
    var friendProfileImage: String? = null

    /**
     * This object is created here so that the parcel constructor can set its type on it.
     */
    @SerializedName("v_info")
    var vInfo: VerifiedInfo = VerifiedInfo()

    @SerializedName("vip_level")
    var vipLevel: Int = 0

    @SerializedName("user_level")
    var userLevel: Int = 0

    @SerializedName("is_noble")
    var isNoble: Boolean = false

    @SerializedName("is_noble_visiable")
    var isNobleVisiable: Boolean = false

    @SerializedName("noble")
    var nobleUserModel: NobleUserModel = NobleUserModel()

    @SerializedName("name_color")
    var userNameColorModel: UserNameColorModel = UserNameColorModel()

    @SerializedName("anchor_level")
    var anchorLevelModel: UserModel.AnchorLevelModel? = null

    @SerializedName("portrait_pendant")
    var portraitPendantInfo: PortraitPendantInfo? = null

    @SerializedName("family")
    var family: Family? = null

    @SerializedName("tail_light")
    var tailLightEntry: TailLightEntry? = null

    /** The list's parcel keeps what the room card needs to open the room again. */
    constructor(src: Parcel) : this() {
        id = src.readLong()
        index = src.readInt()
        name = src.readString()
        coverImage = src.readString()
        borderImage = src.readString()
        onlineCount = src.readInt()
        singerCount = src.readInt()
        level = src.readInt()
        levelImage = src.readString()
        userId = src.readString()
        stageName = src.readString()
        friendProfileImage = src.readString()
        // Only the verification type crosses the parcel; it is set on the vInfo made at
        // construction.
        vInfo.verifiedType = src.readInt()
        vipLevel = src.readInt()
        // Parceling stops at the user level. The noble, name-color, anchor, pendant, family and
        // badge fields are not written, so a copy read back has them at their initial values.
        userLevel = src.readInt()
    }

    /**
     * Writes in exactly the order the parcel constructor reads. A Parcel holds no field names, so
     * adding or moving one value here without the same change there shifts every later value.
     */
    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeLong(id)
        dst.writeInt(index)
        dst.writeString(name)
        dst.writeString(coverImage)
        dst.writeString(borderImage)
        dst.writeInt(onlineCount)
        dst.writeInt(singerCount)
        dst.writeInt(level)
        dst.writeString(levelImage)
        dst.writeString(userId)
        dst.writeString(stageName)
        dst.writeString(friendProfileImage)
        dst.writeInt(vInfo.verifiedType)
        dst.writeInt(vipLevel)
        dst.writeInt(userLevel)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FriendsPartyBean> = object : Parcelable.Creator<FriendsPartyBean> {
            // Reads through the parcel constructor, which relies on the order of writeToParcel.
            override fun createFromParcel(src: Parcel): FriendsPartyBean = FriendsPartyBean(src)

            override fun newArray(size: Int): Array<FriendsPartyBean?> = arrayOfNulls(size)
        }
    }
}
