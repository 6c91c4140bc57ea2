/*
 * Carries type, song_id and ad_key for a reward request; @field: puts each SerializedName on the
 * backing field, where Gson reads it.
 */
package com.lorrenia.quasato.rewarded.bean

import com.google.gson.annotations.SerializedName

class AdRewardRequest(@field:SerializedName("type")
                      var type: String? = null, @field:SerializedName("song_id")
                      var songId: String? = null, @field:SerializedName("ad_key")
                      var adKey: String? = null)
