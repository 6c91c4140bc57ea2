/*
 * Holds a user's profile as Gson decodes it from the server's JSON keys, and carries it between
 * Android components as a Parcelable. Defaults come from the field initialisers and the init
 * block. The Parcel constructor runs those first, then overwrites fields in exactly the order
 * writeToParcel writes them, so the two lists must change together. Equality and hashing use
 * userID alone. The companion object is both the Parcelable creator and a set of null-safe readers
 * for verification and pendant data.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The class is open and keeps a no-argument primary constructor, which Gson uses when one exists,
 * so the init defaults stay for any key absent from the JSON.
 */
open class BaseUserModel() : Parcelable {

    /**用户ID*/
    @JvmField
    @SerializedName(value = "id")
    var userID: String? = null

    /**im用户id*/
    @JvmField
    @SerializedName(value = "im_user_id")
    var imUserID: String? = null

    /**用户昵称*/
    @JvmField
    @SerializedName(value = "stage_name")
    var stageName: String? = ""

    /**用户头像*/
    @JvmField
    @SerializedName(value = "profile_image", alternate = ["profile_img"])
    var avatar: String? = ""

    /**用户是否上传过头像*/
    @JvmField
    @SerializedName(value = "has_profile_image")
    var hasAvatar: Boolean = false

    /**用户等级*/
    @JvmField
    @SerializedName(value = "user_level")
    var userLevel: Int = 0

    /**
     * Nullable, unlike most flags here; writeToParcel stores it with writeValue, so a null
     * survives the round trip instead of becoming false.
     */
    @JvmField
    @SerializedName(value = "anonymous")
    var anonymous: Boolean? = true

    /**是否是VIP*/
    @JvmField
    @SerializedName(value = "is_vip")
    var isVip: Boolean = false

    /**是否是贵族*/
    @JvmField
    @SerializedName(value = "is_noble")
    var isNoble: Boolean = false

    /**是否开启贵族特权显示*/
    @JvmField
    @SerializedName(value = "is_noble_visiable")
    var isNobleVisiable: Boolean = false

    /**IM用户token*/
    @JvmField
    @SerializedName(value = "im_token")
    var imToken: String? = null

    /**nv_type == 1代表18+*/
    @JvmField
    @SerializedName(value = "nv_type")
    var nvType: Int = 0

    /**是否是红v用户*/
    var isRedVerify: Boolean = false
        get() = field || verifiedInfo?.verifiedType == 2

    /**是否是蓝v用户*/
    var isBlueVerify: Boolean = false
        get() = field || verifiedInfo?.verifiedType == 1

    /** Sid*/
    @JvmField
    @SerializedName(value = "sid")
    var sid: Long = 0

    /**sid*/
    @JvmField
    @SerializedName(value = "super_sid")
    var superSid: SuperSidModel? = null

    /**距离*/
    @JvmField
    @SerializedName(value = "distance")
    var useLocationDistance: String? = null

    @JvmField
    @SerializedName(value = "vip_level")
    var vipLevel: Int = 0

    @JvmField
    @SerializedName(value = "vip_level_info")
    var userVipLevelInfo: UserVipLevelInfo? = null

    /**
     * Prefers the level inside vip_level_info and falls back to vip_level: an info level of 3 with
     * vipLevel 1 gives 3, and no info gives 1.
     */
    val vipLevelValue: Int
        get() = userVipLevelInfo?.level ?: vipLevel

    @JvmField
    @SerializedName(value = "marital_status")
    var maritalStatus: Int = 0

    @JvmField
    @SerializedName(value = "is_verified")
    var isVerified: Boolean = false

    /**
     * Also drives the red and blue verify getters: verifiedType 2 makes isRedVerify true and 1
     * makes isBlueVerify true, even when their stored flags are false.
     */
    @JvmField
    @SerializedName(value = "v_info")
    var verifiedInfo: VerifiedInfoModel? = null

