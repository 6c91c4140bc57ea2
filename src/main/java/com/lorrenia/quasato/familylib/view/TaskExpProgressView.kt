package com.lorrenia.quasato.familylib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lorrenia.framework.utils.ResourceUtils

/**
 * Today's family experience of a check-in: the experience that the user had (free and paid) against
 * today's limits, and the reward's experience added on top as the bar's second progress. Once the
 * bar is laid out with the added experience, the listener set last is run.
 */
class TaskExpProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {

    val pbProgress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private var addExp = 0
    private var onAddEnd: Runnable? = null

    init {
        addView(pbProgress, LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(8)))
    }

    /** The experience added by the reward, of paid experience when [type] is 1. */
    fun getAddExp(): Int = addExp

    fun setValue(freeExp: Int, costExp: Int, freeExpLimit: Int, costExpLimit: Int, exp: Int, type: Int) {
        addExp = exp
        pbProgress.max = freeExpLimit + costExpLimit
        pbProgress.progress = freeExp + costExp
        pbProgress.secondaryProgress = freeExp + costExp + exp
        post { onAddEnd?.run() }
    }

    fun setOnAddEndListener(listener: Runnable?) {
        onAddEnd = listener
    }
}
