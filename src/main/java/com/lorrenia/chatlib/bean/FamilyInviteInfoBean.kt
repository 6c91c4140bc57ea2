/*
 * Model of a family invitation, mapped from JSON through the SerializedName keys, that serves as a
 * message cell model and can be passed through a Parcel. The Parcel constructor reads the nine
 * values in exactly the order writeToParcel writes them. Nullable Long and Boolean fields go
 * through writeValue and readValue so that a null value survives the round trip.
 */
package com.lorrenia.chatlib.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.user.model.UserModel

class FamilyInviteInfoBean(@SerializedName("user")
                           var user: UserModel?,

                           @SerializedName("text")
                           var text: String?,

                           @SerializedName("default_text")
                           var defaultText: String?,

                           @SerializedName("family")
                           var family: FamilyInfoBean?,

                           @SerializedName("create_time")
                           var createTime: Long?,

                           @SerializedName("code")
                           var code: String?,

                           @SerializedName("is_read")
                           var isRead: Boolean?,

                           @SerializedName("info")
                           var info: String?,

                           @SerializedName("invite_id")
                           var inviteId: Long?,

                           ) : MessageCellAdapter.MessageCellModel(), Parcelable {
    /**
     * Reads back in write order. The casts to Long? and Boolean? accept the null that writeValue
     * stored for a missing value.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<UserModel>(UserModel::class.java.classLoader),
            source.readString(),
            source.readString(),
            source.readParcelable<FamilyInfoBean>(FamilyInfoBean::class.java.classLoader),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readValue(Boolean::class.java.classLoader) as Boolean?,
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?
    )

    /**
     * with(dest) sends every write to the destination parcel. Adding a field here needs a matching
     * read at the same position in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(user, flags)
        writeString(text)
        writeString(defaultText)
        writeParcelable(family, 0)
        writeValue(createTime)
        writeString(code)
        writeValue(isRead)
        writeString(info)
        writeValue(inviteId)
    }

    override fun describeContents() = 0

    /**
     * JvmField exposes CREATOR as a static Java field, which is where the Android Parcelable
     * mechanism looks for it by name.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FamilyInviteInfoBean> = object : Parcelable.Creator<FamilyInviteInfoBean> {
            override fun createFromParcel(source: Parcel): FamilyInviteInfoBean = FamilyInviteInfoBean(source)
            override fun newArray(size: Int): Array<FamilyInviteInfoBean?> = arrayOfNulls(size)
        }
    }
}
