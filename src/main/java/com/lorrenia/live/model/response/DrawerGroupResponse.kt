/*
 * Drawer group response, with a red-dot check that runs over the cached drawer groups.
 */
package com.lorrenia.live.model.response

import com.lorrenia.live.LiveGiftCache
import com.lorrenia.live.module.drawer.bean.DrawerGroupEntity

class DrawerGroupResponse : BaseResponse() {
    var data: List<DrawerGroupEntity>? = null

    /**
     * Reads LiveGiftCache.drawerGroups rather than data. It returns true if any item has a red
     * dot, has location 0, and has show equal to the argument or to 0. For example, location 3
     * matches show 3 or show 0. A null or empty cache gives false.
     */
    fun hasRedDotEntityInNormalStatus(location: Int): Boolean {
        val drawerInfoEntity = LiveGiftCache.drawerGroups
            ?.firstNotNullOfOrNull { group ->
                group.items?.firstNotNullOfOrNull { item ->
                    val show = location == item.show || item.show == 0
                    if (item.isShowRedDot && show && item.location == 0) {
                        return@firstNotNullOfOrNull item
                    }
                    return@firstNotNullOfOrNull null
                }
            }

        return drawerInfoEntity != null
    }
}
