/*
 * Card that shows a user's rank summary: an avatar, a scrolling total count, and top-one, top-five
 * and top-ten count lines. The shorter constructors chain to the three-argument one, which
 * inflates the layout into the card and styles the scrolling number. bindRecord then fills every
 * view from a UserRankRecordsBean.
 */
package com.lorrenia.quasato.profile.rank

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lorrenia.common.view.MultiScrollNumView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.profile.bean.UserRankRecordsBean

class UserRankHeaderView : CardView {

    private var rankRecord: UserRankRecordsBean? = null

    /**
     * Both shorter constructors delegate here, so initView runs once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * These ids come from layout_user_rank_header, which initView inflates into this card.
     */
    private val mAvatarView: AvatarView by bindView(R.id.view_avatar)
    private val mTvRanksNum: MultiScrollNumView by bindView(R.id.tv_ranks_num)
    private val mTvTopOneNum: TextView by bindView(R.id.tv_top_one)
    private val mTvTopFiveNum: TextView by bindView(R.id.tv_top_five)
    private val mTvTopTenNum: TextView by bindView(R.id.tv_top_ten)

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_user_rank_header, this, true)
        // Radius and elevation are given in dp and converted to pixels so they scale with screen
        // density.
        radius = ResourceUtils.dpToPx(4f).toFloat()
        cardElevation = ResourceUtils.dpToPx(5f).toFloat()
        mTvRanksNum.run {
            setTextColors(intArrayOf(R.color.st_light_white))
            setTextFont(Typeface.DEFAULT_BOLD)
            setTextSize(32)
            setScrollVelocity(20)
            setInterpolator(DecelerateInterpolator())
        }
    }

    fun bindRecord(rankRecord: UserRankRecordsBean?, animated: Boolean) {
        // A null record is ignored, and the previously bound values stay on screen.
        rankRecord?.let {
            this.rankRecord = rankRecord
            setAvatarUrl(this.rankRecord?.userModel?.avatar)
            this.rankRecord?.run {
                // animated is forwarded only to the total count; the three top lines are always
                // replaced directly.
                mTvRanksNum.setNumber(rankNumTotal, animated)
                mTvTopOneNum.text = buildTopTimesText(rankNumTopOne)
                mTvTopFiveNum.text = buildTopTimesText(rankNumTopFive)
                mTvTopTenNum.text = buildTopTimesText(rankNumTopTen)
            }
        }
    }

    /**
     * The count is turned into a string once and passed to both span calls as the text to match in
     * the filled template. For example, times 3 matches "3".
     */
    private fun buildTopTimesText(times: Int): SpannableStringBuilder {
        val timesStr = times.toString()
        // highlights the count inside the template text
        return StringUtils.setSizeSpan(
                StringUtils.setStyleSpan(SpannableStringBuilder(ResourceUtils.getString(R.string.user_rank_top_times_template, times)), timesStr, 1),
                timesStr,
                14
        )
    }

    /**
     * bindRecord calls this with the record's userModel avatar, which may be null.
     */
    fun setAvatarUrl(avatarUrl: String?) {
        mAvatarView.setAvatar(avatarUrl)
    }
}
