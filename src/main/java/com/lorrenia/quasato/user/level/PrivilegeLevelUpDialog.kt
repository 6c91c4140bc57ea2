/*
 * Shows a level-up dialog that plays a Lottie animation, then reveals a circular privilege icon
 * and starts rotating a sunshine background. Chained setters store the icon URL, description,
 * action text and URL. show() loads the icon, hides it, fills in the texts and plays the Lottie
 * after 300 ms. When the Lottie ends, the icon becomes visible and the rotation is posted.
 * dismiss() disposes the timer, cancels the Lottie and clears the rotation.
 */
package com.lorrenia.quasato.user.level

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.airbnb.lottie.LottieAnimationView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.utils.TextMovementHelper
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setSelfRotate
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class PrivilegeLevelUpDialog(context: Context) : AppCompatDialog(context) {

    /**
     * These defaults stay in place when a setter is never called or is given null.
     */
    private var iconUrl: String = ""
    private var description: String = ""
    private var actionText: String = ""
    private var actionUrl = ""
    private var timerDisposable: Disposable? = null

    val mIvSunshine: ImageView by bindView(R.id.view_sunshine)
    val mIvPrivilege: CircleImageView by bindView(R.id.iv_privilege)
    val mTvTips: TextView by bindView(R.id.tv_level_up_tips)
    val tvAction: QuasaToButton by bindView(R.id.tv_action)
    val tvClose: ImageView by bindView(R.id.iv_close)
    val lottieView: LottieAnimationView by bindView(R.id.animation_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_layout_privilege_level_up_dialog)
        tvClose.setOnClickListener { dismiss() }
        mTvTips.movementMethod = TextMovementHelper.getInstance()
        tvAction.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                // actionUrl is read at click time, so it may be an empty string if no URL was set.
                UrlRouter.openUrl(context, actionUrl)
                dismiss()
            }
        }

        lottieView.setAnimation("lottie/user_level_up/anim.json")
        lottieView.setImageAssetsFolder("lottie/user_level_up/images")
        lottieView.addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // The icon appears only when the Lottie ends, so during the animation only the
                // Lottie is visible.
                mIvPrivilege.visibility = View.VISIBLE
                // Posting defers the rotation to a later main-thread pass instead of starting it
                // inside Lottie's end callback.
                lottieView.post(object : Runnable {
                    override fun run() {
                        scheduleAutoHide()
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
    fun setIconUrl(url: String?): PrivilegeLevelUpDialog {
        iconUrl = url ?: ""
        return this
    }

    fun setDescription(desc: String?): PrivilegeLevelUpDialog {
        description = desc ?: ""
        return this
    }

    fun setActionText(actionText: String?): PrivilegeLevelUpDialog {
        this.actionText = actionText ?: ""
        return this
    }

    fun setActionUrl(actionUrl: String?): PrivilegeLevelUpDialog {
        this.actionUrl = actionUrl ?: ""
        return this
    }

    override fun show() {
        // super.show() runs onCreate first, so the bound views exist before they are filled in.
        super.show()
        // The icon loads while it is still hidden. The same placeholder is shown during loading
        // and on error.
        ImageLoader2.with(context)
            .load(this.iconUrl)
            .dontAnimate()
            .placeholder(R.drawable.singer_place_holder)
            .error(R.drawable.singer_place_holder)
            .into(mIvPrivilege)
        // The icon stays hidden until the Lottie's end callback makes it visible.
        mIvPrivilege.visibility = View.GONE

        mTvTips.text = this.description
        tvAction.text = this.actionText
        // Waits 300 ms after the texts are set before the Lottie plays.
        timerDisposable = Observable.timer(300, TimeUnit.MILLISECONDS)
            .compose(RxCache.passThroughTransformer())
            .subscribe {
                playLottieAnimation()
            }
    }

    private fun playLottieAnimation() {
        lottieView.playAnimation()
    }

    private fun stopLottieAnimation() {
        timerDisposable?.dispose()
        lottieView.cancelAnimation()
    }

    override fun dismiss() {
        // The timer and Lottie stop before super.dismiss(), while the rotation is cleared after
        // it.
        stopLottieAnimation()
        super.dismiss()
        clearSunshineAnimation()
    }

    // Rotates the sunshine background over 8 seconds
    private fun scheduleAutoHide() {
        mIvSunshine.setSelfRotate(8000)
    }

    private fun clearSunshineAnimation() {
        mIvSunshine.clearAnimation()
    }

}