    @JvmField
    @SerializedName(value = "portrait_pendant_info")
    var portraitPendantInfo: PortraitPendantInfo? = null

    /**
     * Starts as an empty instance, as do the two models below, because the Parcel constructor
     * reads all three with !! and would throw if a null had been written.
     */
    @JvmField
    @SerializedName(value = "noble_privilege")
    var nobleUserModel: NobleUserModel = NobleUserModel()

    @JvmField
    @SerializedName(value = "name_high")
    var userNameColorModel: UserNameColorModel = UserNameColorModel()

    @JvmField
    @SerializedName(value = "card")
    var cardInfo: CardInfoModel = CardInfoModel()

    @JvmField
    @SerializedName(value = "expire_time")
    var vipExpireDate: Long = 0

    @JvmField
    @SerializedName(value = "next_level")
    var nextVipLevel: Int = 0

    /**
     * Runs on every construction, including before the Parcel constructor's reads. At that point
     * userID and verifiedInfo are still null, so imUserID stays null and both verify flags are set
     * to false.
     */
    init {
        imUserID = userID
        stageName = ""
        avatar = ""
        nobleUserModel = NobleUserModel()
        userNameColorModel = UserNameColorModel()
        cardInfo = CardInfoModel()
        anonymous = true
        isRedVerify = verifiedInfo?.verifiedType == 2
        isBlueVerify = verifiedInfo?.verifiedType == 1
    }

    /**
     * Only nv_type 1 counts as adult; 2, 3 and any other value, including the default 0, return
     * false.
     */
    fun isAdult(): Boolean {
        return nvType == NV_TYPE_EIGHTEEN_PLUS;
    }

    /**
     * A Parcel carries no field names, so the reads must follow writeToParcel's sequence; one
     * shifted entry misaligns every later value.
     */
    constructor(parcel: Parcel) : this() {
        userID = parcel.readString()
        imUserID = parcel.readString()
        stageName = parcel.readString()
        avatar = parcel.readString()
        hasAvatar = parcel.readByte() != 0.toByte()
        userLevel = parcel.readInt()
        isVip = parcel.readByte() != 0.toByte()
        isNoble = parcel.readByte() != 0.toByte()
        isNobleVisiable = parcel.readByte() != 0.toByte()
        nobleUserModel = parcel.readParcelable(NobleUserModel::class.java.classLoader)!!
        userNameColorModel = parcel.readParcelable<UserNameColorModel>(UserNameColorModel::class.java.classLoader)!!
        vipLevel = parcel.readInt()
        maritalStatus = parcel.readInt()
        isVerified = parcel.readByte() != 0.toByte()
        verifiedInfo = parcel.readParcelable(VerifiedInfoModel::class.java.classLoader)
        portraitPendantInfo = parcel.readParcelable(PortraitPendantInfo::class.java.classLoader)
        cardInfo = parcel.readParcelable(CardInfoModel::class.java.classLoader)!!
        anonymous = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        imToken = parcel.readString()
        nvType = parcel.readInt()
        isRedVerify = parcel.readByte() != 0.toByte()
        isBlueVerify = parcel.readByte() != 0.toByte()
        sid = parcel.readLong()
        useLocationDistance = parcel.readString()
        userVipLevelInfo = parcel.readParcelable(UserVipLevelInfo::class.java.classLoader)
        vipExpireDate = parcel.readLong()
        nextVipLevel = parcel.readInt()
    }

