/*
 * Carries the microphone list and optional shop link, which Gson fills from the microphone_config
 * and shop_h5_url keys, and passes them between Android components as a Parcelable.
 */
package com.lorrenia.recorder.recorderlib.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.recorderinterfacelib.bean.MicrophoneItemModel

data class MicrophoneAdaptiveModel(
        @JvmField
        @SerializedName("microphone_config")
        val microphoneConfigList: List<MicrophoneItemModel>,

        @JvmField
        @SerializedName("shop_h5_url")
        val shopUrl: String?
) : Parcelable {


    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count goes first so createFromParcel knows how many items to read before the
        // trailing shopUrl, e.g. two items are written as 2, item, item, url.
        dest.writeInt(microphoneConfigList.size)
        microphoneConfigList.forEach { dest.writeParcelable(it, flags) }
        dest.writeString(shopUrl)
    }


    companion object CREATOR : Parcelable.Creator<MicrophoneAdaptiveModel> {


        override fun createFromParcel(source: Parcel): MicrophoneAdaptiveModel {
            val size = source.readInt()
            val list = ArrayList<MicrophoneItemModel>(size)
            for (i in 0 until size) {
                list.add(source.readParcelable(MicrophoneAdaptiveModel::class.java.classLoader))
            }
            return MicrophoneAdaptiveModel(list, source.readString())
        }

        override fun newArray(size: Int): Array<MicrophoneAdaptiveModel?> = arrayOfNulls(size)
    }


}
