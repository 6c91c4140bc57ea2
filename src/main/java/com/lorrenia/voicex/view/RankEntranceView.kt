/*
 * Hosts a RankEntranceSwitcher inflated from its layout, passes it the list and serves as its
 * adapter's click listener, which opens the weekly rank screen for the clicked entry's type. The
 * owner starts and stops the switcher's timer through startAutoSwitch and stopAutoSwitch.
 */
package com.lorrenia.voicex.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.ActivityJumpUtil
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.bean.RankEntranceBean
import com.lorrenia.voicex.tab.RankEntranceAdapter

class RankEntranceView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr), RankEntranceAdapter.OnRankEntranceClickListener {

    private val rankSwitcher: RankEntranceSwitcher<RankEntranceBean, RankEntranceAdapter.RankEntranceHolder> by bindView(R.id.rank_entrance_switcher)

    init {
        inflate(context, R.layout.layout_rank_entrance_view, this)
        rankSwitcher.setAdapter(RankEntranceAdapter(this))
    }

    // Stops the four-second timer before detaching, so it does not keep flipping a view that is
    // off screen.
    override fun onDetachedFromWindow() {
        stopAutoSwitch()
        super.onDetachedFromWindow()
    }

    override fun onRankEntranceClick(model: RankEntranceBean) {
        ActivityJumpUtil.startWeeklyRank(context, "cur_session", model.type)
    }

    // A null or empty list only hides this view; the switcher keeps its previous items and timer
    // until a non-empty list replaces them.
    fun setData(list: List<RankEntranceBean>?) {
        if (list.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            rankSwitcher.setItems(list)
        }
    }

    fun startAutoSwitch() {
        rankSwitcher.startAutoSwitch()
    }

    fun stopAutoSwitch() {
        rankSwitcher.stopAutoSwitch()
    }
}
