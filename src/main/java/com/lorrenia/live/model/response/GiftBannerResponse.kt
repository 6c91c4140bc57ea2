/*
 * Gift panel banner response, plus the page-to-work-type mapping used when the banner is
 * requested.
 */
package com.lorrenia.live.model.response

import com.google.gson.annotations.SerializedName

class GiftBannerResponse : BaseResponse() {
    @SerializedName("data")
    var bannerData: PanelBanner? = null

    class PanelBanner {
        @SerializedName("banner")
        var bannerUrl: String? = null
        @SerializedName("url")
        var targetUrl: String? = null
    }

    companion object {
        private const val RECORDING = "recording"
        private const val LIVE = "live"
        private const val KTV = "ktv"
        private const val VOCAL = "vocal"
        /**
         * Pages 2 and 3 both give ktv. Any other unlisted page, such as 5 or -1, gives an empty
         * string.
         */
        fun getWorkTypeByPage(pageInt: Int): String {
            return when (pageInt) {
                0 -> RECORDING
                1 -> LIVE
                2, 3 -> KTV
                4 -> VOCAL
                else -> ""
            }
        }
    }

}
