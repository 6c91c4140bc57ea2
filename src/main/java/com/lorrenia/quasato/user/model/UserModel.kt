package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.quasato.user.profile.CareerInfoModel
import com.lorrenia.quasato.user.profile.EducationInfoModel

/**
 * A user as the profile endpoints return it: the base fields of [BaseUserModel] plus the profile,
 * relation and decoration fields. The Parcel form is the base form followed by the fields below, in
 * the order writeToParcel writes them.
 */
open class UserModel() : BaseUserModel() {

    /** Why the user is recommended (in the lists of people you may know). */
    @SerializedName("recommend_reason")
    var recommendReason: String? = null

    @JvmField
    @SerializedName("family")
    var family: Family? = null

    @JvmField
    @SerializedName("family_role_id")
    var familyRoleId: Int = 0

    @JvmField
    @SerializedName("career")
    var career: MutableList<CareerInfoModel>? = null

    @JvmField
    @SerializedName("education")
    var education: MutableList<EducationInfoModel>? = null

    @JvmField
    @SerializedName("is_followed", alternate = ["is_follow"])
    var isFollowed: Boolean = false

    /** The follow relation as the server numbers it (1 following, 3 friends). */
    @JvmField
    @SerializedName("follow_status")
    var followStatus: Int = 0

    /** Whether the user wears the avatar decoration that its level gives, and which (the level pages). */
    @JvmField
    @SerializedName("is_show_decoration")
    var isShowDecoration: Boolean = false

    @JvmField
    @SerializedName("decoration_id")
    var decorationId: Int = 0

    @JvmField
    @SerializedName("is_public")
    var isPublic: Boolean = true

    @JvmField
    @SerializedName("is_blocked")
    var isBlocked: Boolean = false

    @JvmField
    @SerializedName("gender")
    var gender: Int = 0

    @JvmField
    @SerializedName("birthday")
    var birthday: String? = null

    @JvmField
    @SerializedName("hometown")
    var hometown: String? = null

    @JvmField
    @SerializedName("signature")
    var signature: String? = null

    @SerializedName("full_name")
    var fullName: String? = null

    @SerializedName("email")
    var email: String? = null

    @JvmField
    @SerializedName("background_image")
    var backgroundImage: String? = null

    @JvmField
    @SerializedName("cover_image")
    var coverImage: String? = null

    @JvmField
    @SerializedName("rank_num")
    var rankNum: Int = 0

    @JvmField
    @SerializedName("need_age_verify")
    var isNeedAgeVerify: Boolean = false

    @JvmField
    @SerializedName("is_chat_enable")
    var isChatEnable: Boolean = false

    /** The room the user ushers visitors to (a party or live room), if any. */
    @JvmField
    @SerializedName("usher")
    var usher: UsherUserBean? = null

    /** The user hides their age from others (the birthday stays private). */
    @JvmField
    @SerializedName("is_age_invisible")
    var isAgeInVisible: Boolean = false

    @JvmField
    @SerializedName("tail_light")
    var tailLightEntry: TailLightEntry? = null

    @JvmField
    @SerializedName("room")
    var room: UserRoomModel? = null

    @JvmField
    @SerializedName("angels_info")
    var angelsInfo: AngelsInfo? = null

    @JvmField
    @SerializedName("anchor_level")
    var anchorLevelModel: AnchorLevelModel? = null

    /** How many recordings, followers and followees the user has (a profile's counts). */
    @SerializedName("recording_count")
    var recordingCount: Int = 0

    @SerializedName("follower_count")
    var followerCount: Int = 0

    @SerializedName("followee_count")
    var followeeCount: Int = 0

    /** The gifts' worth the user has received (starlight) and given (wealth). */
    @SerializedName("starlight")
    var starlight: Long = 0

    @SerializedName("wealth")
    var wealth: Long = 0

    /** Starlight and wealth as the pages show them (a count formatted by StringUtils.formatCount). */
    fun getStarlightStr(): String = StringUtils.formatCount(starlight)

    fun getWealthStr(): String = StringUtils.formatCount(wealth)

    /** The server's flags for an administrator's and an operator's account. */
    @SerializedName("is_admin")
    var isAdmin: Boolean = false

    @SerializedName("is_operator")
    var isOperator: Boolean = false

    /** The name shown for the user (the stage name). */
    val name: String?
        get() = stageName

    /** The user who guards this one (the top gift giver). */
    class AngelsInfo {
        @JvmField
        @SerializedName("user_id")
        var userId: String? = null

        @JvmField
        @SerializedName("profile_image")
        var profileImage: String? = null
    }

    /** The streamer level of a user. */
    class AnchorLevelModel {
        @JvmField
        @SerializedName("is_open")
        var isOpenAnchorLevel: Boolean = false

        @JvmField
        @SerializedName("level_icon_url")
        var levelIconUrl: String? = null

