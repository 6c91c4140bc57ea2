/*
 * Holds the location and source strings under their Gson keys, with data-class equality.
 */
package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

data class FollowModel(@SerializedName("location") var followPage: String?,
                       @SerializedName("source") var followSource: String?)
