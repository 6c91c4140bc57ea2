package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.quasato.online.bean.PhotoBean
import com.lorrenia.voicex.bean.RoomLabelBean

/**
 * A room as its page loads it: the room itself and what the current user may do in it. It is
 * handed to the room's settings pages as a parcel of its JSON.
 */
class RoomExtraBean : Parcelable {
    @JvmField
    @SerializedName("room")
    var room: RoomBean = RoomBean()

    /** The room asks its visitors to be shown the gift challenge's guide. */
    @JvmField
    @SerializedName("is_show_challenge_guide")
    var isShowChallengeGuide = false

    @JvmField
    @SerializedName("can_edit_basic")
    var canEditBasic: Boolean = false

    @JvmField
    @SerializedName("can_edit_rule")
    var canEditRule: Boolean = false

    @JvmField
    @SerializedName("can_chorus")
    var canChorus: Boolean = false

    /** Whether the room's head shows its rank of givers. */
    @JvmField
    @SerializedName("show_room_ranking")
    var showRoomRanking: Boolean = false

    /** A link that the room's settings page offers (its title and url). */
    @JvmField
    @SerializedName("recommendations")
    var recommendations: Recommendations? = null

    @JvmField
    @SerializedName("family_info")
    var familyInfo: RoomOwnerFamilyInfo? = null

    /** The labels a room may take, set from the label request when the settings page loads. */
    @JvmField
    var roomLabelList: List<RoomLabelBean>? = null

    /** A created room's cover: where to upload its picture, and the picture's id. */
    @JvmField
    @SerializedName("cover")
    var cover: PhotoBean? = null

    @JvmField
    @SerializedName("config")
    var config: Config? = null

    /** Which of the engines' logs the room's page turns on. */
    class Config {
        @JvmField
        @SerializedName("sdklog")
        var sdklog: Boolean = false

        @JvmField
        @SerializedName("zorrolog")
        var zorrolog: Boolean = false
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(JsonUtils.toJson(this))
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomExtraBean> = object : Parcelable.Creator<RoomExtraBean> {
            override fun createFromParcel(source: Parcel): RoomExtraBean =
                JsonUtils.fromJson(source.readString(), RoomExtraBean::class.java) ?: RoomExtraBean()

            override fun newArray(size: Int): Array<RoomExtraBean?> = arrayOfNulls(size)
        }
    }
}
