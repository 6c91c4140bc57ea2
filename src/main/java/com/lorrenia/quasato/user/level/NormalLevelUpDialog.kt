/*
 * Shows a level-up dialog that plays a Lottie animation, then fades in the level number while it
 * scrolls from 0 to the user's level. Callers set the description, action text, level and URL
 * through chained setters before show(). show() fills in the texts and starts a 300 ms timer that
 * plays the Lottie, and the Lottie's end posts runEnterAnimation. dismiss() disposes the timer and
 * cancels both animations, whichever step is running. The action button opens actionUrl and then
 * dismisses, and the close icon only dismisses.
 */
package com.lorrenia.quasato.user.level

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.airbnb.lottie.LottieAnimationView
import com.lorrenia.common.view.MultiScrollNumView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.utils.TextMovementHelper
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class NormalLevelUpDialog(context: Context) : AppCompatDialog(context) {

    /**
     * These defaults stay in place when a setter is never called or is given null.
     */
    private var description: String = ""
    private var actionText: String = ""
    private var userLevel: Int = 0
    private var actionUrl: String = ""

    /**
     * Each view is looked up by id in the layout that onCreate sets.
     */
    val ivStreamer: ImageView by bindView(R.id.iv_streamer_background)
    val lottieView: LottieAnimationView by bindView(R.id.animation_view)
    val tvTips: TextView by bindView(R.id.tv_level_up_tips)
    val levelRootView: LinearLayout by bindView(R.id.ll_level_root)
    val levelNumView: MultiScrollNumView by bindView(R.id.level_num)
    val tvAction: QuasaToButton by bindView(R.id.tv_action)
    val tvClose: ImageView by bindView(R.id.iv_close)

    /**
     * Kept so that a new run or dismiss() can cancel a fade still in progress.
     */
    private var levelAnimator: ValueAnimator? = null
    /**
     * Delays the Lottie start, and is disposed in dismiss() so the animation cannot start after
     * the dialog closes.
     */
    private var timerDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, because every bound view comes from it.
        setContentView(R.layout.user_layout_normal_level_up_dialog)
        setupViews()
    }

    private fun setupViews() {
        tvTips.movementMethod = TextMovementHelper.getInstance()
        tvClose.setOnClickListener { dismiss() }
        tvAction.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                // actionUrl is read at click time, so it holds whatever the last setActionUrl call
                // stored, or an empty string.
                UrlRouter.openUrl(context, actionUrl)
                dismiss()
            }
        }

        // Styles the number view once here, before the fade's start calls startScroll.
        levelNumView.setTextSize(40)
        levelNumView.setScrollVelocity(25)
        levelNumView.setTextColors(R.color.common_base_color)
        levelNumView.setTextFont(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))

        lottieView.setAnimation("lottie/user_level_up/anim.json")
        lottieView.setImageAssetsFolder("lottie/user_level_up/images")
        lottieView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Posting defers the fade to a later main-thread pass instead of starting it
                // inside Lottie's end callback.
                lottieView.post(object : Runnable {
                    override fun run() {
                        runEnterAnimation()
                    }

                })

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    /**
     * Null becomes an empty string, and each setter returns this for chaining.
     */
    fun setDescription(desc: String?): NormalLevelUpDialog {
        description = desc ?: ""
        return this
    }

    fun setActionText(actionText: String?): NormalLevelUpDialog {
        this.actionText = actionText ?: ""
        return this
    }

    fun setUserLevel(level: Int): NormalLevelUpDialog {
        userLevel = level
        return this
    }

    fun setActionUrl(actionUrl: String?): NormalLevelUpDialog {
        this.actionUrl = actionUrl ?: ""
        return this
    }

    override fun show() {
        // super.show() must come first, because it creates the dialog and runs onCreate, which
        // sets the layout the text views come from.
        super.show()
        tvTips.text = this.description
        tvAction.text = this.actionText
        // Waits 300 ms after the texts are set before the Lottie plays.
        timerDisposable = Observable.timer(300, TimeUnit.MILLISECONDS)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                playLottieAnimation()
            }
    }

    private fun runEnterAnimation() {
        // Cancels any earlier fade so that two animators never drive the same views.
        levelAnimator?.cancel()
        levelAnimator =
            ValueAnimator.ofFloat(0f, 1f).setDuration(300).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animation ->
                    val value = animation.animatedValue as? Float
                    if (value != null) {
                        levelRootView.alpha = value
                        ivStreamer.alpha = value
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {

                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationStart(animator: Animator) {
                        // Both views are set to transparent before they become visible, so they do
                        // not flash at full opacity, and the number scroll from 0 to userLevel
                        // runs alongside the fade.
                        levelRootView.alpha = 0f
                        ivStreamer.alpha = 0f
                        levelRootView.visibility = View.VISIBLE
                        ivStreamer.visibility = View.VISIBLE
                        levelNumView.startScroll(0, userLevel)
                    }

                })
            }
        levelAnimator?.start()
    }

    override fun dismiss() {
        // Stops the timer and both animations before the window goes away, so none of their
        // callbacks act on a dismissed dialog.
        stopAnimations()
        super.dismiss()
    }

    private fun playLottieAnimation() {
        lottieView.playAnimation()
    }

    private fun stopAnimations() {
        timerDisposable?.dispose()
        lottieView.cancelAnimation()
        levelAnimator?.cancel()
    }
}
