/*
 * Extension helpers for Android views, text fields, dialogs and lists that change layout params,
 * run animations and scroll lists. The layout setters read the view's current layoutParams, change
 * a field only when the params have the right type, and assign them back so the change takes
 * effect. The animation helpers either drive properties from a ValueAnimator update listener or
 * start view animations. No helper keeps state of its own beyond the animators and listeners it
 * attaches to the view. Where the params or layout manager have an unexpected type, most helpers
 * silently do nothing.
 */
@file:JvmName("ViewExtKt")

package com.lorrenia.framework.utils.ext

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils

fun View.setLeftMargin(leftMargin: Int) {
    // The margin setters do nothing when the params are not MarginLayoutParams, including when the
    // view has no layout params yet.
    val p = layoutParams
    if (p is ViewGroup.MarginLayoutParams) {
        p.leftMargin = leftMargin
        // Assigning the params back, rather than only mutating them, is what makes the view
        // request a new layout with the new margin.
        layoutParams = p
    }

}

fun View.setTopMargin(topMargin: Int) {
    val p = layoutParams
    if (p is ViewGroup.MarginLayoutParams) {
        p.topMargin = topMargin
        layoutParams = p
    }

}

fun View.setRightMargin(rightMargin: Int) {
    val p = layoutParams
    if (p is ViewGroup.MarginLayoutParams) {
        p.rightMargin = rightMargin
        layoutParams = p
    }
}

fun View.setBottomMargin(bottomMargin: Int) {
    val p = layoutParams
    if (p is ViewGroup.MarginLayoutParams) {
        p.bottomMargin = bottomMargin
        layoutParams = p
    }
}

fun View.setMargin(l: Int, t: Int, r: Int, b: Int) {
    val p = layoutParams
    if (p is ViewGroup.MarginLayoutParams) {
        p.setMargins(l, t, r, b)
        layoutParams = p
    }
}

/**
 * Start and end margins follow layout direction: in a right-to-left layout, start is the right
 * side.
 */
fun View.setMarginsRelative(start: Int, top: Int, end: Int, bottom: Int) {
    val p = layoutParams
    if (p is ViewGroup.MarginLayoutParams) {
        p.marginStart = start
        p.marginEnd = end
        p.topMargin = top
        p.bottomMargin = bottom
        layoutParams = p
    }
}

fun View.setScale(x: Float, y: Float) {
    scaleX = x
    scaleY = y
}

fun View.setPivot(x: Float, y: Float) {
    pivotX = x
    pivotY = y
}

fun View.setWidth(width: Int) {
    val p = layoutParams
    // This check only fails when layoutParams is null, so a detached view with no params is left
    // unchanged.
    if (p is ViewGroup.LayoutParams) {
        p.width = width
        layoutParams = p
    }
}

fun View.setHeight(height: Int) {
    val p = layoutParams
    if (p is ViewGroup.LayoutParams) {
        p.height = height
        layoutParams = p
    }
}

fun View.setWidthHeight(width: Int, height: Int) {
    val p = layoutParams
    if (p is ViewGroup.LayoutParams) {
        p.height = height
        p.width = width
        layoutParams = p
    }
}

fun View.setLayoutGravity(gravity: Int) {
    val p = layoutParams
    // Gravity is set only on LinearLayout and FrameLayout params; any other parent's params are
    // logged and left untouched, with no reassignment.
    when (p) {
        is LinearLayout.LayoutParams -> {
            (p as LinearLayout.LayoutParams).gravity = gravity
        }
        is FrameLayout.LayoutParams -> {
            (p as FrameLayout.LayoutParams).gravity = gravity
        }
        else -> {
            Log.e("ViewExt", "setLayoutGravity not supported")
            return
        }
    }

    layoutParams = p
}

/**
 * Shrinks the view's height from the given height to 0 frame by frame, then sets it GONE; the
 * height is left at 0 afterwards.
 */
fun View.animateHide(height: Int, duration: Long, listener: AnimatorListenerAdapter?) {
    val params = layoutParams
    if (params is ViewGroup.LayoutParams) {
        val animator = ValueAnimator.ofInt(height, 0)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = duration
        animator.addUpdateListener { animation ->
            params.height = animation.animatedValue as Int
            layoutParams = params
        }

        // This listener is added before the caller's, so the view is already GONE when listeners
        // registered later see the end.
        animator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })

        listener?.let {
            animator.addListener(it)
        }

        animator.start()
    }
}

/**
 * Grows height from 0 to the given value; the view is made VISIBLE at the start so the growth is
 * seen.
 */
fun View.animateShow(height: Int, duration: Long, listener: AnimatorListenerAdapter?) {
    val params = layoutParams
    if (params is ViewGroup.LayoutParams) {
        val animator = ValueAnimator.ofInt(0, height)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = duration
        animator.addUpdateListener { animation ->
            params.height = animation.animatedValue as Int
            layoutParams = params
        }

        animator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                visibility = View.VISIBLE
            }
        })

        listener?.let {
            animator.addListener(it)
        }

        animator.start()
    }
}

/**
 * With the defaults, a call such as animateAlpha(0f, 1f) fades the view in over 300 ms.
 */
fun View.animateAlpha(from: Float, to: Float, duration: Long = 300) {
    val animator = ValueAnimator.ofFloat(from, to)
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.duration = duration
    animator.addUpdateListener {
        alpha = it.animatedValue as Float
    }
    animator.start()
}

