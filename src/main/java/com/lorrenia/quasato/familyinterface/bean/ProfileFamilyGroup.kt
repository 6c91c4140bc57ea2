/*
 * Holds a profile's family section as Gson parses it: the family, the applicant count, join
 * requests, guide texts and image, the apply flag and an invite. It also writes itself to a
 * Parcel, and the companion CREATOR rebuilds it through the Parcel constructor. That constructor
 * must read the eleven values in the same order writeToParcel writes them.
 */
package com.lorrenia.quasato.familyinterface.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.utils.ext.readBoolean
import com.lorrenia.framework.utils.ext.writeBoolean
import com.lorrenia.quasato.user.model.UserModel

class ProfileFamilyGroup() : Parcelable {

    @SerializedName("guide_texts")
    @JvmField
    var guideTexts: List<String>? = null

    @SerializedName("text_key")
    @JvmField
    var textKey: String? = null

    @SerializedName("family")
    @JvmField
    var familyInfo: FamilyInfoBean? = null

    @SerializedName("applicant_num")
    @JvmField
    var joinUserNum: Int? = null

    @SerializedName("join_req")
    @JvmField
    var familyJoinUsers: List<UserModel>? = null

    @SerializedName("guide")
    @JvmField
    var guideText: String? = null

    @SerializedName("guide_title")
    @JvmField
    var guideTitle: String? = null

    @SerializedName("guide_desc")
    @JvmField
    var guideDescription: String? = null

    @SerializedName("guide_img")
    @JvmField
    var guideImage: String? = null

    /**
     * Stays false when can_apply is absent, because Gson builds this class through its no-argument
     * constructor.
     */
    @SerializedName("can_apply")
    @JvmField
    var canApply: Boolean = false

    @SerializedName("family_invite")
    @JvmField
    var familyInvite: FamilyInviteBean? = null

    /**
     * Delegates to the empty constructor first, so every field starts at its default before the
     * parcel values overwrite it.
     */
    constructor(parcel: Parcel) : this() {
        familyInfo = parcel.readParcelable(FamilyInfoBean::class.java.classLoader)
        // readValue pairs with writeValue, which stores a type tag, so a null count comes back as
        // null rather than 0.
        joinUserNum = parcel.readValue(Int::class.java.classLoader) as? Int
        // createTypedArrayList pairs with writeTypedList and returns null when a null list was
        // written.
        familyJoinUsers = parcel.createTypedArrayList(UserModel.CREATOR)
        guideText = parcel.readString()
        guideTitle = parcel.readString()
        guideDescription = parcel.readString()
        guideImage = parcel.readString()
        canApply = parcel.readBoolean()
        familyInvite = parcel.readParcelable(FamilyInviteBean::class.java.classLoader)
        guideTexts = parcel.createStringArrayList()
        textKey = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(familyInfo, flags)
        parcel.writeValue(joinUserNum)
        parcel.writeTypedList(familyJoinUsers)
        parcel.writeString(guideText)
        parcel.writeString(guideTitle)
        parcel.writeString(guideDescription)
        parcel.writeString(guideImage)
        parcel.writeBoolean(canApply)
        parcel.writeParcelable(familyInvite, flags)
        parcel.writeStringList(guideTexts)
        parcel.writeString(textKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which is the name
     * Android looks up for a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<ProfileFamilyGroup> {
        override fun createFromParcel(parcel: Parcel): ProfileFamilyGroup {
            return ProfileFamilyGroup(parcel)
        }

        override fun newArray(size: Int): Array<ProfileFamilyGroup?> {
            return arrayOfNulls(size)
        }
    }
}
