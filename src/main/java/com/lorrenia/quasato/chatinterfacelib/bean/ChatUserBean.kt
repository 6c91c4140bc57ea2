package com.lorrenia.quasato.chatinterfacelib.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.user.model.FamilyTitle
import com.lorrenia.quasato.user.model.VerifiedInfoModel

/**
 * A chat user as the chat server returns it (a request message's sender or receiver, a group's
 * member, a mutual follower): the user's id, the id that the IM knows the user by, and what the
 * chat shows of the user.
 */
class ChatUserBean() : Parcelable {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("im_user_id")
    var imId: String? = null

    @SerializedName("profile_image")
    var profileImage: String? = null

    @SerializedName("stage_name")
    var stageName: String? = null

    @SerializedName("is_verified")
    var isVerified: Boolean = false

    @SerializedName("verified_info")
    var verifiedInfo: VerifiedInfoModel? = null

    @SerializedName("signature")
    var signature: String? = null

    @SerializedName("is_followed")
    var isFollow: Boolean = false

    /** The user's role in the family of a family chat group. */
    @SerializedName("role")
    var role: FamilyInfoBean.RoleBean? = null

    @SerializedName("family_title")
    var familyTitle: FamilyTitle? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        imId = parcel.readString()
        profileImage = parcel.readString()
        stageName = parcel.readString()
        isVerified = parcel.readInt() == 1
        verifiedInfo = parcel.readParcelable(VerifiedInfoModel::class.java.classLoader)
        signature = parcel.readString()
        isFollow = parcel.readInt() == 1
        role = parcel.readString()?.let { FamilyInfoBean.RoleBean.valueOf(it) }
        familyTitle = parcel.readParcelable(FamilyTitle::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(imId)
        parcel.writeString(profileImage)
        parcel.writeString(stageName)
        parcel.writeInt(if (isVerified) 1 else 0)
        parcel.writeParcelable(verifiedInfo, flags)
        parcel.writeString(signature)
        parcel.writeInt(if (isFollow) 1 else 0)
        parcel.writeString(role?.name)
        parcel.writeParcelable(familyTitle, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatUserBean> = object : Parcelable.Creator<ChatUserBean> {
            override fun createFromParcel(parcel: Parcel): ChatUserBean = ChatUserBean(parcel)

            override fun newArray(size: Int): Array<ChatUserBean?> = arrayOfNulls(size)
        }
    }
}
