/*
 * Flips a card between two views by running an exit animation on the visible face and an entry
 * animation on the hidden face at the same time. Both animators are inflated once at construction
 * and retargeted on every flip, while a boolean records which face is showing. The container stops
 * being clickable when the exit animation starts and becomes clickable again when the entry
 * animation ends, so taps are ignored while a flip runs.
 */
package com.lorrenia.quasato.trend.channel

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import com.lorrenia.quasato.R

/**
 * 卡牌翻转动画类
 */
class CardFlipAnimator(private val mFlContainer: View, private val mFlCardFront: View, private val mFlCardBack: View,
                       private val context: Context) {
    /**
     * 卡牌动画相关
     */
    // 退场动画
    private lateinit var mRightOutSet: Animator

    // 入场动画
    private lateinit var mLeftInSet: Animator

    // 卡牌正反面翻转判定
    private var flipped = false

    /**
     * Runs at construction, so both lateinit animators exist before flip can be called.
     */
    init {
        loadAnimators()
        applyCameraDistance()
    }

    /**
     * 加载翻转动画
     */
    private fun loadAnimators() {
        mRightOutSet = AnimatorInflater.loadAnimator(context, R.animator.anim_out) as AnimatorSet
        mLeftInSet = AnimatorInflater.loadAnimator(context, R.animator.anim_in) as AnimatorSet
        // Only the exit set disables clicks and only the entry set re-enables them, so both sets
        // must be started together for the container to become clickable again.
        mRightOutSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                mFlContainer.isClickable = false
            }

        })
        mLeftInSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mFlContainer.isClickable = true
            }
        })
    }

    /**
     * 设置正反面的镜头距离
     */
    private fun applyCameraDistance() {
        // The distance scales with screen density: at density 2.0 both faces get 2.0 * 16000 =
        // 32000.
        val distance = 8000 * 2
        val scale = context.resources.displayMetrics.density * distance
        mFlCardFront.cameraDistance = scale
        mFlCardBack.cameraDistance = scale
    }

    /**
     * 翻转动画
     */
    fun flip() {
        // Each call gives the exit set to the face now showing and the entry set to the other
        // face, then toggles the flag.
        if (!flipped) {//front to back
            mRightOutSet.setTarget(mFlCardFront)
            mLeftInSet.setTarget(mFlCardBack)
            mRightOutSet.start()
            mLeftInSet.start()
            flipped = true
        } else {//back to front
            mRightOutSet.setTarget(mFlCardBack)
            mLeftInSet.setTarget(mFlCardFront)
            mRightOutSet.start()
            mLeftInSet.start()
            flipped = false
        }
    }

    /**
     * 正反面判定Flipped
     */
    fun isFlipped(): Boolean {
        return flipped
    }
}