fun View.animateScale(fromScaleX: Float = 0.9f, toScaleX: Float = 1f, fromScaleY: Float = 0.9f, toScaleY: Float = 1f, duration: Long = 150) {
    // The holder names are only keys for reading values back in the update listener, since this
    // animator has no target object.
    val animator = ValueAnimator.ofPropertyValuesHolder(
        PropertyValuesHolder.ofFloat("scaleX", fromScaleX, toScaleX),
        PropertyValuesHolder.ofFloat("scaleY", fromScaleY, toScaleY)
    )
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.duration = duration
    animator.addUpdateListener {
        val scaleX = it.getAnimatedValue("scaleX") as Float
        val scaleY = it.getAnimatedValue("scaleY") as Float
        this.scaleX = scaleX
        this.scaleY = scaleY
    }
    animator.start()
}

fun View.setChangeAlphaWhenPressed(pressedAlpha: Float = .5F) {
    // This replaces any touch listener already set on the view.
    setOnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                alpha = pressedAlpha
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                alpha = 1F
            }
            else -> {
            }
        }
        // Returning false leaves the event unconsumed, so normal click handling still runs.
        false
    }
}

fun TextView.setTextColorID(@ColorRes color: Int) {
    setTextColor(ResourceUtils.getColor(color))
}

fun View.setBackgroundColorID(@ColorRes color: Int) {
    setBackgroundColor(ResourceUtils.getColor(color))
}

fun DialogFragment.showAllowingStateLoss(fragmentManager: FragmentManager, tag: String?) {
    fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
}

fun View.setSelfRotate(duration: Long) {
    // Rotates a full turn about the view's centre, since both pivots are half of the view's own
    // size.
    val anim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f)
    anim.interpolator = LinearInterpolator()
    //一直执行
    anim.repeatCount = Animation.INFINITE
    anim.duration = duration
    animation = anim
    //开始动画
    startAnimation(anim)
}

fun View.startSelfRotate(duration: Long) {
    // The runnable passes itself as the end action, so each finished 360° turn starts the next
    // one.
    val run = object : Runnable {
        override fun run() {
            animate().setDuration(duration).rotationBy(360f).setInterpolator(LinearInterpolator()).withEndAction(this).start()
        }
    }
    animate().setDuration(duration).rotationBy(360f).setInterpolator(LinearInterpolator()).withEndAction(run).start()
}

fun View.stopSelfRotate() {
    // Cancelling stops the chain because end actions run only when an animation ends normally.
    animate().cancel()
}

fun TextView.setSizeChangeableText(origin: String, word: String, dp: Int) {
    text = StringUtils.setTextSize(origin, word, dp)
}

/**
 * Receiver is nullable, so a null field or a null editable is a no-op.
 */
fun EditText?.moveCursorToEnd() {
    this?.let { editText ->
        editText.editableText?.let {
            editText.setSelection(it.length)
        }
    }
}

fun View.setDownOutAnim(duration: Long, startOffset: Long, listener: Animation.AnimationListener? = null) {
    // Moves the drawing down by one full parent height (Y from 0 to 1.0 of the parent) with no
    // change to X; layout position is unchanged and the view returns once the animation ends.
    val flyAnimation = TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f)
    flyAnimation.interpolator = LinearInterpolator()
    flyAnimation.startOffset = startOffset
    flyAnimation.duration = duration
    flyAnimation.setAnimationListener(listener)
    startAnimation(flyAnimation)
}

fun View.setDownInAnim(duration: Long, startOffset: Long, listener: Animation.AnimationListener? = null) {
    // The reverse of setDownOutAnim: the view slides up from one parent height below into place.
    val flyAnimation = TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f)
    flyAnimation.interpolator = LinearInterpolator()
    flyAnimation.startOffset = startOffset
    flyAnimation.duration = duration
    flyAnimation.setAnimationListener(listener)
    startAnimation(flyAnimation)
}

fun RecyclerView.setDivider(context: Context, @DrawableRes res: Int, orientation: Int = RecyclerView.VERTICAL) {
    // Nothing is added when the drawable cannot be loaded; each call adds another decoration.
    ResourceUtils.getDrawable(res)?.let {
        val linearDecoration = DividerItemDecoration(context, orientation)
        linearDecoration.setDrawable(it)
        this.addItemDecoration(linearDecoration)
    }
}

fun RecyclerView.fastSmoothScrollToPosition(targetPosition: Int) {
    layoutManager?.let {
        if (it is LinearLayoutManager) {
            val firstPos = it.findFirstVisibleItemPosition()
            // Example: first visible item 20 and target 5 gives diff 15, so the list jumps to 8
            // and then smooth-scrolls three items; first 2 and target 10 gives -8 and a jump to 7.
            val diff = firstPos - targetPosition
            // Jump to within three items of the target so the smooth scroll stays short
            val jumpPos = when {
                diff > 3 -> {
                    targetPosition + 3
                }
                diff < -3 -> {
                    targetPosition - 3
                }
                else -> firstPos
            }
            // When the target is within three items, no jump happens and only the smooth scroll
            // runs.
            if (jumpPos != firstPos) {
                it.scrollToPosition(jumpPos);
            }
            // Posting delays the smooth scroll until after the jump has been laid out.
            post(object : Runnable {
                override fun run() {
                    this@fastSmoothScrollToPosition.smoothScrollToPosition(targetPosition);
                }
            })
        } else {
            // Other layout managers get a plain jump with no animation; a null layout manager does
            // nothing.
            it.scrollToPosition(targetPosition)
        }
    }
}
