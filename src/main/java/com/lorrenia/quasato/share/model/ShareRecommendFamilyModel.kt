package com.lorrenia.quasato.share.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean

/**
 * A family suggested to the user (after a share or a follow): why, with which icon and text, and
 * the family itself (absent when only the reason is shown).
 */
class ShareRecommendFamilyModel() : Parcelable {
    @SerializedName("recommend_reason")
    var recommendReason: String? = null

    @SerializedName("recommend_icon")
    var recommendIcon: String? = null

    @SerializedName("record_desc")
    var recordDesc: String? = null

    @SerializedName("family")
    var family: FamilyInfoBean? = null

    /** Read in the order that writeToParcel writes (the recommended family's page takes it as a parcel). */
    constructor(parcel: Parcel) : this() {
        recommendReason = parcel.readString()
        recommendIcon = parcel.readString()
        recordDesc = parcel.readString()
        family = parcel.readParcelable(FamilyInfoBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recommendReason)
        parcel.writeString(recommendIcon)
        parcel.writeString(recordDesc)
        parcel.writeParcelable(family, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ShareRecommendFamilyModel> {
        override fun createFromParcel(parcel: Parcel) = ShareRecommendFamilyModel(parcel)

        override fun newArray(size: Int): Array<ShareRecommendFamilyModel?> = arrayOfNulls(size)
    }
}
