/*
 * Base for reward guides. A subclass decides through canShow whether it may appear; show then
 * opens a RewardTipsDialog filled from a TaskInfo, marks the login intro dismissed and calls
 * onShown. The dialog's callback asks the guide through canShow(dialog), which answers false
 * unless overridden. GuideHelper, shared as helper, draws a bouncing pointer popup above a view
 * that closes itself after six seconds and sets LoginPromptManager suppressed. Both the dialog and
 * the popup call LoginPromptManager.reset when dismissed.
 */
package com.lorrenia.quasato.growth.purse.guide

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.growth.purse.TaskInfo
import com.lorrenia.quasato.growth.purse.dialog.RewardTipsDialog
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 奖励引导, 各种奖励引导的抽象概念
 * */
abstract class RewardGuide {

    /**
     * The guides are enabled only when purseMissionRegister is exactly 1. Subclasses may override
     * this.
     */
    open fun getEnabled() = UserPreferences.purseMissionRegister == 1

    /** 引导的名称 */
    abstract fun getGuideName(): String

    /**
     * Gate checked by show before anything is built; returning false makes show do nothing at all.
     */
    abstract fun canShow(): Boolean

    /**
     * Answer handed back to the dialog's callback for that dialog; guides that do not override it
     * always answer false.
     */
    open fun canShow(dialog: RewardTipsDialog) = false

    /**
     * Runs right after the dialog's show call returns, not when the dialog is dismissed.
     */
    abstract fun onShown()

    /**
     * The dialog is shown before the intro is marked dismissed and before onShown, so both happen
     * only for guides that passed canShow.
     */
    open fun show(ctx: Context, model: TaskInfo) {
        if (!canShow()) return
        showDialog(ctx, model) { dialog -> canShow(dialog) }
        LoginPromptManager.markIntroDismissed()
        onShown()

    }

    /**
     * Copies text, image, reward amount, button text and deep link from the task. Tags the dialog
     * with page cashtaskguide, the guide name and the current page, and resets LoginPromptManager
     * on dismiss.
     */
    private fun showDialog(context: Context, model: TaskInfo, callback: (dialog: RewardTipsDialog) -> Boolean) {
        RewardTipsDialog(context, R.style.RewardDialog).apply {
            title = model.text
            icon = model.image
            money = model.awardMoney
            action = model.buttonText
            actionUrl = model.deepLink
            // Wraps the guide's lambda so the dialog passes itself as the argument when it calls
            // back.
            this.callback = { callback(this) }
            page = "cashtaskguide"
            dialogName = getGuideName()
            showPage = StateManager.getInstance().getCurrentPage()
            setOnDismissListener(DialogDismissHandler)
        }.show()
    }

    companion object {
        /**
         * GuideHelper holds no fields, so this one instance serves every caller of
         * RewardGuide.helper.
         */
        val helper = GuideHelper()
    }

