/*
 * Carries the logged-in user through Intents, for example the loginModel extra that
 * InputPhoneActivity returns.
 */
package com.lorrenia.quasato.user.model

import android.os.Parcel
import android.os.Parcelable

/** A finished login: the logged-in user. Passed back from the login screens. */
class LoginResultModel() : Parcelable {
    @JvmField
    var user: UserModel? = null

    constructor(parcel: Parcel) : this() {
        // Reads the user with UserModel's class loader, which matches writeParcelable below; a
        // null user that was written comes back as null.
        user = parcel.readParcelable(UserModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LoginResultModel> {
        override fun createFromParcel(parcel: Parcel) = LoginResultModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<LoginResultModel>(size)
    }
}
