/*
 * Callback through which the adapter reports a tapped invite row.
 */
package com.lorrenia.chatlib.invite

import com.lorrenia.chatlib.bean.FamilyInviteInfoBean

interface FamilyInviteListener {
    fun onInviteSelected(item: FamilyInviteInfoBean)

}
