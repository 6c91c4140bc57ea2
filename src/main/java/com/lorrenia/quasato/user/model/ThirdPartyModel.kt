/*
 * Keeps one subclass per sign-in kind under a sealed type, so a when over it has to handle each
 * kind. Each subclass is its own Parcelable: writeToParcel writes its strings in a fixed order,
 * and the CREATOR in its companion reads them back in that same order. describeContents is shared
 * and returns 0 because no variant carries file descriptors.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable

/** The credentials a third-party sign-in hands back, passed between the login screens. */
sealed class ThirdPartyModel : Parcelable {

    override fun describeContents(): Int = 0

    data class FacebookModel(val accessToken: String?) : ThirdPartyModel() {
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(accessToken)

        companion object {
            // @JvmField turns CREATOR into a static field on the subclass, where the Parcelable
            // framework looks for it. Without it, unparcelling this class fails.
            @JvmField
            val CREATOR = object : Parcelable.Creator<FacebookModel> {
                override fun createFromParcel(source: Parcel) = FacebookModel(source.readString())
                override fun newArray(size: Int) = arrayOfNulls<FacebookModel>(size)
            }
        }
    }

    data class GoogleModel(val token: String?, val serviceAuthCode: String?) : ThirdPartyModel() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(token)
            dest.writeString(serviceAuthCode)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GoogleModel> {
                // Kotlin evaluates arguments left to right, so token is read before
                // serviceAuthCode, in the order writeToParcel wrote them.
                override fun createFromParcel(source: Parcel) = GoogleModel(source.readString(), source.readString())
                override fun newArray(size: Int) = arrayOfNulls<GoogleModel>(size)
            }
        }
    }

    data class AccountKitModel(val token: String?) : ThirdPartyModel() {
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(token)

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AccountKitModel> {
                override fun createFromParcel(source: Parcel) = AccountKitModel(source.readString())
                override fun newArray(size: Int) = arrayOfNulls<AccountKitModel>(size)
            }
        }
    }
}
