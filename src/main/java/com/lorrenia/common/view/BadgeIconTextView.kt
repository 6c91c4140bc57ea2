/*
 * A LinearLayout that inflates item_badge_icon_text into itself and shows an icon, a title and an
 * unread count. The badge_title and badge_icon attributes are read once at construction and
 * applied to the child views. Afterwards, setNum and setBadgeIcon update those children directly.
 */
package com.lorrenia.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.common.R
import com.lorrenia.framework.utils.ext.bindView

class BadgeIconTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    val mBadgeIcon by bindView<ImageView>(R.id.badge_icon)
    val mBadgeText by bindView<TextView>(R.id.badge_text)
    val mBadgeNum by bindView<UnReadCountView>(R.id.badge_num)
    val mBadgeDot by bindView<View>(R.id.badge_dot)

    var mTitle: String = ""
    var mIcon: Drawable? = null

    var mNum: Int = 0

    init {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.item_badge_icon_text, this, true)
        attrs?.let {
            val array = context.obtainStyledAttributes(attrs, R.styleable.BadgeIconTextView)
            mTitle = array.getString(R.styleable.BadgeIconTextView_badge_title)
            mIcon = array.getDrawable(R.styleable.BadgeIconTextView_badge_icon)
            array.recycle()
        }
        mIcon?.let {
            mBadgeIcon.setImageDrawable(it)
        }
        // An empty or absent title leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(mTitle)) {
            mBadgeText.text = mTitle
        }
        // Sets the count view's cap once, before any setNum call.
        mBadgeNum.maxNum = 99
    }

    fun setNum(num: Int) {
        this.mNum = num
        // A non-zero count hides the dot, but a zero count leaves the dot's visibility as it was,
        // so nothing here shows the dot again.
        if (this.mNum != 0) {
            mBadgeDot.visibility = View.GONE
        }
        mBadgeNum.unReadNum = this.mNum
    }

    fun setBadgeIcon(resId: Int) {
        mBadgeIcon.setImageResource(resId)
    }
}
