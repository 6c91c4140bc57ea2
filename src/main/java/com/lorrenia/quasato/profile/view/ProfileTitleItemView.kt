/*
 * A profile entry tile that shows a count, a title and either a red dot or a badge with a count of
 * new items. bind fills it from a ProfileTitleItemBean, and bindByType fills it from a UserModel
 * plus counts kept in UserPreferences. For the "rank" and "gift" keys the badge is picked from
 * preference flags, and it only appears on the signed-in user's own profile. The public setters
 * let callers override the count, badge, dot and background directly.
 */
package com.lorrenia.quasato.profile.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.common.view.UnReadCountView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.ProfileTitleItemBean
import com.lorrenia.quasato.profile.logGiftClick
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.UserModel

/**
 * 个人主页 进入按钮样式
 */

class ProfileTitleItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Lazy, so each lookup runs on first use, after init has attached the inflated children.
     */
    private val mTvAllNum: TextView by lazy { findViewById<TextView>(R.id.item_num) }
    private val mTvTitle: TextView by lazy { findViewById<TextView>(R.id.item_title) }
    private val mIvDot: ImageView by lazy { findViewById<ImageView>(R.id.item_dot) }
    private val mTvRanksNewAddon: UnReadCountView by lazy { findViewById<UnReadCountView>(R.id.item_new_addon) }
    private val mRightLine: View by lazy { findViewById<View>(R.id.right_divider) }
    private val mItemLayout: FrameLayout by lazy { findViewById<FrameLayout>(R.id.item_layout) }

    init {
        inflate()
    }

    private fun inflate() {
        // attachToRoot true makes this LinearLayout the parent of the inflated views, so
        // findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.item_profile_gifts_enter_layout, this, true)
    }

    fun bind(itemBean: ProfileTitleItemBean, userModel: UserModel) {
        mTvAllNum.text = StringUtils.formatCount(itemBean.allNum)
        itemBean.name?.also {
            mTvTitle.text = it
        }
        // Other keys only set the count and title and leave the dot and badge as they were.
        when (itemBean.key) {
            "rank" -> {
                updateRankBadge(userModel)
            }
            "gift" -> {
                // Called on every bind of a "gift" item, not on a tap; the argument says whether
                // the profile is the signed-in user's own.
                logGiftClick(UserManager.getCurrentUserId() == userModel.userID)
                updateBadges(itemBean.allNum, itemBean.newNum, UserManager.getCurrentUserId() == userModel.userID)
            }
        }
    }

    /**
     * On someone else's profile both indicators are hidden. Until hasClickGiftsItem is set, a dot
     * shows if any gifts exist. After that, the badge shows when newNum is above zero, and at most
     * 99 is shown: newNum 150 is shown as 99 through the gifts template, while newNum 5 goes
     * through the ranks template as 5.
     */
    private fun updateBadges(allNum: Long, newNum: Long, isCurrentProfile: Boolean) {
        if (!isCurrentProfile) {
            mIvDot.visibility = View.GONE
            mTvRanksNewAddon.visibility = View.GONE
            return
        }
        if (!UserPreferences.hasClickGiftsItem) {
            if (allNum > 0) {
                mIvDot.visibility = View.VISIBLE
                mTvRanksNewAddon.visibility = View.GONE
            } else {
                mIvDot.visibility = View.GONE
                mTvRanksNewAddon.visibility = View.GONE
            }
        } else if (newNum > 0) { // addon
            mIvDot.visibility = View.GONE
            mTvRanksNewAddon.visibility = View.VISIBLE
            if (newNum > 99) {
                mTvRanksNewAddon.text = ResourceUtils.getString(R.string.profile_gifts_addon_template, 99)
            } else {
                mTvRanksNewAddon.text = ResourceUtils.getString(R.string.profile_ranks_addon_template, newNum)
            }
        } else { //hide
            mIvDot.visibility = View.GONE
            mTvRanksNewAddon.visibility = View.GONE
        }
    }


    /**
     * The badge shows only for the current user with a nonzero rankNum. The showProfileRankRedDot
     * flag wins and shows the dot. Otherwise the badge shows the ranks gained since
     * profileRankLastNum was saved: rankNum 12 with a last value of 9 shows 3, and zero or less
     * hides both. A null profile changes nothing.
     */
    fun updateRankBadge(profile: UserModel?) {
        profile?.let {
            if (UserManager.isCurrentUser(it.userID) && it.rankNum != 0) {
                if (UserPreferences.showProfileRankRedDot) {
                    // show dot
                    mIvDot.visibility = View.VISIBLE
                    mTvRanksNewAddon.visibility = View.GONE
                } else {
                    // show addon
                    val addon = it.rankNum - UserPreferences.profileRankLastNum
                    if (addon > 0) {

                        mIvDot.visibility = View.GONE
                        mTvRanksNewAddon.visibility = View.VISIBLE
                        mTvRanksNewAddon.text = ResourceUtils.getString(R.string.profile_ranks_addon_template, addon)
                    } else {
                        mIvDot.visibility = View.GONE
                        mTvRanksNewAddon.visibility = View.GONE
                    }
                }
            } else {
                mIvDot.visibility = View.GONE
                mTvRanksNewAddon.visibility = View.GONE
            }
        }
    }



    /**
     * Sets the text as given, without the formatCount formatting used by the bind paths.
     */
    fun setNum(text: String){
        mTvAllNum.text = text
    }

    /**
     * Sets the badge through unReadNum rather than the template strings used by bind; when unread
     * is false, number is ignored and the badge is hidden.
     */
    fun setUnreadCount(unread: Boolean, number: Int){
        if(unread){
            mTvRanksNewAddon.visibility = View.VISIBLE
            mTvRanksNewAddon.unReadNum = number
        } else {
            mTvRanksNewAddon.visibility = View.GONE
        }
    }

    fun setDotVisible(show: Boolean){
        if(show){
            mIvDot.visibility = View.VISIBLE
        } else {
            mIvDot.visibility = View.GONE
        }
    }

    /**
     * The background goes on the inner item_layout, not on this view itself.
     */
    fun setItemStyle(drawableRes: Int, isShowRightDivider: Boolean) {
        mItemLayout.setBackgroundResource(drawableRes)
        if (isShowRightDivider) {
            mRightLine.visibility = View.VISIBLE
        } else {
            mRightLine.visibility = View.GONE
        }
    }

    /**
     * Unlike bind, the title comes from string resources. The friend, followee and follower counts
     * come from the last values saved in UserPreferences, not from userModel. Only "rank" touches
     * the badge, and an unknown type changes nothing.
     */
    fun bindByType(userModel: UserModel, strType: String) {
        when (strType) {
            "rank" -> {
                mTvAllNum.text = StringUtils.formatCount(userModel.rankNum)
                mTvTitle.text = ResourceUtils.getString(R.string.ranks)
                updateRankBadge(userModel)
            }
            "friend" -> {
                mTvAllNum.text = StringUtils.formatCount(UserPreferences.lastFriendsCount)
                mTvTitle.text = ResourceUtils.getString(R.string.share_to_friend_title_friends)
            }
            "followee" -> {
                mTvAllNum.text = StringUtils.formatCount(UserPreferences.lastFolloweeCount)
                mTvTitle.text = ResourceUtils.getString(R.string.following)
            }
            "follower" -> {
                mTvAllNum.text = StringUtils.formatCount(UserPreferences.lastFansCount)
                mTvTitle.text = ResourceUtils.getString(R.string.me_fans_title)
            }
        }
    }
}
