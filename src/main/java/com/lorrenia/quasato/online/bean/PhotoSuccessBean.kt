package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * Body that tells the server a room photo ([photoId]) has been uploaded; [isCover] marks the
 * room's cover photo.
 */
class PhotoSuccessBean(
        @SerializedName("room_id") val roomId: Long,
        @SerializedName("is_cover") val isCover: Boolean,
        @SerializedName("photo_id") val photoId: String?
)
