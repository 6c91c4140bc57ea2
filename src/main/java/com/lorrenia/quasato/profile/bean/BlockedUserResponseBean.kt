/*
 * Gson-mapped page of blocked users holding the user list, a nullable more-pages flag and a
 * non-null callback string.
 */
package com.lorrenia.quasato.profile.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

data class BlockedUserResponseBean(@SerializedName("callback") val callBack: String, val hasNextPage: Boolean?,
                                   @SerializedName("user_list") val userList: List<UserModel>?)
