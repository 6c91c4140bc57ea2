/*
 * Holds the cover_image field of a collaboration cover response, mapped by Gson.
 */
package com.lorrenia.quasato.publish.edit.cover

import com.google.gson.annotations.SerializedName

data class CollabCoverResponseBean(@SerializedName("cover_image") var coverImage: String? = null)