    /**
     * Stateless object, so the same listener is reused for every dialog.
     */
    private object DialogDismissHandler : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface?) {
            LoginPromptManager.reset()
        }
    }

    class GuideHelper {
        /**
         * x is the target's horizontal center on screen, used both for the triangle margin and for
         * text alignment. Example: on a 1080-pixel screen, a target spanning 200 to 400 gives x =
         * 300, below 540, so left-to-right text gets START; x exactly 540 forces CENTER.
         */
        fun showGuide(targetView: View, guideText: String) {
            val location = IntArray(2)
            targetView.getLocationOnScreen(location)
            val x = location[0] + targetView.width / 2

            val popView = LayoutInflater.from(targetView.context).inflate(R.layout.popwindow_upper_guide, null)
            val point = measurePopupPosition(targetView, popView)
            val tvText = popView.findViewById<TextView>(R.id.tv_text)
            val ivTriangle = popView.findViewById<ImageView>(R.id.iv_triangle)
            val triParams = ivTriangle.layoutParams as LinearLayout.LayoutParams
            val txtParams = tvText.layoutParams as LinearLayout.LayoutParams
            // In right-to-left layouts START is the right side, so the comparison flips to keep
            // the text on the target's side of the screen.
            if (ResourceUtils.isRtl()) {
                triParams.gravity = Gravity.END
                triParams.marginEnd = location[0] + targetView.width / 2
                txtParams.gravity = if (x > ScreenUtils2.getScreenWidth() / 2) Gravity.START else Gravity.END
            } else {
                triParams.gravity = Gravity.START
                triParams.marginStart = location[0] + targetView.width / 2
                txtParams.gravity = if (x < ScreenUtils2.getScreenWidth() / 2) Gravity.START else Gravity.END
            }
            // Checked after both branches so that an exactly centered target overrides them.
            if (x == ScreenUtils2.getScreenWidth() / 2) txtParams.gravity = Gravity.CENTER
            tvText.text = guideText

            // Full width, 80dp tall and focusable; the transparent background drawable lets the
            // window take outside touches to close it.
            val mPopupWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(80), true).apply {
                isTouchable = true
                setBackgroundDrawable(ColorDrawable(0x00000000))
                showAtLocation(targetView, Gravity.NO_GRAVITY, point[0], point[1])
                setOnDismissListener(DismissHandler)
            }
            // Schedules the automatic close after six seconds on the main thread, where the
            // PopupWindow must be touched; the timer joins the other disposables held by
            // LoginPromptManager.
            LoginPromptManager.addDisposable(Observable.timer(6, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(AutoDismissObserver(mPopupWindow)))
            startBounceAnimation(popView)
            // Set once the popup is showing; nothing in this class sets it back, and dismissal
            // only calls LoginPromptManager.reset.
            LoginPromptManager.setSuppressed(true)
        }

        /**
         * Moves the view up by 15% of its own height over one second and back, forever; fillAfter
         * keeps the last frame if the animation stops.
         */
        private fun startBounceAnimation(view: View) {
            val shakeAnimation = AnimationSet(true).also {
                it.addAnimation(TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.15f).apply {
                    duration = 1000
                    repeatCount = Animation.INFINITE
                    repeatMode = Animation.REVERSE
                })
                it.repeatMode = Animation.REVERSE
                it.repeatCount = Animation.INFINITE
                it.fillAfter = true
            }
            view.startAnimation(shakeAnimation)
        }

        /**
         * Returns the screen point for the popup's top-left corner: centered on the target,
         * shifted left when the popup is narrower than the target, and placed 40dp plus the popup
         * height above the target's top. Example: a target at (100, 900), 200 wide, with the popup
         * measured 150 by 60, gives offset -50, x = 100 + 100 - 75 - 50 = 75, and y = 900 - 60 -
         * 40dp.
         */
        private fun measurePopupPosition(targetView: View, popView: View): IntArray {
            val point = IntArray(2)
            val location = IntArray(2)
            targetView.getLocationOnScreen(location)
            val targetHeight = targetView.height
            val targetWidth = targetView.width
            var offset: Int
            // Measuring with UNSPECIFIED gives the content's natural size, since popView has not
            // been laid out in a window yet.
            popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val popWidth = popView.measuredWidth
            val popHeight = popView.measuredHeight
            offset = if (popWidth < targetWidth) {
                popWidth - targetWidth
            } else {
                0
            }
            point[0] = location[0] + targetWidth / 2 - popWidth / 2 + offset
            point[1] = location[1] - popHeight - ResourceUtils.dpToPx(40)
            return point
        }

        /**
         * Stateless and reused by every popup; resets LoginPromptManager however the popup closes,
         * by timer or by touch.
         */
        private object DismissHandler : PopupWindow.OnDismissListener {

            override fun onDismiss() {
                LoginPromptManager.reset()
            }

        }

        /**
         * Timer target bound to the one popup it should close; the emitted tick value is unused.
         */
        private class AutoDismissObserver(private val window: PopupWindow) : Consumer<Long> {
            override fun accept(t: Long?) {
                dismissIfShowing(t)
            }

            private fun dismissIfShowing(t: Long?) {
                // The popup may already have been closed by a touch, so dismiss is only called
                // while it is still showing.
                if (window.isShowing) {
                    window.dismiss()
                }
            }

        }
    }

}
