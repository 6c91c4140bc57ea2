package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * The current user's rooms by role, and whether the user may create one.
 */
class MyRoomsBean {
    @JvmField
    @SerializedName("creatable")
    var creatable: CreatableBean? = null

    @JvmField
    @SerializedName("owners")
    var owners: RoomListBean? = null

    @JvmField
    @SerializedName("co_owners")
    var coOwners: RoomListBean? = null

    @JvmField
    @SerializedName("admins")
    var admins: RoomListBean? = null

    @JvmField
    @SerializedName("broads")
    var broads: RoomListBean? = null
}
