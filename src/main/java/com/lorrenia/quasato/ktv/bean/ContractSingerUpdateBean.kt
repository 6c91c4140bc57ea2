package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName

/**
 * The body of a change to a room's contract (lead) singers: the user ids to add and the ones to remove.
 */
class ContractSingerUpdateBean {
    @SerializedName("add")
    val add: MutableList<String> = mutableListOf()

    @SerializedName("delete")
    val delete: MutableList<String> = mutableListOf()

    fun addUserID(userId: String?) {
        userId?.let { add.add(it) }
    }

    fun deleteUserID(userId: String?) {
        userId?.let { delete.add(it) }
    }
}
