package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.online.bean.KTVMemberRole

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

    /** The room's rules as the room's access answer gives them (its room's are set from them). */
    @JvmField
    @SerializedName("join_rule")
    var joinRule: JoinRule? = null

    @JvmField
    @SerializedName("sing_rule")
    var singRule: SingRule? = null

    fun updateAdmin(admin: Boolean) {
        isAdmin = admin
    }

    fun updateCoOwner(coOwner: Boolean) {
        isCoFounder = coOwner
    }

    fun updateContractSinger(contractSinger: Boolean) {
        isContractSinger = contractSinger
    }

    /** The user's roles, as KTVMemberRole ids. */
    fun getRoles(): List<Int> = listOfNotNull(
        KTVMemberRole.Founder.id.takeIf { isFounder },
        KTVMemberRole.CoFounder.id.takeIf { isCoFounder },
        KTVMemberRole.Admin.id.takeIf { isAdmin },
        KTVMemberRole.ContractSinger.id.takeIf { isContractSinger })

    /** Takes the user's roles from KTVMemberRole ids. */
    fun updateRoles(roles: List<Int>?) {
        isFounder = roles?.contains(KTVMemberRole.Founder.id) == true
        isCoFounder = roles?.contains(KTVMemberRole.CoFounder.id) == true
        isAdmin = roles?.contains(KTVMemberRole.Admin.id) == true
        isContractSinger = roles?.contains(KTVMemberRole.ContractSinger.id) == true
    }
}
