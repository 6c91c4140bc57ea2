package com.lorrenia.ktvlib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/**
 * Who sings now in a room's duet: the two singers side by side, each with a follow button.
 */
class KtvSingingChorusUserInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val left = KtvSingingUserInfoView(context)
    private val right = KtvSingingUserInfoView(context)

    init {
        orientation = HORIZONTAL
        addView(left, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(right, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setUsers(leftUser: UserInfo?, rightUser: UserInfo?) {
        left.setUserInfo(leftUser)
        right.setUserInfo(rightUser)
    }

    fun setFollowTips(from: String?) {
        left.setFollowTipsContent(from)
        right.setFollowTipsContent(from)
    }
}
