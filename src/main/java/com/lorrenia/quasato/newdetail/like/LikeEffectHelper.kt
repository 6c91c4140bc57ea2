/*
 * Plays a one-shot Lottie "like" burst where the user touched, with a random size and tilt. Each
 * call creates a fresh LottieAnimationView, places it over the touch point inside the given parent
 * and records it in the caller's list. When its animation ends or is cancelled, the view takes
 * itself out of both the parent and that list. The caller's list therefore only holds bursts that
 * are still playing.
 */
package com.lorrenia.quasato.newdetail.like

import android.animation.Animator
import android.view.MotionEvent
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.lorrenia.framework.utils.DensityUtils

object LikeEffectHelper {

    private val SCALES = floatArrayOf(0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f)
    private val ROTATIONS = floatArrayOf(5f, 8f, 10f, -5f, -8f, -10f)

    @JvmStatic
    fun playLikeAnimation(parentView: ViewGroup, animationViewList: ArrayList<LottieAnimationView>, event: MotionEvent): Boolean {
        val animationView = LottieAnimationView(parentView.context)
        // Math.random() is in [0, 1), so position is 0 to 5. The same index picks both scale and
        // rotation, so the pairs are fixed: 0.5 scale always tilts 5°, and 1.0 scale always tilts
        // -10°.
        val position = (Math.random() * ROTATIONS.size).toInt()

        animationView.pivotX = event.x
        // 坐标偏移了一些
        animationView.pivotY = event.y - DensityUtils.dp2px(10f)

        animationView.rotation = ROTATIONS[position]
        animationView.scale = SCALES[position]
        // Centres the scaled 345dp square on the touch, e.g. scale 0.5 gives a 172.5dp view
        // shifted left by 86.25dp.
        animationView.x = event.x - DensityUtils.dp2px(345F) / 2 * SCALES[position]
        animationView.y = event.y - DensityUtils.dp2px(10f) - DensityUtils.dp2px(345F) / 2 * SCALES[position]
        animationView.setAnimation("lottie/like/anim.json")
        animationView.imageAssetsFolder = "lottie/like/images"

        // The view is added to the list and the parent together so the two stay in step until the
        // listener below removes it from both.
        animationViewList.add(animationView)
        parentView.addView(animationView, DensityUtils.dp2px(345F * SCALES[position]), DensityUtils.dp2px(345F * SCALES[position]))

        animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The indexOfChild check makes removal happen once, even if both end and cancel
                // fire for the same view.
                if (!animationView.isAnimating && parentView.indexOfChild(animationView) != -1) {
                    parentView.removeView(animationView)
                    animationViewList.remove(animationView)
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                if (!animationView.isAnimating && parentView.indexOfChild(animationView) != -1) {
                    parentView.removeView(animationView)
                    animationViewList.remove(animationView)
                }
            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
        animationView.playAnimation()
        // Always returns false, whatever happened above.
        return false
    }

}
