package com.lorrenia.quasato.general.filter.config

import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.R

/**
 * The recorder's video filters (ids in baserecord_video_filters_id, the first, 30020, the plain
 * one): name, icon, and whether only VIP users may use one (general_vip_filter_ids). The plain
 * filter is "Original", the others "Filter 1", "Filter 2"... in the list's order.
 */
object VideoFilterConfig {

    const val PLAIN_FILTER = 30020
    private const val LEGACY_FILTER_BASE = 30001

    fun getName(filterType: Int): String {
        if (filterType == PLAIN_FILTER) {
            return ResourceUtils.getString(R.string.general_filter_none)
        }
        val index = ids(R.array.baserecord_video_filters_id)?.indexOf(filterType) ?: -1
        return ResourceUtils.getString(R.string.general_filter_name, if (index > 0) index else filterType - PLAIN_FILTER)
    }

    fun getIconRes(filterType: Int): Int = R.drawable.general_filter_icon

    /**
     * The id of a filter that older versions saved by its index: 30001 + index, so an index of 0
     * (none saved) gives 30001, which means "use the filter saved by id".
     */
    fun convertFilterId(legacyIndex: Int): Int = LEGACY_FILTER_BASE + legacyIndex

    fun isVipOnly(filterType: Int): Boolean =
            ids(R.array.general_vip_filter_ids)?.contains(filterType) == true

    /** Whether the filter is one of a face theme's sub filters (the facelift ones). */
    fun isForSubFilter(filterType: Int): Boolean =
            ids(R.array.baserecord_video_facelift_id)?.contains(filterType) == true

    private fun ids(array: Int): IntArray? = App.INSTANCE?.resources?.getIntArray(array)
}
