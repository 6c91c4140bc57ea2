/*
 * Holds a MessageEmptyHolder row with an avatar, content, a right-hand container with a button and
 * cover image, a timestamp label and a system_message_driver view, each bound by id through
 * bindView. It matches MessageIgnoreHolder without the ignore button.
 */
package com.lorrenia.quasato.message.holder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.quasato.R

class MessageTimeStampHolder(itemView: View) : MessageEmptyHolder(itemView) {

    val avatar: CircleImageView by bindView(R.id.item_message_avatar)
    /**
     * Private here, so callers cannot set the content text through this holder.
     */
    private val content: TextView by bindView(R.id.item_message_content)
    val rightContainer: FrameLayout by bindView(R.id.vg_right)
    val rightBtn: QuasaToButton by bindView(R.id.btn_right)
    val rightCover: ImageView by bindView(R.id.iv_cover)
    val timeStamp: TextView by bindView(R.id.item_timestamp)
    /**
     * Public here, letting binding code reach the system_message_driver view, which
     * MessageIgnoreHolder keeps private.
     */
    val leftDriver: View by bindView(R.id.system_message_driver)
}