        @JvmField
        @SerializedName("level")
        var level: Int = 0

        /** The level reached, as a live room's level-up notice names it. */
        @JvmField
        @SerializedName("crt_level")
        var crtLevel: Int = 0

        @JvmField
        @SerializedName("privilege_icon_url")
        var privilegeIconUrl: String? = null

        @JvmField
        @SerializedName("avatar_pendant_url")
        var avatarPendantUrl: String? = null

        @JvmField
        @SerializedName("is_max_level")
        var isMaxLevel: Boolean = false

        @JvmField
        @SerializedName("reward_exp")
        var rewardExp: Long = 0L

        @JvmField
        @SerializedName("portrait_pendant_info")
        var portraitPendantInfo: PortraitPendantInfo? = null

        /** 1 where the host takes no PK, as the live's own pk_limit. */
        @JvmField
        @SerializedName("pk_limit")
        var pkLimit: Int = 0

        fun isAnchorMaxLevel(): Boolean = isMaxLevel
    }

    constructor(parcel: Parcel) : this() {
        readBase(parcel)
        family = parcel.readParcelable(Family::class.java.classLoader)
        familyRoleId = parcel.readInt()
        career = parcel.createTypedArrayList(CareerInfoModel.CREATOR)
        education = parcel.createTypedArrayList(EducationInfoModel.CREATOR)
        isFollowed = parcel.readByte() != 0.toByte()
        isPublic = parcel.readByte() != 0.toByte()
        isBlocked = parcel.readByte() != 0.toByte()
        gender = parcel.readInt()
        birthday = parcel.readString()
        hometown = parcel.readString()
        signature = parcel.readString()
        backgroundImage = parcel.readString()
        coverImage = parcel.readString()
        rankNum = parcel.readInt()
        isNeedAgeVerify = parcel.readByte() != 0.toByte()
        isChatEnable = parcel.readByte() != 0.toByte()
        usher = parcel.readParcelable(UsherUserBean::class.java.classLoader)
        isAgeInVisible = parcel.readByte() != 0.toByte()
        followStatus = parcel.readInt()
        isShowDecoration = parcel.readByte() != 0.toByte()
        decorationId = parcel.readInt()
        fullName = parcel.readString()
        email = parcel.readString()
    }

    /** Reads the base part, which [BaseUserModel.writeToParcel] wrote. */
    private fun readBase(parcel: Parcel) {
        val base = BaseUserModel(parcel)
        userID = base.userID
        imUserID = base.imUserID
        stageName = base.stageName
        avatar = base.avatar
        hasAvatar = base.hasAvatar
        userLevel = base.userLevel
        isVip = base.isVip
        isNoble = base.isNoble
        isNobleVisiable = base.isNobleVisiable
        nobleUserModel = base.nobleUserModel
        userNameColorModel = base.userNameColorModel
        vipLevel = base.vipLevel
        maritalStatus = base.maritalStatus
        isVerified = base.isVerified
        verifiedInfo = base.verifiedInfo
        portraitPendantInfo = base.portraitPendantInfo
        cardInfo = base.cardInfo
        anonymous = base.anonymous
        imToken = base.imToken
        nvType = base.nvType
        isRedVerify = base.isRedVerify
        isBlueVerify = base.isBlueVerify
        sid = base.sid
        useLocationDistance = base.useLocationDistance
        userVipLevelInfo = base.userVipLevelInfo
        vipExpireDate = base.vipExpireDate
        nextVipLevel = base.nextVipLevel
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(family, flags)
        parcel.writeInt(familyRoleId)
        parcel.writeTypedList(career)
        parcel.writeTypedList(education)
        parcel.writeByte(if (isFollowed) 1 else 0)
        parcel.writeByte(if (isPublic) 1 else 0)
        parcel.writeByte(if (isBlocked) 1 else 0)
        parcel.writeInt(gender)
        parcel.writeString(birthday)
        parcel.writeString(hometown)
        parcel.writeString(signature)
        parcel.writeString(backgroundImage)
        parcel.writeString(coverImage)
        parcel.writeInt(rankNum)
        parcel.writeByte(if (isNeedAgeVerify) 1 else 0)
        parcel.writeByte(if (isChatEnable) 1 else 0)
        parcel.writeParcelable(usher, flags)
        parcel.writeByte(if (isAgeInVisible) 1 else 0)
        parcel.writeInt(followStatus)
        parcel.writeByte(if (isShowDecoration) 1 else 0)
        parcel.writeInt(decorationId)
        parcel.writeString(fullName)
        parcel.writeString(email)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserModel> {
            override fun createFromParcel(parcel: Parcel): UserModel = UserModel(parcel)

            override fun newArray(size: Int): Array<UserModel?> = arrayOfNulls(size)
        }
    }
}
