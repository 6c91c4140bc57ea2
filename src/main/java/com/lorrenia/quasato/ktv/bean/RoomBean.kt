package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.online.bean.KTVMemberRole
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.voicex.bean.RoomLabelBean

/**
 * A party room: its id, name, pictures, level and mode, counts, and the people who run it (owner,
 * co-owners, admins) and guard it. Passed between pages as a Parcelable.
 */
class RoomBean() : Parcelable, Cloneable {

    /**
     * A user as a room knows them. The Parcel form is the UserModel's.
     */
    open class RoomUserModel : UserModel {
        /** The room that the user runs, where a ranking names it. */
        @SerializedName("room_id")
        var roomId: Long = 0

        /** The user's roles in the room the user is seen in. */
        @JvmField
        @SerializedName("is_owner")
        var isOwner: Boolean = false

        @JvmField
        @SerializedName("is_co_owner")
        var isCoOwner: Boolean = false

        /** The user is one of the room's broadcasters (contract singers). */
        @JvmField
        @SerializedName("is_broad")
        var isBroad: Boolean = false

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
    var creatorId: Long = 0

    @SerializedName("owner")
    var owner: RoomUserModel? = null

    @SerializedName("co_owners")
    var coOwners: MutableList<RoomUserModel> = mutableListOf()

    @SerializedName("admins")
    var admins: MutableList<RoomUserModel> = mutableListOf()

    @SerializedName("guardian")
    var guardian: GuardianBean? = null

    /** The room's number as users see and search it. */
    @JvmField
    @SerializedName("index")
    var index: Int = 0

    @JvmField
    @SerializedName("creator_name")
    var creatorName: String? = null

    @JvmField
    @SerializedName("creator_profile_image")
    var creatorProfileImage: String? = null

    @JvmField
    @SerializedName("border_image")
    var borderImage: String? = null

    @JvmField
    @SerializedName("bg_img")
    var bgImg: String? = null

    @JvmField
    @SerializedName("current_song_name")
    var currentSongName: String? = null

    @JvmField
    @SerializedName("mission")
    var mission: MissionBean? = null

    /** The room takes a password to enter. */
    @JvmField
    @SerializedName("room_lock")
    var roomLock: Boolean = false

    /** Set with a password that the user typed, for the room's join. */
    @SerializedName("password")
    var password: String? = null

    @JvmField
    @SerializedName("is_official_room")
    var isOfficialRoom: Boolean = false

    @JvmField
    @SerializedName("join_rule")
    var joinRule: JoinRule? = null

    @JvmField
    @SerializedName("sing_rule")
    var singRule: SingRule? = null

    @JvmField
    @SerializedName("cutsing_limit")
    var cutsingLimit: SingCutLimit? = null

    @JvmField
    @SerializedName("cutsing_time")
    var cutsingTime: SingCutTime? = null

    @JvmField
    @SerializedName("room_label_id")
    var roomLabelId: Int? = null

    @JvmField
    @SerializedName("room_label")
    var roomLabel: RoomLabelBean? = null

    /** The room's voice streams; a room without one can't be shown. */
    @JvmField
    @SerializedName("streams")
    var streams: MutableList<StreamInfoBean>? = null

    /** 1 for the voice chat stream of a multi-voice room. */
    @JvmField
    @SerializedName("chat_stream_type")
    var chatStreamType: Int = 1

    @JvmField
    @SerializedName("audio_codec")
    var audioCodec: Int = 0

    @JvmField
    @SerializedName("host_audio_codec")
    var hostAudioCodec: Int = 0

    /** The room's gateway: its address and group, and the ping intervals in seconds. */
    @JvmField
    @SerializedName("gateway")
    var gateway: GatewayBean? = null

    @JvmField
    @SerializedName("group")
    var group: Int = 0

    @JvmField
    @SerializedName("room_user_ping_interval")
    var roomUserPingInterval: Int = 0

    @JvmField
    @SerializedName("room_queue_ping_interval")
    var roomQueuePingInterval: Int = 0

    @JvmField
    @SerializedName("exp")
    var exp: RoomExpBean? = null

    @JvmField
    @SerializedName("task")
    var task: RoomTaskBean? = null

    @JvmField
    @SerializedName("albums")
    var albums: List<UserAlbum.UserAlbumPhoto>? = null

    @SerializedName("broads")
    var broads: MutableList<RoomUserModel> = mutableListOf()

    /** The report's feed parameters: the recommendation's info, and where the room was opened from. */
    @JvmField
    @SerializedName("r_info")
    var rInfo: String? = null

    @JvmField
    var sourceType: Int = 0

    /** The room was reported as shown in a list already (its exposure event is sent once). */
    @JvmField
    @Transient
    var isShowed: Boolean = false

    fun isOfficial(): Boolean = isOfficialRoom

    /** The online count as the room cards show it: 1.2k from 1,200. */
    fun onlineCountFormat(): String =
        if (onlineCount >= 1000) String.format(java.util.Locale.US, "%.1fk", onlineCount / 1000f) else onlineCount.toString()

