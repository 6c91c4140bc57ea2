package com.quasato.lorrenia.capturelib.pickbgm.model

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.list.PageResponse

/**
 * A page of recordings whose music can be picked; isShowVideo tells whether their rows offer the
 * video action.
 */
class BgmRecordingRes : PageResponse<Recordings>() {
    @SerializedName("is_show_video")
    var isShowVideo: Boolean = false
}
