/*
 * Maps a JSON friends array to GuestModel entries and flattens their names into a string list.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

class GuestContactsModel {

    @SerializedName("friends")
    var userList: MutableList<GuestModel>? = null

    inner class GuestModel {

        @SerializedName("name")
        var username: String? = null
    }

    /**
     * A null userList gives an empty list. An entry whose name is null makes the !! throw a
     * NullPointerException.
     */
    fun toStringList(): ArrayList<String> {
        val result: ArrayList<String> = arrayListOf()
        userList?.forEach {
            result.add(it.username!!)
        }
        return result
    }

}
