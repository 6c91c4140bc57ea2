/*
 * Describes an avatar frame: its type, a static url and an optional nested WebpRes with large and
 * small animated forms. Both classes are Parcelable, and each Parcel constructor reads in the
 * order its writeToParcel writes (type, url, webpRes, then largeRes, smallRes), so the two must
 * change together.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The frame (pendant) drawn around a user's avatar. */
class PortraitPendantInfo() : Parcelable {

    /**
     * Defaults to 0 when the key is missing, and a Parcel always carries it as an int.
     */
    @JvmField
    @SerializedName("type")
    var type: Int = 0

    @JvmField
    @SerializedName("url")
    var url: String? = null

    @JvmField
    @SerializedName("webp_res")
    var webpRes: WebpRes? = null

    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        url = parcel.readString()
        // webpRes goes in through writeParcelable, which records its class, so it is read back
        // with WebpRes's class loader; a null webpRes stays null.
        webpRes = parcel.readParcelable(WebpRes::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(url)
        parcel.writeParcelable(webpRes, flags)
    }

    override fun describeContents(): Int = 0

    /** The animated (webp) forms of the pendant. */
    class WebpRes() : Parcelable {
        @JvmField
        @SerializedName("large")
        var largeRes: String? = null

        @JvmField
        @SerializedName("small")
        var smallRes: String? = null

        constructor(parcel: Parcel) : this() {
            largeRes = parcel.readString()
            smallRes = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(largeRes)
            parcel.writeString(smallRes)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<WebpRes> {
            override fun createFromParcel(parcel: Parcel) = WebpRes(parcel)
            override fun newArray(size: Int) = arrayOfNulls<WebpRes>(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<PortraitPendantInfo> {
        override fun createFromParcel(parcel: Parcel) = PortraitPendantInfo(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PortraitPendantInfo>(size)
    }
}
