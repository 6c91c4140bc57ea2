/*
 * Shows a full-screen, transparent popup with a guide tip that bounces vertically, then dismisses
 * itself and calls onShowGuideEnd. The bounce starts as soon as the popup is constructed, even
 * before show is called. Dismissing the popup by any route cancels both the bounce and the Lottie
 * animation. Because Animator.cancel also delivers onAnimationEnd, an early dismissal still
 * reaches onShowGuideEnd.
 */
package com.quasato.lorrenia.capturelib.ditto

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.PopupWindow
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.setRightMargin
import com.lorrenia.framework.view.BasePopupWindow

internal class GuideTipPopup(context: Context, val onShowGuideEnd: () -> Unit) : BasePopupWindow(context) {
    init {
        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.capturelib_popwindow_ditto, null)
        val tvTip = contentView.findViewById<TextView>(R.id.tv_tip_capturelib_popupwindow_ditto_guide)
        val lav = contentView.findViewById<LottieAnimationView>(R.id.lav_bottom)
        setContentView(contentView)
        // The right margin is half the screen minus 146 dp, clamped at 0. For example, on a 1080
        // px screen at density 3: 540 - 360 - 78 = 102 px.
        var marginEnd = ScreenUtils.getScreenWidth() / 2f - DensityUtils.dp2px(120f) - DensityUtils.dp2px(26f)
        marginEnd = if (marginEnd < 0) 0f else marginEnd
        tvTip.setRightMargin(marginEnd.toInt())
        width = ScreenUtils.getScreenWidth()
        height = ScreenUtils.getScreenHeight()
        // The background is fully transparent, so only the inflated content is visible over the
        // screen it covers.
        setBackgroundDrawable(ColorDrawable(0x0))
        isFocusable = true
        isOutsideTouchable = false
        // 提示文字上下往返浮动，结束后关闭弹窗
        val animator = ObjectAnimator.ofFloat(tvTip, View.TRANSLATION_Y,
                0f, DensityUtils.dp2px(10f).toFloat())
        animator.duration = 400
        animator.interpolator = AccelerateDecelerateInterpolator()
        // Six repeats in REVERSE mode give seven 400 ms passes, so the tip ends shifted down by 10
        // dp after about 2.8 s.
        animator.repeatCount = 6
        animator.repeatMode = ValueAnimator.REVERSE
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Dismissing here triggers the dismiss listener, whose cancel call on an animator
                // that has already ended has no further effect.
                dismiss()
                onShowGuideEnd.invoke()
            }
        })
        animator.start()

        setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                lav.cancelAnimation()
                animator.cancel()
            }
        })
    }
    fun show(anchor: View) {
        // The popup is placed at the top-left because it already fills the screen; the anchor only
        // supplies the window to attach to.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
    }
}
