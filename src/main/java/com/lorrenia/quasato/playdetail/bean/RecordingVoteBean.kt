/*
 * Gson model for a vote entry: promotion id, button text and colour, and a nested card.
 */
package com.lorrenia.quasato.playdetail.bean

import com.google.gson.annotations.SerializedName

class RecordingVoteBean {

    @JvmField
    @SerializedName("promotion_id")
    var promotionId: String? = null
    @JvmField
    @SerializedName("button_text")
    var buttonText: String? = null
    @JvmField
    @SerializedName("button_color")
    var buttonColor: String? = null
    /**
     * The JSON key card_info is read into a VoteCardInfo object.
     */
    @JvmField
    @SerializedName("card_info")
    var voteCardInfo: VoteCardInfo? = null
}
