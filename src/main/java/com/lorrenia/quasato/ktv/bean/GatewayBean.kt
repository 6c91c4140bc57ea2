/*
 * Holds a gateway's host and port, which Gson fills from JSON and which travel between components
 * as a Parcel, written and read back field by field.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The address of the gateway that serves a room.
 */
class GatewayBean() : Parcelable {
    @JvmField
    @SerializedName("host")
    var host: String? = null

    @JvmField
    @SerializedName("port")
    var port: Int = 0

    /**
     * Reads host before port, the order writeToParcel writes them; reading them in another order
     * would misread the parcel.
     */
    constructor(parcel: Parcel) : this() {
        host = parcel.readString()
        port = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(host)
        parcel.writeInt(port)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GatewayBean> {
        override fun createFromParcel(parcel: Parcel): GatewayBean = GatewayBean(parcel)
        override fun newArray(size: Int): Array<GatewayBean?> = arrayOfNulls(size)
    }
}
