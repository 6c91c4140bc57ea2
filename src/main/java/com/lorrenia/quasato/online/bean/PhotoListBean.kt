package com.lorrenia.quasato.online.bean

import com.google.gson.annotations.SerializedName

/**
 * Upload places for a room's photos, one for each photo asked for.
 */
class PhotoListBean {
    @SerializedName("photos")
    var photos: List<PhotoBean> = emptyList()
}
