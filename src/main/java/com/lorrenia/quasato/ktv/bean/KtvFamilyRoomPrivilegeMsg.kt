/*
 * A Gson message saying a family room privilege was opened or closed, with the operator, the
 * family, the status and a prop.
 */
package com.lorrenia.quasato.ktv.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.live.model.GiftPropsInfo
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean

class KtvFamilyRoomPrivilegeMsg {
    companion object {
        const val OPENED = 1
        const val CLOSED = 0
    }

    // 操作人userid
    @JvmField
    @SerializedName("operator_user_id")
    var operateUserId: String?=null

    @JvmField
    @SerializedName("family")
    var family: FamilyInfoBean?=null

    @JvmField
    @SerializedName("open_status")
    var openStatus: Int?=0

    /**
     * True only when openStatus is OPENED (1); null, CLOSED or any other value reads as not
     * opened.
     */
    fun isOpened(): Boolean = openStatus != null && openStatus == OPENED

    @JvmField
    @SerializedName("prop_info")
    var propInfo: GiftPropsInfo?=null
}
