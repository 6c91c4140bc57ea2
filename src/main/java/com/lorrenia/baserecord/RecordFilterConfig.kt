package com.lorrenia.baserecord

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.filter.config.VideoFilterConfig
import com.lorrenia.quasato.video.model.RecordFilterBean

/**
 * The filters that the record pages swipe through.
 */
object RecordFilterConfig {

    /** The level a filter starts at, as in the filter dialog. */
    private const val DEFAULT_FILTER_LEVEL = 0.7f

    /**
     * The video filters of baserecord_video_filters_id, in its order, each at the default level.
     */
    @JvmStatic
    fun filterList(): List<RecordFilterBean> =
        ResourceUtils.getIntArray(R.array.baserecord_video_filters_id).map {
            RecordFilterBean(it, VideoFilterConfig.isVipOnly(it), VideoFilterConfig.isForSubFilter(it), level = DEFAULT_FILTER_LEVEL)
        }
}
