/*
 * Seat cell for a PK ranking that shows a team-colored avatar, a rank number and a rank flag.
 * bindSeat styles the avatar by team, with 1 as red and 2 as blue, and styles the number by rank.
 * Ranks 1 and 2 get a flag in the team's color and rank 3 hides the flag. setAvatarUrl only loads
 * the image, so it can be called separately from bindSeat.
 */
package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.livelib.R
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor

class PkSeatView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val mSeatFlag by bindView<ImageView>(R.id.gift_seat_flag)
    private val mAvatar by bindView<AvatarView>(R.id.gift_seat_avatar)
    private val mSeatNum by bindView<TextView>(R.id.gift_seat_num)
    private var team: Int = -1

    init {
        // Passing true attaches the inflated layout directly as children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.live_room_pk_seat_user, this, true)
    }

    fun bindSeat(seatNum: Int, team: Int) {
        this.team = team
        // Teams other than 1 and 2 leave the avatar border and placeholder as they were before.
        if (team == 1) {
            mAvatar.setBorder(R.color.live_pk_seat_border_red, 1.0f)
            mAvatar.setPlaceholder(R.drawable.live_pk_seat_place_holder_red)
        } else if (team == 2) {
            mAvatar.setBorder(R.color.live_pk_seat_border_blue, 1.0f)
            mAvatar.setPlaceholder(R.drawable.live_pk_seat_place_holder_blue)
        }
        mSeatNum.text = seatNum.toString()
        // Seat numbers outside 1 to 3 still set the text but keep the previous color, background
        // and flag visibility.
        when (seatNum) {
            1 -> {
                mSeatNum.textColor = ResourceUtils.getColor(R.color.live_pk_seat_num_first)
                mSeatNum.backgroundResource = R.drawable.live_pk_seat_num_first_bg
                mSeatFlag.visibility = View.VISIBLE
                // Only team 2 gets the blue flag, and any other team value, including the default
                // -1, gets the red one.
                if (team == 2) {
                    mSeatFlag.imageResource = R.drawable.live_pk_seat_first_flag_blue
                } else {
                    mSeatFlag.imageResource = R.drawable.live_pk_seat_first_flag_red
                }
            }
            2 -> {
                mSeatNum.textColor = ResourceUtils.getColor(R.color.live_pk_seat_num_second)
                mSeatNum.backgroundResource = R.drawable.live_pk_seat_num_second_bg
                mSeatFlag.visibility = View.VISIBLE
                if (team == 2) {
                    mSeatFlag.imageResource = R.drawable.live_pk_seat_second_flag_blue
                } else {
                    mSeatFlag.imageResource = R.drawable.live_pk_seat_second_flag_red
                }
            }
            3 -> {
                mSeatNum.textColor = ResourceUtils.getColor(R.color.live_pk_seat_num_third)
                mSeatNum.backgroundResource = R.drawable.live_pk_seat_num_third_bg
                // Third place keeps its styled number but has no flag, so GONE frees the flag's
                // space.
                mSeatFlag.visibility = View.GONE
            }
        }
    }

    fun setAvatarUrl(url: String?) {
        mAvatar.loadAvatar(url)
    }

}
