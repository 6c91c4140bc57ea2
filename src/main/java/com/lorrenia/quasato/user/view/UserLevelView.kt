/*
 * Shows a user's level as a tag: setting userLevel picks a background, icon and text color for the
 * level's band of ten and redraws the view. The three resource fields are shared state, written by
 * applyLevel and then read by updateDisplay, so they must be set before a redraw. A click checks
 * the login state and then opens a deep link.
 */
package com.lorrenia.quasato.user.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.tourist.LoginStatusHelper

class UserLevelView : AppCompatTextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The other two constructors delegate here, so initAppearance runs whichever constructor
     * inflates the view.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAppearance()
    }

    /**
     * The same white value is used for every level band, so only the background and icon tell the
     * bands apart.
     */
    private val colorHex = "#FFFFFFFF"
    /**
     * These defaults match the 1..10 band, but they are only drawn once a positive level is set.
     */
    private var backgroundRes: Int = R.drawable.user_background_level_tag_one
    private var iconRes: Int = R.drawable.icon_level_tag_one
    private var textColor: Int = Color.parseColor(colorHex)

    /**
     * The field is stored before applyLevel runs, because updateDisplay reads userLevel to build
     * the text; levels of zero or below are still stored but leave the display as it was.
     */
    var userLevel: Int = 0
        set(value) {
            field = value
            applyLevel(value)
        }

    // 初始化外观
    private fun initAppearance() {
        typeface = Typeface.DEFAULT
        // 文字居中
        gravity = Gravity.CENTER
        setPaddingRelative(0,0, ResourceUtils.dpToPx(3.0f),0)
        // One shared listener serves every instance; it needs nothing from the clicked view.
        setOnClickListener(UserLevelClickListener.INSTANCE)
    }

    // 更新显示内容
    private fun updateDisplay() {
        setTextColor(textColor)
        val drawableLeft: Drawable = ResourceUtils.getDrawable(iconRes)
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawableLeft, null, null, null)
        // The bounds are set after the intrinsic-bounds call, replacing them with a 14dp by 14dp
        // box moved down by 1dp.
        drawableLeft.setBounds(0, ResourceUtils.dpToPx(1.0f), ResourceUtils.dpToPx(14.0f), ResourceUtils.dpToPx(15.0f))
        // The level is formatted into the string resource, so that resource must accept an integer
        // argument.
        text = ResourceUtils.getString(R.string.voicex_user_level, userLevel)
        background = ResourceUtils.getDrawable(backgroundRes)
    }

    // 按等级区间选择背景、图标和文字颜色，等级不大于 0 时不更新
    private fun applyLevel(level: Int) {
        // Returning here skips updateDisplay, so a fresh view whose level never goes above zero
        // shows no text, icon or background from this class.
        if (level <= 0) {
            return
        }
        // For example, level 25 falls in 21..30 and gets the third tag; every level from 81 up to
        // Int.MAX_VALUE shares the ninth tag.
        when (level) {
            in 1..10 -> {
                backgroundRes = R.drawable.user_background_level_tag_one
                iconRes = R.drawable.icon_level_tag_one
                textColor = Color.parseColor(colorHex)
            }
            in 11..20 -> {
                backgroundRes = R.drawable.user_background_level_tag_two
                iconRes = R.drawable.icon_level_tag_two
                textColor = Color.parseColor(colorHex)
            }
            in 21..30 -> {
                backgroundRes = R.drawable.user_background_level_tag_three
                iconRes = R.drawable.icon_level_tag_three
                textColor = Color.parseColor(colorHex)
            }
            in 31..40 -> {
                backgroundRes = R.drawable.user_background_level_tag_four
                iconRes = R.drawable.icon_level_tag_four
                textColor = Color.parseColor(colorHex)
            }
            in 41..50 -> {
                backgroundRes = R.drawable.user_background_level_tag_five
                iconRes = R.drawable.icon_level_tag_five
                textColor = Color.parseColor(colorHex)
            }
            in 51..60 -> {
                backgroundRes = R.drawable.user_background_level_tag_six
                iconRes = R.drawable.icon_level_tag_six
                textColor = Color.parseColor(colorHex)
            }
            in 61..70 -> {
                backgroundRes = R.drawable.user_background_level_tag_seven
                iconRes = R.drawable.icon_level_tag_seven
                textColor = Color.parseColor(colorHex)
            }
            in 71..80 -> {
                backgroundRes = R.drawable.user_background_level_tag_eight
                iconRes = R.drawable.icon_level_tag_eight
                textColor = Color.parseColor(colorHex)
            }
            in 81..Int.MAX_VALUE -> {
                backgroundRes = R.drawable.user_background_level_tag_nine
                iconRes = R.drawable.icon_level_tag_nine
                textColor = Color.parseColor(colorHex)
            }
        }
        // This redraws only after one of the bands above has updated the fields.
        updateDisplay()
    }

    private class UserLevelClickListener : View.OnClickListener {
        companion object {
            val INSTANCE = UserLevelClickListener()
        }

        override fun onClick(v: View?) {
            // With no current activity, the click does nothing.
            val activity = StateManager.getInstance().currentActivity ?: return
            // The route opens only when the login check emits true; false leaves the screen
            // unchanged.
            LoginStatusHelper(activity).requireLogin()
                    .subscribe {
                        if (it) {
                            UrlRouter.openUrl(activity, DeepLinks.singMySongUrl)
                        }
                    }

        }
    }

}
