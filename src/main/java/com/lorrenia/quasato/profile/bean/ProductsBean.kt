/*
 * Gson response for a paged list of works that extends BaseResponseBean; recordings, images and
 * songs are separate lists, and any list the response leaves out stays null.
 */
package com.lorrenia.quasato.profile.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.network.model.BaseResponseBean
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.bean.SongBean
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel

class ProductsBean : BaseResponseBean() {

    @SerializedName("total")
    var total: String = "0"
    @SerializedName("recording_list")
    var records: List<Recordings>? = null
    @SerializedName("image_list")
    var images: List<PictureDetailModel>? = null
    @SerializedName("song_list")
    var songs: List<SongBean>? = null
    /** the next page's address; none on the last page */
    @SerializedName("callback")
    var callback: String? = null
}
