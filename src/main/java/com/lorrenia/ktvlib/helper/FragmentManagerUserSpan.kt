package com.lorrenia.ktvlib.helper

import android.view.View
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.ktvlib.fragment.UserInfoAdvanceFragment
import com.lorrenia.quasato.general.span.UserSpan
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.online.event.MentionEvent
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/**
 * A member's name in a room message: a tap opens the member's card over the room (with the
 * room's permissions), a long press mentions the member in the message box.
 */
open class FragmentManagerUserSpan(
    private val fragmentManager: FragmentManager?,
    private val callback: UserInfoAdvanceFragment.UserCardCallback?,
    private val userInfo: UserInfo?
) : UserSpan() {

    override fun onClick(widget: View) {
        UserInfoAdvanceFragment.showUserCard(fragmentManager, callback, RoomBean.buildUserBeanByUserInfo(userInfo), "party_room", "public_chat")
    }

    override fun onLongClick(widget: View) {
        val user = userInfo ?: return
        RxBus.getInstance().post(MentionEvent(user.uid, user.nickName))
    }
}
