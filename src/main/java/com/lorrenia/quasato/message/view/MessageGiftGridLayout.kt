/*
 * Shows a message's gifts as a row of square icons. Assigning giftInfoModels, directly or through
 * either bind method, rebuilds the row at once, with one icon per gift loaded from its objectPic.
 */
package com.lorrenia.quasato.message.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.bean.MessageObjectBean

/**
 * A row of the gifts of a message: one icon a gift (its objectPic).
 */
class MessageGiftGridLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var giftInfoModels: List<MessageObjectBean>? = null
        set(value) {
            field = value
            // The old icons are dropped first, so rebinding never stacks them on an earlier list.
            // A null or empty list leaves the row empty.
            removeAllViews()
            val size = resources.getDimensionPixelSize(R.dimen.message_gift_size)
            value?.forEach { gift ->
                val icon = ImageView(context)
                addView(icon, LayoutParams(size, size))
                ImageLoader2.with(icon).load(gift.objectPic).into(icon)
            }
        }

    fun bindGifts(gifts: List<MessageObjectBean>?) {
        giftInfoModels = gifts
    }

    fun bindGiftInfos(gifts: List<MessageObjectBean>?) {
        giftInfoModels = gifts
    }
}