    /**
     * Equal only to a BaseUserModel with the same userID, and two null ids count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Any subclass instance passes this check, so a subclass and a base model with the same id
        // compare equal.
        if (other !is BaseUserModel) return false

        return userID == other.userID
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode gives 0 for a null userID, which keeps hashing consistent
        // with equals treating two null ids as equal.
        return userID.hashCode()
    }

    override fun toString(): String {
        return "BaseUserModel(userID=$userID, imUserID=$imUserID, stageName=$stageName, avatar=$avatar, hasAvatar=$hasAvatar, userLevel=$userLevel, isVip=$isVip, vipLevel=$vipLevel, maritalStatus=$maritalStatus, verifiedInfo=$verifiedInfo, portraitPendantInfo=$portraitPendantInfo)"
    }

    /**
     * Named CREATOR so Android finds the Parcelable creator as a static field; it also holds the
     * nv_type codes that isAdult compares against.
     */
    companion object CREATOR : Parcelable.Creator<BaseUserModel> {
        const val NV_TYPE_EIGHTEEN_PLUS = 1//18岁以上
        const val NV_TYPE_EIGHTEEN_MINUS = 2//18岁以下
        const val NV_TYPE_EIGHTEEN_TEST = 3//18岁测试

        override fun createFromParcel(parcel: Parcel): BaseUserModel {
            return BaseUserModel(parcel)
        }

        override fun newArray(size: Int): Array<BaseUserModel?> {
            return arrayOfNulls(size)
        }

        /**
         * Each helper here returns 0 or an empty string when the model, or any link down to the
         * value, is null, so callers need no null checks.
         */
        fun getVerifiedType(userModel: UserModel?) = userModel?.verifiedInfo?.verifiedType ?: 0

        fun getPendantType(userModel: UserModel?) = userModel?.portraitPendantInfo?.type ?: 0

        fun getPendantUrl(userModel: UserModel?) = userModel?.portraitPendantInfo?.url ?: ""

        /**
         * isLarge picks the large WebP resource and the default false picks the small one; either
         * falls back to an empty string.
         */
        fun getPendantWebpUrl(userModel: UserModel?, isLarge: Boolean = false): String {
            return if (isLarge) {
                userModel?.portraitPendantInfo?.webpRes?.largeRes ?: ""
            } else {
                userModel?.portraitPendantInfo?.webpRes?.smallRes ?: ""
            }
        }

        /**
         * Maps a missing value to 0 and passes any other number through unchanged.
         */
        fun getAdultContentLogType(integer: Int?): Int {
            return integer ?: 0
        }

        /** The same for a grade as the beans hold it (a number in a string); null or not a number maps to 0. */
        fun getAdultContentLogType(grade: String?): Int = getAdultContentLogType(grade?.toIntOrNull())
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userID)
        parcel.writeString(imUserID)
        parcel.writeString(stageName)
        parcel.writeString(avatar)
        parcel.writeByte(if (hasAvatar) 1 else 0)
        parcel.writeInt(userLevel)
        parcel.writeByte(if (isVip) 1 else 0)
        parcel.writeByte(if (isNoble) 1 else 0)
        parcel.writeByte(if (isNobleVisiable) 1 else 0)
        parcel.writeParcelable(nobleUserModel, flags)
        parcel.writeParcelable(userNameColorModel, flags)
        parcel.writeInt(vipLevel)
        parcel.writeInt(maritalStatus)
        parcel.writeByte(if (isVerified) 1 else 0)
        parcel.writeParcelable(verifiedInfo, flags)
        parcel.writeParcelable(portraitPendantInfo, flags)
        parcel.writeParcelable(cardInfo, flags)
        parcel.writeValue(anonymous)
        parcel.writeString(imToken)
        parcel.writeInt(nvType)
        // Writes the getter result, so a flag derived from verifiedInfo arrives on the receiving
        // side as a stored true.
        parcel.writeByte(if (isRedVerify) 1 else 0)
        parcel.writeByte(if (isBlueVerify) 1 else 0)
        parcel.writeLong(sid)
        parcel.writeString(useLocationDistance)
        parcel.writeParcelable(userVipLevelInfo, flags)
        parcel.writeLong(vipExpireDate)
        parcel.writeInt(nextVipLevel)
    }

    override fun describeContents(): Int {
        return 0
    }
}
