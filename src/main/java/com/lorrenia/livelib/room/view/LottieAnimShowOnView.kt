package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

class LottieAnimShowOnView : LottieAnimationView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Defaults to false, which leaves isShown to the normal check of parent visibility.
     */
    var show = false

    // While show is set the view reports itself as shown regardless of its parents
    override fun isShown(): Boolean {
        if (show) return show
        return super.isShown()
    }
}
