/*
 * Shows one ranked fan entry: an avatar, a name and an optional top-three badge, inflated from
 * item_live_finish_cur_rank_item. The constructor inflates the layout and caches the child views,
 * and bind fills them and returns the view for chaining.
 */
package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.framework.view.CircleImageView

class RankItemView : LinearLayout {
    private var rootView: View? = null
    private var avatarView: CircleImageView? = null
    private var nameView: TextView? = null
    private var rankView: TextView? = null

    /**
     * Delegates with null attributes and a default style of 0.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_live_finish_cur_rank_item, this, true)
        gravity = Gravity.CENTER_HORIZONTAL
        avatarView = rootView?.findViewById(R.id.live_user_top_fan_avatar)
        nameView = rootView?.findViewById(R.id.live_user_top_fan_name)
        rankView = rootView?.findViewById(R.id.rank_index_tv)
    }

    /**
     * The rank is zero-based, and only 0 to 2 get a badge, with a one-based label. For example,
     * rank 1 uses the second drawable and the text "2". Any other rank hides the badge.
     */
    private fun applyRankBadge(rankTV: TextView?, rank: Int) {
        rankTV ?: return
        if (rank < 0 || rank > 2) {
            rankTV.visibility = View.GONE
            return
        }
        val resId = intArrayOf(R.drawable.live_icon_rank_frist, R.drawable.live_icon_rank_second, R.drawable.live_icon_rank_third) [rank]
        rankTV.visibility = View.VISIBLE
        rankTV.background = ResourceUtils.getDrawable(resId)
        rankTV.text = (rank + 1).toString()
    }

    fun bind(name: String?, profileUrl: String?, rankIndex: Int): RankItemView {
        nameView?.text = name
        applyRankBadge(rankView, rankIndex)
        avatarView?.let {
            // default_head is shown both while the image loads and when loading fails.
            ImageLoader2.with(context).load(profileUrl).placeholder(R.drawable.default_head).error(R.drawable.default_head).dontAnimate().into(it)
        }
        return this
    }
}
