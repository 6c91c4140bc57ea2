/*
 * The server's reply to creating an album, which carries the new album's id.
 */
package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

class FamilyAlbumCreateResponse {
    @SerializedName("album_id") var albumId: Long? = null
}
