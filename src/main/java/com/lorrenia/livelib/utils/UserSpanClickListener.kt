package com.lorrenia.livelib.utils

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.livelib.event.LiveChatUserClickEvent
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/** A user's name in a chat row: a tap opens that user's card, as a tap on the row's name does. */
class UserSpanClickListener(private val user: UserInfo?) : ClickableSpan() {

    override fun onClick(widget: View) {
        user?.let { RxBus.getInstance().post(LiveChatUserClickEvent(it)) }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
