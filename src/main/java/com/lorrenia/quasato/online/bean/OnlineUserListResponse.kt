/*
 * Carries one page of online users with noble and total counts and the next page number, read by
 * Gson and passed between Android components as a Parcelable. ktvFamilyRoomPrivilege is not part
 * of the parcel, so it comes back null after unparceling.
 */
package com.lorrenia.quasato.online.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

class OnlineUserListResponse() : Parcelable {
    var ktvFamilyRoomPrivilege: KtvFamilyRoomPrivilege? = null
    @JvmField
    @SerializedName("items")
    var items: List<UserInfo>? = null

    @JvmField
    @SerializedName("noble_count")
    var nobleCount: Int = 0

    @JvmField
    @SerializedName("total_count")
    var totalCount: Int = 0

    @JvmField
    @SerializedName("next_page")
    var nextPage: Int = 0

    /**
     * The order must match writeToParcel: items, then nobleCount, totalCount and nextPage. If two
     * of them were swapped, the three ints would be silently mixed up.
     */
    constructor(parcel: Parcel) : this() {
        items = parcel.createTypedArrayList(UserInfo.CREATOR)
        nobleCount = parcel.readInt()
        totalCount = parcel.readInt()
        nextPage = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(items)
        parcel.writeInt(nobleCount)
        parcel.writeInt(totalCount)
        parcel.writeInt(nextPage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OnlineUserListResponse> {
        override fun createFromParcel(parcel: Parcel): OnlineUserListResponse {
            return OnlineUserListResponse(parcel)
        }

        override fun newArray(size: Int): Array<OnlineUserListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
