package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AlphaAnimation
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.lorrenia.common.R

/**
 * The label beside a user who is in a room now: it names the kind of room (live, KTV, party).
 */
class RoomStateLabelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, android.R.color.white))
        setBackgroundResource(R.drawable.common_room_state_label_bg)
        val pad = (resources.displayMetrics.density * 6).toInt()
        setPadding(pad, pad / 3, pad, pad / 3)
        textSize = 10f
    }

    /** Shows the label of [roomType]; [animate] fades it in, as on the first time the user sees it. */
    fun bindRoomState(roomType: String?, animate: Boolean) {
        setText(
            when (roomType?.lowercase()) {
                "live" -> R.string.common_room_live
                "ktv" -> R.string.common_room_ktv
                "party" -> R.string.common_room_party
                else -> R.string.common_room_in_room
            }
        )
        visibility = VISIBLE
        if (animate) startAnimation(AlphaAnimation(0f, 1f).apply { duration = 300L })
    }

    fun updateState(roomType: String?, animate: Boolean) = bindRoomState(roomType, animate)

    fun hide() {
        clearAnimation()
        visibility = GONE
    }
}
