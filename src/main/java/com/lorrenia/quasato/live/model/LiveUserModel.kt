/*
 * Extends the app's user model with live-room data: PK state, live id, online count, verification
 * and family-entry info. Getters combine these with inherited profile fields. buildLiveUserModel
 * fills a model from the signed-in user. Parcelling first runs the parent's write or read, then
 * handles this class's fields in one fixed sequence.
 */
package com.lorrenia.quasato.live.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.lorrenia.live.config.AppConfig
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel

class LiveUserModel : UserModel {
    override fun describeContents(): Int {
        return 0
    }
    @JvmField
    @SerializedName("uid")
    var uid :String? = ""
    /**
     * Returns the inherited userID when it is non-empty. If userID is null or empty, it falls back
     * to the uid from JSON.
     */
    fun getUid(): String? {
        return if (!TextUtils.isEmpty(userID)) userID else uid
    }
    @JvmField
    @SerializedName("nick")
    var nick : String? = null
    /**
     * Picks the first non-empty name in the order stageName, name, nick. For example, stageName ""
     * and name "A" gives "A".
     */
    fun getNickName():String? {
        return if (!TextUtils.isEmpty(stageName)) stageName else if (!TextUtils.isEmpty(name)) name else nick
    }

    @JvmField
    @SerializedName("portrait")
    var portrait: String? = null
    /**
     * Uses the inherited avatar when it is non-empty, otherwise the portrait from JSON.
     */
    fun getProfileImage(): String? {
        return if (!TextUtils.isEmpty(avatar)) avatar else portrait
    }

    //0 不在PK，1pking
    @JvmField
    @SerializedName("is_pking")
    var pkStatus  = 0

    @JvmField
    @SerializedName("live_id")
    var liveId : String? = null

    @JvmField
    @SerializedName("online_users")
    var onlineNumber = 0

    @JvmField
    @SerializedName("is_verified_anchor")
    var isVerifiedAnchor = false

    @JvmField
    @SerializedName("pk_id")
    var pkId : String? = null

    @JvmField
    @SerializedName("live_family_enter")
    var liveFamilyEnterModel: LiveFamilyEnterModel? = null

    /**
     * Returns -1 when verifiedInfo is null or has no verifiedType.
     */
    fun getVerifiedType():Int{
        return verifiedInfo?.verifiedType ?: -1
    }

    companion object CREATOR : Parcelable.Creator<LiveUserModel> {

        @JvmStatic
        fun buildLiveUserModel() :LiveUserModel{
            val user = UserManager.getUser()
            val userInfo = LiveUserModel()
            user?.run{
                userInfo.uid = userID
                userInfo.userID = userID
                userInfo.nick = stageName
                userInfo.stageName = stageName
                userInfo.portrait = avatar
                userInfo.avatar = avatar
                userInfo.signature = signature
                userInfo.gender = gender
                userInfo.verifiedInfo = verifiedInfo
                userInfo.portraitPendantInfo = portraitPendantInfo
                userInfo.starlight = AppConfig.getStarlight()
                userInfo.userNameColorModel = userNameColorModel
                userInfo.nobleUserModel = nobleUserModel
                userInfo.isNoble = isNoble
                userInfo.isNobleVisiable = isNobleVisiable

                userInfo.cardInfo = cardInfo
            }
            return userInfo
        }

        override fun createFromParcel(parcel: Parcel): LiveUserModel {
            return LiveUserModel(parcel)
        }

        override fun newArray(size: Int): Array<LiveUserModel?> {
            return arrayOfNulls(size)
        }
    }

    constructor() : super()

    /**
     * The parent writes its fields first. The Parcel constructor calls super(parcel) before
     * reading these fields in the same order, so both sequences must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(uid)
        parcel.writeString(nick)
        parcel.writeString(portrait)
        parcel.writeInt(pkStatus)
        parcel.writeString(liveId)
        parcel.writeInt(onlineNumber)
        parcel.writeString(pkId)
        // The boolean is stored as byte 1 or 0, and any nonzero byte is read back as true.
        parcel.writeByte(if (isVerifiedAnchor) 1 else 0)
        // The family-entry model travels as a JSON string. Null is written when it is absent, and
        // a null string reads back as a null model.
        parcel.writeString(liveFamilyEnterModel?.let { Gson().toJson(it) })
    }

    constructor(parcel: Parcel) : super(parcel) {
        uid = parcel.readString()
        nick = parcel.readString()
        portrait = parcel.readString()
        pkStatus = parcel.readInt()
        liveId = parcel.readString()
        onlineNumber = parcel.readInt()
        pkId = parcel.readString()
        isVerifiedAnchor = parcel.readByte() != 0.toByte()
        liveFamilyEnterModel = parcel.readString()?.let { Gson().fromJson(it, LiveFamilyEnterModel::class.java) }
    }
}
