package com.lorrenia.recorderinterfacelib.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A microphone model of the server's microphone list: its model id and shown name, the music and
 * voice volumes that suit it, and whether it is an ST microphone.
 */
class MicrophoneItemModel(
        @JvmField @SerializedName("model") val model: String?,
        @JvmField @SerializedName("name") val name: String?,
        @JvmField @SerializedName("music_volume") val musicVolume: Int?,
        @JvmField @SerializedName("voice_volume") val voiceVolume: Int?,
        @JvmField @SerializedName("is_st_microphone") val isSTMicrophone: Boolean?
) : Parcelable {

    /** How many percent the media volume is raised for this microphone, and its icon (from the list only). */
    @JvmField @SerializedName("system_volume_increased") var systemVolumeIncreased: Int? = null
    @JvmField @SerializedName("icon_url") var iconUrl: String? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(model)
        dest.writeString(name)
        dest.writeValue(musicVolume)
        dest.writeValue(voiceVolume)
        dest.writeValue(isSTMicrophone)
    }

    companion object CREATOR : Parcelable.Creator<MicrophoneItemModel> {
        override fun createFromParcel(source: Parcel): MicrophoneItemModel {
            val loader = MicrophoneItemModel::class.java.classLoader
            return MicrophoneItemModel(source.readString(), source.readString(), source.readValue(loader) as Int?,
                    source.readValue(loader) as Int?, source.readValue(loader) as Boolean?)
        }

        override fun newArray(size: Int): Array<MicrophoneItemModel?> = arrayOfNulls(size)
    }
}
