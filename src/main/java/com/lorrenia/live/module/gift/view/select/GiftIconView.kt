/*
 * Renders a gift picture from a Drawable or a URL and can play a cached selection animation on it.
 * Both setters clear any running animation before optionally starting the select animation. Attach
 * and detach restart or cancel whatever animation the view still holds.
 */
package com.lorrenia.live.module.gift.view.select

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import com.lorrenia.framework.App
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.R

/**
 * 礼物框中的礼物图片
 */
class GiftIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var selectAnim: Animation? = null

    /**
     * Restarts the view's current animation, if any, so an animation set while detached plays once
     * the view is shown again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animation?.start()
    }

    override fun onDetachedFromWindow() {
        cancelAnimation()
        super.onDetachedFromWindow()
    }

    fun setIconDrawable(drawable: Drawable?, hasAnim: Boolean) {
        setImageDrawable(drawable)
        clearAnimation()
        if (hasAnim) {
            startSelectAnimation(this)
        }
    }

    /**
     * The image load may finish later than this call, so the selection animation can begin before
     * the new picture appears; transparent placeholder and error keep the slot blank meanwhile.
     */
    fun setIconUrl(url: String?, hasAnim: Boolean) {
        ImageLoader2.with(App.INSTANCE)
            .load(url)
            .placeholder(android.R.color.transparent)
            .error(android.R.color.transparent)
            .dontAnimate()
            .into(this)
        clearAnimation()
        if (hasAnim) {
            startSelectAnimation(this)
        }
    }

    private fun startSelectAnimation(view: View?) {
        view ?: return
        view.startAnimation(getGiftSelectAnim())
    }

    private fun getGiftSelectAnim(): Animation {
        // Loaded once per view and then reused, so repeated selections run the same Animation
        // instance.
        return selectAnim ?: AnimationUtils.loadAnimation(context, R.anim.anim_gift_select_anim)
            .also { selectAnim = it }
    }

    private fun cancelAnimation() {
        // Cancels only the animation currently attached to the view; the cached selectAnim stays
        // for later reuse.
        animation?.cancel()
    }

}
