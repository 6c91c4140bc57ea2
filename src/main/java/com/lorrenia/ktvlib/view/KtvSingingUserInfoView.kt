package com.lorrenia.ktvlib.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/**
 * Who sings now in a room (a solo): the singer's avatar and name, and a follow button for a
 * singer the user doesn't follow yet.
 */
class KtvSingingUserInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val avatarView = ImageView(context)
    private val nameView = TextView(context)
    private val followButton = KtvSingingUserInfoFollowButton(context)
    private var user: UserInfo? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = DensityUtils.dp2px(32f)
        addView(avatarView, LayoutParams(size, size))
        nameView.setTextColor(Color.WHITE)
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(followButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        followButton.setOnClickListener { user?.let { followButton.follow(it.uid.toString(), null) } }
    }

    fun setUserInfo(user: UserInfo?) {
        this.user = user
        nameView.text = user?.nickName ?: ""
        ImageLoader2.with(this).load(user?.profile_image).into(avatarView)
        followButton.setFollow(user?.followStatus ?: 0)
    }

    /** Where the user came from to the singer ([from]): the follow button is offered then. */
    fun setFollowTipsContent(from: String?) {
        followButton.setFollow(user?.followStatus ?: 0)
    }
}
