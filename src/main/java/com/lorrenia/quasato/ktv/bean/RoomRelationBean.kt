package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * What the current user is in a room: founder, co-founder, admin, contract singer.
 */
class RoomRelationBean {
    @SerializedName("is_founder")
    var isFounder: Boolean = false

    @SerializedName("is_co_founder")
    var isCoFounder: Boolean = false

    @SerializedName("is_admin")
    var isAdmin: Boolean = false

    @SerializedName("is_contract_singer")
    var isContractSinger: Boolean = false

    fun updateAdmin(admin: Boolean) {
        isAdmin = admin
    }

    fun updateCoOwner(coOwner: Boolean) {
        isCoFounder = coOwner
    }
}
