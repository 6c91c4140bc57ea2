@file:JvmName("AnimatorExtKt")

package com.lorrenia.framework.utils.ext

import android.animation.Animator

/**
 * Listens to the animator's start and end (an end after a cancel included) with lambdas.
 */
fun Animator.addAnimatorListener(onStart: (Animator) -> Unit = {}, onEnd: (Animator) -> Unit = {}): Animator.AnimatorListener {
    val listener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = onStart(animation)
        override fun onAnimationEnd(animation: Animator) = onEnd(animation)
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
    addListener(listener)
    return listener
}
