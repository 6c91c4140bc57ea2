/*
 * Shows a scaling countdown image from countSecond down to 1 and notifies a listener when it
 * reaches zero. startCountDown builds two animator sets: setIn pops the digit in with an overshoot
 * and picks the image for the current count when it starts, and setOut shrinks the digit and
 * starts setIn when done. A one-second RxJava interval on the main thread decrements the count and
 * starts setOut on each tick. Making the view GONE ends the run and disposes the timer.
 */
package com.lorrenia.baserecord.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorrenia.baserecord.R
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ext.bindView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class CountDownView(ctx: Context, attrs: AttributeSet) : FrameLayout(ctx, attrs) {
    private val ivCountDown: ImageView by bindView(R.id.iv_countdown)

    private var disposables: CompositeDisposable? = null
    // 倒计时秒数限制在 1~6 之间
    var countSecond = 3
        set(value) {
            // Clamps in two steps, so 9 becomes 6 and 0 becomes 1. The value is read only when
            // startCountDown runs, so changing it mid-countdown does not affect the current run.
            field = min(value, 6)
            field = max(field, 1)
        }

    init {
        LayoutInflater.from(ctx).inflate(R.layout.baserecord_view_count_down, this)
    }

    private val setOut: AnimatorSet by lazy {
        AnimatorSet()
    }

    private val setIn: AnimatorSet by lazy {
        AnimatorSet()
    }

    var timeEndListener: TimeEndListener? = null

    fun startCountDown() {
        visibility = View.VISIBLE
        // Local copy shared by the setIn listener and the timer, so each tick changes which digit
        // the next setIn start shows.
        var time = countSecond
        val scaleXOut = ObjectAnimator.ofFloat(ivCountDown, View.SCALE_X, 1f, 0f)
        val scaleYOut = ObjectAnimator.ofFloat(ivCountDown, View.SCALE_Y, 1f, 0f)
        scaleXOut.duration = 200
        scaleYOut.duration = 200
        setOut.playTogether(scaleYOut, scaleXOut)
        setOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                setIn.start()
            }
        })
        val scaleXIn = ObjectAnimator.ofFloat(ivCountDown, View.SCALE_X, 0f, 1f)
        val scaleYIn = ObjectAnimator.ofFloat(ivCountDown, View.SCALE_Y, 0f, 1f)
        scaleXIn.duration = 350
        scaleYIn.duration = 350
        scaleXIn.interpolator = OvershootInterpolator()
        scaleYIn.interpolator = OvershootInterpolator()
        setIn.playTogether(scaleYIn, scaleXIn)
        setIn.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator?) {
                when (time) {
                    6 -> ivCountDown.setImageResource(R.drawable.image_shoot_countdown_6)
                    5 -> ivCountDown.setImageResource(R.drawable.image_shoot_countdown_5)
                    4 -> ivCountDown.setImageResource(R.drawable.image_shoot_countdown_4)
                    3 -> ivCountDown.setImageResource(R.drawable.image_shoot_countdown_3)
                    2 -> ivCountDown.setImageResource(R.drawable.image_shoot_countdown_2)
                    1 -> ivCountDown.setImageResource(R.drawable.image_shoot_countdown_1)
                }
            }
        })
        // Shows the first digit at once; the interval first fires after one second. With
        // countSecond 3, the digits 3, 2 and 1 each stay about a second, and the view hides on the
        // third tick.
        setIn.start()
        addDisposable(Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    time--
                    if (time == 0) {
                        // Setting GONE goes through onVisibilityChanged, which reports onHidden
                        // and disposes the timer before onTimeEnd is called.
                        visibility = View.GONE
                        timeEndListener?.onTimeEnd()
                    } else {
                        setOut.start()
                    }
                }) {})
    }


    /**
     * Returns early when there is no container or it is already disposed. Otherwise it disposes
     * every subscription and drops the container, so addDisposable creates a fresh one next time.
     */
    private fun disposeTimer() {
        if (disposables?.isDisposed != false) {
            return
        }
        disposables?.dispose()
        disposables = null
    }

    private fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger2.e("CountDownView", "onDetachedFromWindow-----")
        disposeTimer()
        setOut.cancel()
        setIn.cancel()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // INVISIBLE 时取消动画并转为 GONE，GONE 时结束计时
        if (visibility == View.GONE) {
            timeEndListener?.onHidden()
            disposeTimer()
        } else if (visibility == View.INVISIBLE) {
            setOut.cancel()
            setIn.cancel()
            timeEndListener?.onHidden()
            setVisibility(View.GONE)
        }
    }

    /**
     * onHidden also fires when the countdown ends normally, because that path sets the view to
     * GONE.
     */
    interface TimeEndListener {
        fun onTimeEnd()
        fun onHidden()
    }
}
