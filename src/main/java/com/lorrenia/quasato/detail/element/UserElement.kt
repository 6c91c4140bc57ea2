package com.lorrenia.quasato.detail.element

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel

/**
 * The author row of an item: avatar, stage name, time and a follow button that follows or
 * unfollows the author (the follow event then reaches every page). The own user gets no button.
 */
class UserElement @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val imgAvatar: AvatarView
    private val txtName: TextView
    private val txtTime: TextView
    private val tglFollow: ToggleButton
    private var followClickListener: FollowClickListener<ToggleButton>? = null
    private var user: UserModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.detail_element_user, this, true)
        imgAvatar = findViewById(R.id.img_user_avatar)
        txtName = findViewById(R.id.txt_user_name)
        txtTime = findViewById(R.id.txt_user_time)
        tglFollow = findViewById(R.id.tgl_user_follow)
        tglFollow.setOnClickListener { onFollowClick() }
    }

    fun setOnFollowClickListener(listener: FollowClickListener<ToggleButton>?) {
        followClickListener = listener
    }

    /**
     * @param createTime the item's time in milliseconds; null hides the time
     * @param extra      shown after the time
     */
    fun setUserInfo(user: UserModel, createTime: Long?, extra: CharSequence?) {
        this.user = user
        imgAvatar.loadAvatar(user.avatar)
        txtName.text = user.stageName
        val time = createTime?.let { DateUtils.getRelativeTimeSpanString(it) }
        txtTime.text = listOfNotNull(time, extra).joinToString(" · ")
        txtTime.visibility = if (time == null && extra == null) View.GONE else View.VISIBLE
        tglFollow.visibility = if (UserManager.isCurrentUser(user.userID)) View.GONE else View.VISIBLE
        tglFollow.isChecked = user.isFollowed
    }

    private fun onFollowClick() {
        val target = user ?: return
        val userId = target.userID ?: return
        val wasFollowed = target.isFollowed
        // The toggle has already flipped; it shows the state until the server answers.
        tglFollow.isChecked = wasFollowed
        if (followClickListener?.onFollowClick(tglFollow) == true) return
        tglFollow.isEnabled = false
        val request = if (wasFollowed) UserManager.unfollow(TAG, userId) else UserManager.follow(TAG, userId)
        request.subscribe(object : ApiSubscriber<Any>() {
            override fun onData(t: Any?) {
                target.isFollowed = !wasFollowed
                tglFollow.isChecked = target.isFollowed
            }

            override fun showError(errorCode: Int, error: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
                tglFollow.isEnabled = true
            }
        })
    }

    companion object {
        private const val TAG = "detail_user_element"
    }
}
