/*
 * Extends MessageButtonHolder with a UserNameView and a tag TextView bound by id, added to
 * whatever views the base holder supplies.
 */
package com.lorrenia.quasato.message.holder

import android.view.View
import android.widget.TextView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.view.UserNameView

/**
 * 消息列表 带用户名和标签的Viewholder
 *
 */
class MessageUserTagHolder(itemView: View) : MessageButtonHolder(itemView) {
    val userNameView: UserNameView by bindView(R.id.user_name_view)
    val tvTag: TextView by bindView(R.id.item_message_tag)
}
