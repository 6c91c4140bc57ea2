package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.quasato.live.model.LiveUserModel

/**
 * A PK side's top givers: three seats with their avatars, the best nearest the middle of the PK
 * screen (style 1, the left side, puts it last; style 2, the right side, first); an empty seat
 * shows the default head.
 */
class LivePkGiftTopSeatLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val seats = ArrayList<ImageView>()
    private var style = 1

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = DensityUtils.dp2px(22f)
        repeat(SEAT_COUNT) {
            val seat = CircleImageView(context)
            seat.setImageResource(R.drawable.default_head)
            addView(seat, LayoutParams(size, size).apply { marginStart = DensityUtils.dp2px(2f) })
            seats.add(seat)
        }
    }

    fun setSeatStyle(style: Int) {
        this.style = style
    }

    fun bindData(data: List<LiveUserModel>?) {
        for (rank in 0 until SEAT_COUNT) {
            val seat = seats[if (style == 1) SEAT_COUNT - 1 - rank else rank]
            val user = data?.getOrNull(rank)
            if (user == null) {
                seat.setImageResource(R.drawable.default_head)
            } else {
                ImageLoader2.with(seat).load(user.getProfileImage()).placeholder(R.drawable.default_head).into(seat)
            }
        }
    }

    private companion object {
        const val SEAT_COUNT = 3
    }
}
