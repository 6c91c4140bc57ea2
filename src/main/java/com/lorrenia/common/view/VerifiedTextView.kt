package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorrenia.common.R

/**
 * A user's verification titles, with the verified mark before them for a verified user.
 */
class VerifiedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Shows [text]; [showIcon] puts the verified mark before it when [verifiedType] is above 0.
     * No text hides the view.
     */
    fun setVerified(text: String?, showIcon: Boolean, verifiedType: Int?) {
        this.text = text
        val icon = showIcon && verifiedType != null && verifiedType > 0
        compoundDrawablePadding = (resources.displayMetrics.density * 4).toInt()
        setCompoundDrawablesRelativeWithIntrinsicBounds(if (icon) R.drawable.common_icon_verified else 0, 0, 0, 0)
        visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }
}
