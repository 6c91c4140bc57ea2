package com.lorrenia.live.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lorrenia.live.model.GiftPlayModel

/**
 * The gift pictures of a path gift and their moves: one appears at the sender's seat, pulses there,
 * flies to each receiver's seat and fades out.
 */
object GiftViewFactory {

    private const val SIZE_DP = 48
    private const val MOVE_MILLIS = 600L
    private const val PULSE_MILLIS = 370L
    private const val FADE_MILLIS = 400L

    /** A hidden gift picture added to parent. */
    @JvmStatic
    fun createGiftView(context: Context, parent: ViewGroup): ImageView {
        val size = (SIZE_DP * context.resources.displayMetrics.density).toInt()
        val view = ImageView(context)
        view.visibility = View.INVISIBLE
        parent.addView(view, RelativeLayout.LayoutParams(size, size))
        return view
    }

    /** The pulse at the sender's seat: grows and shrinks back four times. */
    @JvmStatic
    fun createAnimatorSet(view: View): AnimatorSet {
        val pulse = ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f, 1f))
        pulse.duration = PULSE_MILLIS
        pulse.repeatCount = 3
        return AnimatorSet().apply { play(pulse) }
    }

    /** Puts the picture on point at once. */
    @JvmStatic
    fun createPathAnimator(view: View, point: Point?): Animator = moveTo(view, point, 0L)

    /** Flies the picture to point. */
    @JvmStatic
    fun createMoveAnimator(view: View?, point: Point?): Animator = moveTo(view, point, MOVE_MILLIS)

    private fun moveTo(view: View?, point: Point?, millis: Long): Animator {
        val half = (view?.layoutParams?.width ?: 0) / 2f
        val x = (point?.x ?: 0) - half
        val y = (point?.y ?: 0) - half
        return ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, x),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y)).apply { duration = millis }
    }

    /** The picture fades out at its receiver. */
    @JvmStatic
    fun finishGiftView(context: Context, parent: ViewGroup, model: GiftPlayModel?, view: View?) {
        view ?: return
        view.animate().alpha(0f).scaleX(1.5f).scaleY(1.5f).setDuration(FADE_MILLIS).start()
    }

    /** A lucky box's picture fades out where it is. */
    @JvmStatic
    fun finishLuckyBoxView(context: Context, parent: ViewGroup, model: GiftPlayModel?, view: View?) {
        view ?: return
        view.animate().alpha(0f).setDuration(FADE_MILLIS).start()
    }
}
