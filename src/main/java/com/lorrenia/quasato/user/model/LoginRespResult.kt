package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Reply to a login, registration or anonymous login. It travels between the login screens in an
 * Intent: the parcel carries the reply as its JSON.
 */
class LoginRespResult() : Parcelable {
    @JvmField
    @SerializedName("auth")
    var userAuth: UserAuth? = null

    @JvmField
    @SerializedName("anonymous_config")
    var anonymousConfig: AnonymousConfig? = null

    /** The onboarding step to open after login, if any. */
    @JvmField
    @SerializedName("next_step")
    var nextStep: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Gson().toJson(this))
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LoginRespResult> {
        override fun createFromParcel(parcel: Parcel): LoginRespResult =
            Gson().fromJson(parcel.readString(), LoginRespResult::class.java) ?: LoginRespResult()

        override fun newArray(size: Int): Array<LoginRespResult?> = arrayOfNulls(size)
    }
}
