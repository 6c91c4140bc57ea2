package com.lorrenia.quasato.user.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The VIP level badge beside a user name: "VIP n", hidden for level 0. */
class VipLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    fun setVipLevel(level: Int) {
        visibility = if (level > 0) VISIBLE else GONE
        text = "VIP $level"
    }
}
