/*
 * Renders the profile header (avatar, stage name, intro and follow button) and hands loading and
 * following to its own lazily created presenter. bindUserBean stores the user and passes it to the
 * presenter, which calls back into showUser and setFollowing. The view detaches from the presenter
 * when it leaves the window and reattaches when it returns.
 */
package com.lorrenia.chatlib.profile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean

class ChatUserProfileHeaderView: FrameLayout, ChatUserProfileHeaderContract.HeaderView {
    private val mCivAvatar: AvatarView by bindView(R.id.civ_avatar)
    private val mTvStageName: TextView by bindView(R.id.txt_stagename)

    private val mTvIntro: TextView by bindView(R.id.tv_intro)
    private val mTvFollow: TextView by bindView(R.id.tv_follow)

    /**
     * Set only by bindUserBean, so a tap on follow or the avatar before that throws because the
     * property is still uninitialized.
     */
    private lateinit var mUserBean: ChatUserBean

    /**
     * Created on first access, which is the attachView call made during construction.
     */
    private val presenterDelegate: Lazy<ChatUserProfileHeaderContract.Presenter> = lazy {
        ChatUserProfileHeaderPresenter()

    }

    private val mPresenter: ChatUserProfileHeaderContract.Presenter
            get() = presenterDelegate.value

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun initViews() {
        mPresenter.attachView(this)
        // The presenter is attached before the layout is inflated.
        LayoutInflater.from(context).inflate(R.layout.chatlib_layout_chat_profile_header, this, true)
        mTvFollow.setOnClickListener {
            // A null imId is sent as an empty string instead of being skipped.
            val imId = mUserBean.imId.orEmpty()
            mPresenter.followUser(imId)
        }

        mCivAvatar.setBorder(R.color.chatlib_avatar_border_color, 0.5f)
        mCivAvatar.setOnClickListener {
            val imId = mUserBean.imId.orEmpty()
            ChatMessageHelper.openChatWithImId(context, imId)
        }
    }

    override fun setFollowing(following: Boolean) {
        // Following disables the button so it cannot be tapped again, greys its text and switches
        // the label.
        mTvFollow.isEnabled = !following
        mTvFollow.setTextColor(
            if (following) resources.getColor(R.color.chatlib_message_text_disable_color)
            else resources.getColor(R.color.white)
        )
        mTvFollow.setText(if (following) R.string.FOLLOWING else R.string.FOLLOW)
    }

    fun bindUserBean(userBean: ChatUserBean) {
        this.mUserBean = userBean
        mPresenter.bindUser(userBean)
    }

    override fun showUser(userBean: ChatUserBean) {
        mCivAvatar.loadAvatar(userBean.profileImage)
        mCivAvatar.setVerifiedType(userBean.verifiedInfo?.verifiedType)
        mTvStageName.text = userBean.stageName

        // The check reads the stored bean; when its signature is null or empty, a default intro
        // string is shown.
        if (this.mUserBean.signature.isNullOrEmpty()) {
            mTvIntro.text = ResourceUtils.getString(R.string.chatlib_I_am_a_shining_star)
        } else {
            mTvIntro.text = userBean.signature
        }

        setFollowing(userBean.isFollow)
    }

    /**
     * Runs when a child is detached from this layout and also detaches the presenter, without
     * setting the reattach flag.
     */
    override fun detachViewFromParent(child: View?) {
        super.detachViewFromParent(child)
        mPresenter.detachView(false)
    }

    /**
     * Lets onAttachedToWindow reattach the presenter only after a real window detach; the first
     * attach skips it because initViews already attached.
     */
    private var mDetachedFromWindow = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mDetachedFromWindow) {
            mPresenter.attachView(this)
            mDetachedFromWindow = false
        }
    }

    override fun onDetachedFromWindow() {
        // The presenter is detached before the superclass call, and false is passed on each
        // detach.
        mPresenter.detachView(false)
        mDetachedFromWindow = true
        super.onDetachedFromWindow()
    }
}
