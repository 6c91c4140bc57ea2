package com.lorrenia.quasato.general.filter.utils

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.R

/**
 * Names of the video filters, whose ids run from 30000 (none) upward.
 */
object FilterUtils {

    private const val FIRST_FILTER = 30000

    @JvmStatic
    fun getFilterName(filterType: Int): String {
        return if (filterType <= FIRST_FILTER) ResourceUtils.getString(R.string.general_filter_none)
        else ResourceUtils.getString(R.string.general_filter_name, filterType - FIRST_FILTER)
    }
}