    /** Each member in the co-owner, admin or broadcaster list takes its role from the list it is in. */
    fun fixRoleManual() {
        owner?.isOwner = true
        coOwners.forEach { it.isCoOwner = true }
        admins.forEach { it.isAdmin = true }
        broads.forEach { it.isBroad = true }
    }

    /** A copy through the Parcel form. */
    public override fun clone(): RoomBean {
        val parcel = Parcel.obtain()
        try {
            writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return RoomBean(parcel).also { it.sourceType = sourceType; it.isShowed = isShowed }
        } finally {
            parcel.recycle()
        }
    }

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
        creatorId = src.readLong()
        owner = src.readParcelable(RoomUserModel::class.java.classLoader)
        src.readTypedList(coOwners, RoomUserModel.CREATOR)
        src.readTypedList(admins, RoomUserModel.CREATOR)
        guardian = src.readParcelable(GuardianBean::class.java.classLoader)
        index = src.readInt()
        creatorName = src.readString()
        creatorProfileImage = src.readString()
        borderImage = src.readString()
        bgImg = src.readString()
        currentSongName = src.readString()
        mission = src.readParcelable(MissionBean::class.java.classLoader)
        roomLock = src.readInt() == 1
        password = src.readString()
        isOfficialRoom = src.readInt() == 1
        joinRule = src.readSerializable() as JoinRule?
        singRule = src.readSerializable() as SingRule?
        cutsingLimit = src.readSerializable() as SingCutLimit?
        cutsingTime = src.readSerializable() as SingCutTime?
        roomLabelId = src.readValue(Int::class.java.classLoader) as Int?
        roomLabel = src.readParcelable(RoomLabelBean::class.java.classLoader)
        streams = src.createTypedArrayList(StreamInfoBean.CREATOR)
        chatStreamType = src.readInt()
        audioCodec = src.readInt()
        hostAudioCodec = src.readInt()
        gateway = src.readParcelable(GatewayBean::class.java.classLoader)
        group = src.readInt()
        roomUserPingInterval = src.readInt()
        roomQueuePingInterval = src.readInt()
        exp = src.readParcelable(RoomExpBean::class.java.classLoader)
        task = src.readParcelable(RoomTaskBean::class.java.classLoader)
        @Suppress("UNCHECKED_CAST")
        albums = src.readSerializable() as List<UserAlbum.UserAlbumPhoto>?
        src.readTypedList(broads, RoomUserModel.CREATOR)
        rInfo = src.readString()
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
        dst.writeLong(creatorId)
        dst.writeParcelable(owner, flags)
        dst.writeTypedList(coOwners)
        dst.writeTypedList(admins)
        dst.writeParcelable(guardian, flags)
        dst.writeInt(index)
        dst.writeString(creatorName)
        dst.writeString(creatorProfileImage)
        dst.writeString(borderImage)
        dst.writeString(bgImg)
        dst.writeString(currentSongName)
        dst.writeParcelable(mission, flags)
        dst.writeInt(if (roomLock) 1 else 0)
        dst.writeString(password)
        dst.writeInt(if (isOfficialRoom) 1 else 0)
        dst.writeSerializable(joinRule)
        dst.writeSerializable(singRule)
        dst.writeSerializable(cutsingLimit)
        dst.writeSerializable(cutsingTime)
        dst.writeValue(roomLabelId)
        dst.writeParcelable(roomLabel, flags)
        dst.writeTypedList(streams)
        dst.writeInt(chatStreamType)
        dst.writeInt(audioCodec)
        dst.writeInt(hostAudioCodec)
        dst.writeParcelable(gateway, flags)
        dst.writeInt(group)
        dst.writeInt(roomUserPingInterval)
        dst.writeInt(roomQueuePingInterval)
        dst.writeParcelable(exp, flags)
        dst.writeParcelable(task, flags)
        dst.writeSerializable(albums?.let { ArrayList(it) })
        dst.writeTypedList(broads)
        dst.writeString(rInfo)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * A room member as the gateway lists them, as a room user: id, names, picture and the
         * roles that the member holds in the room. Null for no member.
         */
        @JvmStatic
        fun buildUserBeanByUserInfo(userInfo: UserInfo?): RoomUserModel? {
            userInfo ?: return null
            val roles = userInfo.roles.orEmpty().map { KTVMemberRole.getRoleByID(it) }
            return RoomUserModel().apply {
                userID = userInfo.uid.toString()
                stageName = userInfo.nickName
                avatar = userInfo.profile_image
                isOwner = KTVMemberRole.Founder in roles
                isCoOwner = KTVMemberRole.CoFounder in roles
                isAdmin = KTVMemberRole.Admin in roles
                isBroad = KTVMemberRole.ContractSinger in roles
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<RoomBean> = object : Parcelable.Creator<RoomBean> {
            override fun createFromParcel(src: Parcel): RoomBean = RoomBean(src)

            override fun newArray(size: Int): Array<RoomBean?> = arrayOfNulls(size)
        }
    }
}
