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

/**
 * Badge row with an icon, a title, an unread count and a dot, inflated from
 * item_live_badge_icon_text.
 */
class LiveBadgeIconTextView : LinearLayout {

    val mBadgeIcon: ImageView by bindView(R.id.badge_icon)
    val mBadgeText: TextView by bindView(R.id.badge_text)
    val mBadgeNum: UnReadCountView by bindView(R.id.badge_num)
    val mBadgeDot: View by bindView(R.id.badge_dot)
    var mTitle = ""
    var mIcon: Drawable? = null
    var mNum: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.item_live_badge_icon_text, this, true)
        // Title and icon come from the BadgeIconTextView attributes. Without attrs, the layout's
        // own values stay.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.BadgeIconTextView)
            mTitle = typedArray.getString(R.styleable.BadgeIconTextView_badge_title) ?: ""
            mIcon = typedArray.getDrawable(R.styleable.BadgeIconTextView_badge_icon)
            typedArray.recycle()
        }
        mIcon?.let{
            mBadgeIcon.setImageDrawable(it)
        }
        // An empty title leaves the layout's text in place.
        if (!TextUtils.isEmpty(mTitle)){
            mBadgeText.text = mTitle
        }
        mBadgeNum.maxNum = 99
    }

    fun setNum(num: Int) {
        mNum = num
        // A non-zero count hides the dot. Zero leaves the dot as it was.
        if (mNum != 0) {
            mBadgeDot.visibility = View.GONE
        }
        mBadgeNum.unReadNum = mNum
    }

    fun showDot() {
        mBadgeDot.visibility = View.VISIBLE
    }

    fun hideDot() {
        mBadgeDot.visibility = View.GONE
    }


    fun setBadgeIcon(resID: Int){
        mBadgeIcon.setImageResource(resID)
    }
}
