/*
 * Wraps one nullable GatewayBean so it can be read from the "gateway" JSON key and parcelled. The
 * nested bean is written with writeParcelable and read back with GatewayBean's class loader.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class KTVGatewayBean() : Parcelable {
    @JvmField
    @SerializedName("gateway")
    var gateway: GatewayBean? = null
    constructor(parcel: Parcel) : this() {
        gateway = parcel.readParcelable(GatewayBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(gateway, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
     * lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<KTVGatewayBean> {
        override fun createFromParcel(parcel: Parcel): KTVGatewayBean {
            return KTVGatewayBean(parcel)
        }

        override fun newArray(size: Int): Array<KTVGatewayBean?> {
            return arrayOfNulls(size)
        }
    }
}
