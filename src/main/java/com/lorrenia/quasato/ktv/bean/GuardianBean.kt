/*
 * Holds a room's list of angels and the pricing numbers that go with it, read from JSON through
 * Gson and passed between Android components as a Parcelable. Each UserBean has its own validity
 * window: timestamp marks its start on the elapsedRealtime clock, and expires turns duration (a
 * millisecond length or a GMT date) into an end on that same clock. The outer parcel nests each
 * UserBean through UserBean.CREATOR, and in both classes reads must follow the write order.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max

class GuardianBean() : Parcelable {
    /**
     * A room user whose angel slot is time-limited; valid tells whether now falls inside its
     * window.
     */
    class UserBean : RoomBean.RoomUserModel {
        @JvmField
        @SerializedName("price")
        var price: Float = 0F

        @SerializedName("roles")
        var roles: ArrayList<Int> = ArrayList()

        /**
         * Taken from elapsedRealtime, which system time changes do not affect, so the window
         * cannot be moved by changing the wall clock.
         */
        @JvmField
        val timestamp: Long
        @JvmField
        @SerializedName("duration")
        var duration: String? = null

        constructor() {
            this.timestamp = SystemClock.elapsedRealtime()
        }

        /**
         * True only from timestamp up to and including expires; when expires is 0 from a failed
         * parse, it is always false.
         */
        val valid
            get() = SystemClock.elapsedRealtime() >= timestamp && SystemClock.elapsedRealtime() <= expires

        /**
         * A numeric duration is an offset: timestamp 1000 with "86400000" gives 86401000. Other
         * text is parsed as a GMT date and moved onto the elapsedRealtime clock by adding
         * elapsedRealtime minus currentTimeMillis. A null or unparseable value gives 0.
         */
        val expires: Long
            get() = duration?.toLongOrNull()?.let { timestamp + it } ?: try {
                SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH).apply {
                    timeZone = TimeZone.getTimeZone("GMT")
                }.parse(duration ?: "").time + SystemClock.elapsedRealtime() - System.currentTimeMillis()
            } catch (ignore: ParseException) {
                0
            }

        /**
         * Copies the profile fields from userModel and opens a window of 86400000 ms, one day,
         * starting now.
         */
        constructor(userModel: UserModel) : super() {
            this.userID = userModel.userID
            this.avatar = userModel.avatar
            this.coverImage = userModel.coverImage
            this.stageName = userModel.stageName
            this.vipLevel = userModel.vipLevel
            this.gender = userModel.gender
            this.recordingCount = userModel.recordingCount
            this.followerCount = userModel.followerCount
            this.followeeCount = userModel.followeeCount
            this.signature = userModel.signature
            this.isFollowed = userModel.isFollowed
            this.verifiedInfo = userModel.verifiedInfo
            this.starlight = userModel.starlight
            this.wealth = userModel.wealth
            this.backgroundImage = userModel.backgroundImage
            this.isVip = userModel.isVip
            this.vipLevel = userModel.vipLevel
            this.timestamp = SystemClock.elapsedRealtime()
            this.duration = "86400000"
        }

        /**
         * Reads the superclass fields first, then timestamp, duration and roles, matching
         * writeToParcel; roles are appended to the list the initializer created.
         */
        constructor(src: Parcel) : super(src) {
            timestamp = src.readLong()
            duration = src.readString()
            src.readList(roles, ArrayList::class.java.classLoader)
        }


        override fun writeToParcel(dst: Parcel, flags: Int) {
            super.writeToParcel(dst, flags)
            dst.writeLong(timestamp)
            dst.writeString(duration)
            dst.writeList(roles)
        }

        override fun describeContents(): Int {
            return 0
        }


        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UserBean> = object : Parcelable.Creator<UserBean> {
                override fun createFromParcel(src: Parcel): UserBean {
                    return UserBean(src)
                }

                override fun newArray(size: Int): Array<UserBean?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @JvmField
    @SerializedName("angels")
    var angels: Array<GuardianBean.UserBean>? = null
    @JvmField
    @SerializedName("current")
    var current: Float = 0F

    /**
     * Gson sets the backing field directly, so the clamp applies on read: a negative discount
     * reads as 0.
     */
    @SerializedName("discount")
    var discount: Float = 0F
        get() = max(0F, field)

    /**
     * Reads as at least 1, so a missing or zero increment reads as 1.
     */
    @SerializedName("increment")
    var increment: Float = 0F
        get() = max(1F, field)

    @SerializedName("star_light")
    var starLight: Float = 0F
        get() = max(0F, field)

    /** In a room whose angels are bought with gold, the gold that the new angel paid. */
    @SerializedName("gold")
    var gold: Float = 0F

    /**
     * Reads in the order writeToParcel writes: angels, discount, increment, starLight, current, gold.
     */
    constructor(src: Parcel) : this() {
        angels = src.createTypedArray(GuardianBean.UserBean.CREATOR)
        discount = src.readFloat()
        increment = src.readFloat()
        starLight = src.readFloat()
        current = src.readFloat()
        gold = src.readFloat()
    }


    /**
     * Writes through the getters, so the clamped values are parcelled: discount -2 comes back as
     * 0.
     */
    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeTypedArray(angels, flags)
        dst.writeFloat(discount)
        dst.writeFloat(increment)
        dst.writeFloat(starLight)
        dst.writeFloat(current)
        dst.writeFloat(gold)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuardianBean> = object : Parcelable.Creator<GuardianBean> {
            override fun createFromParcel(src: Parcel): GuardianBean {
                return GuardianBean(src)
            }

            override fun newArray(size: Int): Array<GuardianBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
