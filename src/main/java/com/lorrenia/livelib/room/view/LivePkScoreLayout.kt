package com.lorrenia.livelib.room.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LivePkSegmentUserInfo

/**
 * A PK's score bar: each side's coins as a number and as its share of the bar (even while both
 * have none), and each host's segment badge, which opens the segment's page through the callback.
 */
class LivePkScoreLayout : LinearLayout {
    private val firstBar: View
    private val secondBar: View
    private val firstText: TextView
    private val secondText: TextView
    private val firstSegment: ImageView
    private val secondSegment: ImageView
    private var barAnimator: ValueAnimator? = null

    var firstCoin = 0L
        private set
    var secondCoin = 0L
        private set

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.live_pk_score_layout, this, true)
        firstBar = findViewById(R.id.live_pk_score_first_bar)
        secondBar = findViewById(R.id.live_pk_score_second_bar)
        firstText = findViewById(R.id.live_tv_pk_score_first)
        secondText = findViewById(R.id.live_tv_pk_score_second)
        firstSegment = findViewById(R.id.live_iv_pk_segment_first)
        secondSegment = findViewById(R.id.live_iv_pk_segment_second)
        reset()
    }

    fun reset() {
        barAnimator?.cancel()
        firstCoin = 0
        secondCoin = 0
        showCoins(false)
    }

    /**
     * With [animation] the values are the sides' totals (the server's scores) and the bar moves to
     * them; without it they are added to the sides (a gift's coins), a side given 0 staying as it is.
     */
    fun updateCoins(first: Int, second: Int, animation: Boolean, isInviter: Boolean) {
        if (animation) {
            firstCoin = first.toLong()
            secondCoin = second.toLong()
        } else {
            firstCoin += first
            secondCoin += second
        }
        showCoins(animation)
    }

    fun bindSegments(first: LivePkSegmentUserInfo?, second: LivePkSegmentUserInfo?, callback: UserIdCallback?) {
        bindSegment(firstSegment, first, callback)
        bindSegment(secondSegment, second, callback)
    }

    private fun bindSegment(badge: ImageView, info: LivePkSegmentUserInfo?, callback: UserIdCallback?) {
        if (info?.segmentId == null) {
            badge.visibility = View.GONE
            badge.setOnClickListener(null)
        } else {
            badge.visibility = View.VISIBLE
            badge.setOnClickListener { callback?.onSegmentClick(info.jumpUrl) }
        }
    }

    private fun showCoins(animation: Boolean) {
        firstText.text = firstCoin.toString()
        secondText.text = secondCoin.toString()
        val total = firstCoin + secondCoin
        val target = if (total == 0L) 0.5f else firstCoin.toFloat() / total
        barAnimator?.cancel()
        if (animation) {
            barAnimator = ValueAnimator.ofFloat(share(), target).apply {
                duration = 300
                addUpdateListener { setShare(it.animatedValue as Float) }
                start()
            }
        } else {
            setShare(target)
        }
    }

    private fun share(): Float = (firstBar.layoutParams as LayoutParams).weight

    private fun setShare(share: Float) {
        (firstBar.layoutParams as LayoutParams).weight = share
        (secondBar.layoutParams as LayoutParams).weight = 1 - share
        firstBar.requestLayout()
    }

    interface UserIdCallback {
        /** A host's segment badge was tapped: [jumpUrl] is its segment's page. */
        fun onSegmentClick(jumpUrl: String?)
    }
}
