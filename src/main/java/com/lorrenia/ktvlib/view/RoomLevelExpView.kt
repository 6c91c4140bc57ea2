package com.lorrenia.ktvlib.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RoomBean

/**
 * A room's level and the experience it has gathered: "Lv.3  120 exp".
 */
class RoomLevelExpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var level = 0
    private var exp = 0

    init {
        setTextColor(Color.WHITE)
    }

    /** The level's badge: the level shown for the room. */
    fun setLevelImageDrawable(room: RoomBean?) {
        level = room?.level ?: 0
        show()
    }

    /** The room's level and experience. */
    fun bindRoom(room: RoomBean?) {
        level = room?.level ?: 0
        exp = room?.exp?.total ?: 0
        show()
    }

    /** The experience the room has now. */
    fun setExp(exp: Int) {
        this.exp = exp
        show()
    }

    private fun show() {
        text = context.getString(R.string.party_room_level_exp, level, exp)
    }
}
