package com.lorrenia.quasato.general.filter.config

import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.R

/**
 * The recorder's face effects: the face themes (baserecord_video_facetheme_id), named "Look 1",
 * "Look 2"... in the list's order, and the facelift sub filters of a theme
 * (baserecord_video_facelift_id), named "Shape 1", "Shape 2"...; their icons, and whether only VIP
 * users may use one (general_vip_filter_ids).
 */
object FaceFilterConfig {

    fun getName(filterType: Int): String =
            ResourceUtils.getString(R.string.general_face_theme_name, ordinal(R.array.baserecord_video_facetheme_id, filterType))

    fun getIconRes(filterType: Int): Int = R.drawable.general_face_theme_icon

    /**
     * The id of a face effect that older versions saved by its index: 20001 + index, so an index
     * of 0 (none saved) gives 20001, which means "use the face effect saved by id".
     */
    fun convertBeautyId(legacyIndex: Int): Int = 20001 + legacyIndex

    fun getSubName(filterType: Int): String =
            ResourceUtils.getString(R.string.general_facelift_name, ordinal(R.array.baserecord_video_facelift_id, filterType))

    fun getSubIconRes(filterType: Int): Int = R.drawable.general_facelift_icon

    fun isVipOnly(filterType: Int): Boolean =
            ids(R.array.general_vip_filter_ids)?.contains(filterType) == true

    /** 1 for the list's first id; an id not in the list counts after the last. */
    private fun ordinal(array: Int, filterType: Int): Int {
        val list = ids(array)
        val index = list?.indexOf(filterType) ?: -1
        return if (index >= 0) index + 1 else (list?.size ?: 0) + 1
    }

    private fun ids(array: Int): IntArray? = App.INSTANCE?.resources?.getIntArray(array)
}
