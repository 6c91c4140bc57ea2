/*
 * Holds a message row built on MessageEmptyHolder whose right side has a container with a button
 * and a cover image, bound by id through bindView. The avatar and content views are private, so
 * outside code can reach only the right-hand views.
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

class MessageRightCoverHolder(itemView: View) : MessageEmptyHolder(itemView) {

    private val avatar: CircleImageView by bindView(R.id.item_message_avatar)
    private val content: TextView by bindView(R.id.item_message_content)
    /**
     * Bound to the same vg_right, btn_right and iv_cover ids used by MessageIgnoreHolder and
     * MessageTimeStampHolder.
     */
    val rightContainer: FrameLayout by bindView(R.id.vg_right)
    val rightBtn: QuasaToButton by bindView(R.id.btn_right)
    val rightCover: ImageView by bindView(R.id.iv_cover)
}
