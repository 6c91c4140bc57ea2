/*
 * Holds one picture's detail data: the image and its posting user, filled from JSON through the
 * Gson SerializedName keys, plus a LogRecordBean that has no JSON key. It also implements
 * Parcelable, so the parcel constructor and writeToParcel must read and write the three fields in
 * the same order.
 */
package com.lorrenia.quasato.lofter.detail.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.quasato.general.bean.PictureModel
import com.lorrenia.quasato.user.model.UserModel

class PictureDetailModel() : Parcelable {
    private val TAG: String = PictureDetailModel::class.java.simpleName

    @JvmField
    @SerializedName("image")
    var pictureModel: PictureModel? = null

    @JvmField
    @SerializedName("user")
    var user: UserModel? = null

    var logRecordBean: LogRecordBean? = null

    constructor(parcel: Parcel) : this() {
        pictureModel = parcel.readParcelable(PictureModel::class.java.classLoader)
        user = parcel.readParcelable(UserModel::class.java.classLoader)
        logRecordBean = parcel.readParcelable(LogRecordBean::class.java.classLoader)
    }

    /**
     * Copy constructor that takes the same pictureModel and user references as the source, so both
     * instances share those objects; logRecordBean stays null.
     */
    constructor(pictureDetailModel: PictureDetailModel) : this() {
        pictureModel = pictureDetailModel.pictureModel
        user = pictureDetailModel.user
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(pictureModel, flags)
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(logRecordBean, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
     * when it rebuilds a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<PictureDetailModel> {
        override fun createFromParcel(parcel: Parcel): PictureDetailModel {
            return PictureDetailModel(parcel)
        }

        override fun newArray(size: Int): Array<PictureDetailModel?> {
            return arrayOfNulls(size)
        }
    }
}
