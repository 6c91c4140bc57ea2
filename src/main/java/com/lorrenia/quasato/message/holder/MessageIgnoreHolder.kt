/*
 * Extends MessageEmptyHolder with an avatar, content text, a right-hand container holding a button
 * and a cover image, an ignore button and a timestamp. All are bound by id through bindView. The
 * holder has no logic, so the code that binds it decides which views to show and fill.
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

class MessageIgnoreHolder(itemView: View) : MessageEmptyHolder(itemView) {

    val avatar: CircleImageView by bindView(R.id.item_message_avatar)
    val content: TextView by bindView(R.id.item_message_content)
    val rightContainer: FrameLayout by bindView(R.id.vg_right)
    val rightBtn: QuasaToButton by bindView(R.id.btn_right)
    /**
     * An ImageView for the ignore control; this is the one field that MessageTimeStampHolder does
     * not declare.
     */
    val ignoreBtn: ImageView by bindView(R.id.btn_ignore)
    val rightCover: ImageView by bindView(R.id.iv_cover)
    val timeStamp: TextView by bindView(R.id.item_timestamp)
    /**
     * Private, so code outside this class cannot reach this view, unlike the public leftDriver in
     * MessageTimeStampHolder.
     */
    private val leftDriver: View by bindView(R.id.system_message_driver)
}
