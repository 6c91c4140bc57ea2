package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.bean.LivePkAnchorSticker

/**
 * The punishment sticker that the other host chose: its icon, and for the host who may wear it a
 * pulse that draws the eye to it until the view is released.
 */
class LivePkPropsView : AppCompatImageView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setSticker(sticker: LivePkAnchorSticker, showEffect: Boolean) {
        ImageLoader2.with(context).load(sticker.iconUrl).transform(CircleCrop()).into(this)
        if (showEffect) {
            val pulse = ScaleAnimation(1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            pulse.duration = 600
            pulse.repeatMode = Animation.REVERSE
            pulse.repeatCount = Animation.INFINITE
            startAnimation(pulse)
        } else {
            clearAnimation()
        }
    }

    fun release() {
        clearAnimation()
    }
}
