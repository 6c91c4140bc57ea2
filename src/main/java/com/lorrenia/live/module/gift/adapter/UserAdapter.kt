/*
 * Adapter holding one GiftReceiverAdapter whose user selections are forwarded to the constructor's
 * listener; when that listener is null, selections are dropped.
 */
package com.lorrenia.live.module.gift.adapter

import com.quavarex.lego.c_2
import com.lorrenia.live.module.gift.adapter2.GiftReceiverAdapter
import com.lorrenia.quasato.user.model.BaseUserModel

class UserAdapter(val listener: GiftReceiverAdapter.ReceiverSelectListener?) : c_2() {
    init {
        a(GiftReceiverAdapter(object : GiftReceiverAdapter.ReceiverSelectListener {
            override fun onUserSelected(user: BaseUserModel) {
                listener?.onUserSelected(user)
            }
        }))
    }
}
