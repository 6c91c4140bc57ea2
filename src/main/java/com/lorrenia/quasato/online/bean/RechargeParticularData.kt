/*
 * Describes a recharge offer parsed by Gson from JSON (channel, URLs, images, first-charge flag,
 * activity and product ids, rewards and texts) and moved between Android components as a
 * Parcelable. The parcel constructor must read values in the very order writeToParcel writes them,
 * and each write call has a matching read of the same kind. Reward and Text are nested Parcelables
 * whose creators the outer class hands to the list and object reads.
 */
package com.lorrenia.quasato.online.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RechargeParticularData(

        @SerializedName("purchase_channel")
        var channel: Int = 0,

        @SerializedName("recharge_channel_url")
        var channelUrl: String?,

        @SerializedName("banner")
        var banner: String?,

        @SerializedName("entry_icon")
        var entryIcon: String?,

        @SerializedName("frame")
        var frame: String?,

        @SerializedName("is_first_charge")
        var isFirstCharge: Int?,

        @SerializedName("activity_id")
        var activityId: String?,

        @SerializedName("product_id")
        var productId: String?,

        @SerializedName("rewards")
        var rewards: List<Reward>?,

        @SerializedName("text")
        var text: Text?

) : Parcelable {
    /**
     * isFirstCharge is a nullable Int, so it goes through readValue, which keeps null apart from a
     * number where readInt could not. The as? Int cast turns anything that is not an Int into null
     * rather than throwing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(Reward),
            parcel.readParcelable(Text::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(channel)
        parcel.writeString(channelUrl)
        parcel.writeString(banner)
        parcel.writeString(entryIcon)
        parcel.writeString(frame)
        parcel.writeValue(isFirstCharge)
        parcel.writeString(activityId)
        parcel.writeString(productId)
        // Written as a typed list so that createTypedArrayList(Reward) can rebuild it with
        // Reward's creator. A null list is written as a marker and read back as null.
        parcel.writeTypedList(rewards)
        // Read back with Text's class loader so the nested class can be found.
        parcel.writeParcelable(text, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up that static field to unparcel this type.
     */
    companion object CREATOR : Parcelable.Creator<RechargeParticularData> {
        override fun createFromParcel(parcel: Parcel): RechargeParticularData {
            return RechargeParticularData(parcel)
        }

        override fun newArray(size: Int): Array<RechargeParticularData?> {
            return arrayOfNulls(size)
        }
    }

    /** One reward of the offer. */
    class Reward() : Parcelable {
        constructor(parcel: Parcel) : this()

        override fun writeToParcel(parcel: Parcel, flags: Int) {}

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Reward> {
            override fun createFromParcel(parcel: Parcel): Reward = Reward(parcel)
            override fun newArray(size: Int): Array<Reward?> = arrayOfNulls(size)
        }
    }

    /** The offer's texts. */
    class Text() : Parcelable {
        constructor(parcel: Parcel) : this()

        override fun writeToParcel(parcel: Parcel, flags: Int) {}

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Text> {
            override fun createFromParcel(parcel: Parcel): Text = Text(parcel)
            override fun newArray(size: Int): Array<Text?> = arrayOfNulls(size)
        }
    }
}
