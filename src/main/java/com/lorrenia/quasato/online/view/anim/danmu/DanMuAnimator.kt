/*
 * Plays one animation for a danmu view: play adds the view to the parent and picks its width and Y
 * offset from the type. It then runs a set of property animators together under a linear
 * interpolator. Special types slide in to a centered spot and scroll off after a delay. Other
 * types cross the whole screen. Right-to-left layouts mirror the X paths, and ending or cancelling
 * the set detaches the view and clears its content.
 */
package com.lorrenia.quasato.online.view.anim.danmu

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.online.bean.danmu.DanMuAnimBean
import com.lorrenia.quasato.online.view.anim.danmu.animview.BaseDanMuAnimView

object DanMuAnimator {
    @JvmStatic
    fun play(parentView: ViewGroup, bean: DanMuAnimBean?, view: BaseDanMuAnimView?) {
        // A null bean gives type -1, which matches no check here and takes the full-screen scroll
        // path.
        val danMuType = bean?.danMuType ?: -1
        parentView.addView(view)
        // Type 7 uses the screen width, so its centered position works out to 0. Other types
        // measure the content after it is added, falling back to the screen width for a null view.
        val danmuWidth = if (danMuType == 7) {
            ScreenUtils2.getScreenWidth().toFloat()
        } else {
            view?.measuredW ?: ScreenUtils2.getScreenWidth().toFloat()
        }
        // Special types sit at Y 0, and others are pushed 150dp down.
        val startY = getStartOffset(danMuType, view)
        val animatorSet = AnimatorSet()
        val animList = mutableListOf<Animator>()
        animList.addAll(createEnterAnimators(view, danMuType, startY, danmuWidth))
        if (isSpecialType(danMuType)) {
            animList.addAll(createScrollAnimators(view, startY, danmuWidth))
        }
        animatorSet.interpolator = LinearInterpolator()//设置插值器
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // Removal only happens when the parent is a DanMuAnimPlayView, but clearContent runs
            // either way.
            override fun onAnimationEnd(animation: Animator) {
                (view?.parent as? DanMuAnimPlayView)?.removeView(view)
                view?.clearContent()
            }

            override fun onAnimationCancel(animation: Animator) {
                (view?.parent as? DanMuAnimPlayView)?.removeView(view)
                view?.clearContent()
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        // The set's duration goes to every child, so for special types the enter leg takes one
        // second and the delayed exit leg runs from 5s to 6s. Others cross in 10 seconds when the
        // 14sp text is wider than the screen, else in 7 seconds.
        if (isSpecialType(danMuType)) {
            animatorSet.duration = 1000
        } else {
            //飘屏动画处理
            if (BaseDanMuAnimView.measureTextWidth(bean?.text) > ScreenUtils.getScreenWidth()) {
                animatorSet.duration = 10000
            } else {
                animatorSet.duration = 7000
            }
        }
        animatorSet.playTogether(animList)
        animatorSet.start()
    }

    private fun createScrollAnimators(view: BaseDanMuAnimView?, startY: Float, danmuWidth: Float): ArrayList<Animator> {
        val list = ArrayList<Animator>()
        // For example, a 1080 screen and a 400 width give 540 - 200 = 340 to -400. A danmu at
        // least as wide as the screen starts from 0 instead. RTL moves the other way, from -340 to
        // +1080.
        var scrollAnim: ObjectAnimator = if (ScreenUtils2.getScreenWidth() - danmuWidth > 0) {
            ObjectAnimator.ofFloat(view, View.TRANSLATION_X, ScreenUtils2.getScreenWidth() / 2f - danmuWidth / 2f, -danmuWidth)
        } else {
            ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -danmuWidth)
        }
        if (ResourceUtils.isRtl()) {
            scrollAnim = if (ScreenUtils2.getScreenWidth() - danmuWidth > 0) {
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -ScreenUtils2.getScreenWidth() / 2f + danmuWidth / 2f, ScreenUtils2.getScreenWidth().toFloat())
            } else {
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, ScreenUtils2.getScreenWidth().toFloat())
            }
        }
        val holdAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startY, startY)
        holdAnim.startDelay = 5000
        scrollAnim.startDelay = 5000
        list.add(scrollAnim)
        list.add(holdAnim)
        return list
    }

    private fun createEnterAnimators(view: BaseDanMuAnimView?, type: Int, startY: Float, danmuWidth: Float): ArrayList<Animator> {
        val list = ArrayList<Animator>()
        // Special types stop at the centered X (340 in the 1080/400 example), or at 0 when too
        // wide. Other types go from the right edge to fully past the left edge, 1080 to -400.
        var enterAnim: ObjectAnimator = if (isSpecialType(type)) {
            if (ScreenUtils2.getScreenWidth() - danmuWidth > 0) {
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, ScreenUtils2.getScreenWidth().toFloat(), ScreenUtils2.getScreenWidth() / 2f - danmuWidth / 2f)
            } else {
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, ScreenUtils2.getScreenWidth().toFloat(), 0f)
            }
        } else {
            ObjectAnimator.ofFloat(view, View.TRANSLATION_X, ScreenUtils2.getScreenWidth().toFloat(), -danmuWidth)
        }
        if (ResourceUtils.isRtl()) {
            enterAnim = if (isSpecialType(type)) {
                if (ScreenUtils2.getScreenWidth() - danmuWidth > 0) {
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -ScreenUtils2.getScreenWidth().toFloat(), -ScreenUtils2.getScreenWidth() / 2f + danmuWidth / 2f)
                } else {
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -ScreenUtils2.getScreenWidth().toFloat(), 0f)
                }
            } else {
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -ScreenUtils2.getScreenWidth().toFloat(), danmuWidth)
            }
        }
        list.add(enterAnim)
        // Start and end are equal, so this only pins TRANSLATION_Y at startY during the leg.
        val yAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startY, startY)
        list.add(yAnim)
        return list
    }

    private fun getStartOffset(type: Int, view: BaseDanMuAnimView?): Float {
        return if (isSpecialType(type)) {
            0f
        } else {
            DensityUtils.dp2px(150f).toFloat()
        }
    }

    /**
     * These four types form the centered two-leg group. Types 1 and 6 are treated by play like any
     * non-special type.
     */
    @JvmStatic
    fun isSpecialType(type: Int): Boolean {
        return type == 5 || type == 2 || type == 3 || type == 7
    }

    @JvmStatic
    fun isNormalType(type: Int): Boolean {
        return type == 1
    }

    @JvmStatic
    fun isFixedType(type: Int): Boolean {
        return type == 6
    }
}
