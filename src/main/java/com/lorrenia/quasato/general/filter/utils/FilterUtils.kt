package com.lorrenia.quasato.general.filter.utils

import com.lorrenia.quasato.general.filter.config.VideoFilterConfig

/**
 * Names of the video filters (see [VideoFilterConfig]; 30020 is the plain one).
 */
object FilterUtils {

    @JvmStatic
    fun getFilterName(filterType: Int): String = VideoFilterConfig.getName(filterType)
}
