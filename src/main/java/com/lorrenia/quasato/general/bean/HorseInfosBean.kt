package com.lorrenia.quasato.general.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.App
import java.io.File

/**
 * The mounts (entrance animations) that users ride into rooms on, as the server lists them; each
 * animation is kept on the device in a folder of its own.
 */
class HorseInfosBean {
    @JvmField
    @SerializedName("horses")
    var horses: List<HorseInfoData>? = null

    /** A user's entrance on a mount: the mount and the user shown with it. */
    class HorseInfoData {
        @JvmField
        @SerializedName("id")
        var id: String? = null

        @JvmField
        @SerializedName("nick_name")
        var nickName: String? = null

        @JvmField
        @SerializedName("profile_image")
        var profileImage: String? = null

        @JvmField
        @SerializedName("pendant_image")
        var pendantImage: String? = null

        /** The folder that holds the mount's animation on the device. */
        fun getLocalFolderPath(): String = File(File(App.INSTANCE.filesDir, "horse"), id ?: "").path + File.separator

        /** The name, cut to 16 characters and "..." when it is longer than 20. */
        fun getShortNickName(): String? {
            val name = nickName ?: return null
            return if (name.length > 20) name.substring(0, 16) + "..." else name
        }
    }
}
