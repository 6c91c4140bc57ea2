/*
 * Gson model of a reasons response: an items array of entries pairing an id with reason text.
 */
package com.lorrenia.quasato.reported

import com.google.gson.annotations.SerializedName

class ReasonList(
  @SerializedName("items")
  var items: ArrayList<ReasonItem>? = null
) {

  class ReasonItem(
    @SerializedName("id")
    var id: Int? = -1,
    @SerializedName("reason")
    var reason: String? = null
  )
}
