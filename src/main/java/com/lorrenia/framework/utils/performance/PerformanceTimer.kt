package com.lorrenia.framework.utils.performance

import com.lorrenia.framework.utils.Logger2

/**
 * Times start-up steps: start(name) ... stop() logs how long the step took. Steps may nest; stop()
 * ends the one started last.
 */
object PerformanceTimer {

    private const val TAG = "PerformanceTimer"

    private val steps = ThreadLocal<ArrayDeque<Pair<String, Long>>>()

    fun start(name: String) {
        val stack = steps.get() ?: ArrayDeque<Pair<String, Long>>().also { steps.set(it) }
        stack.addLast(name to System.nanoTime())
    }

    /**
     * Logs and returns the milliseconds since the matching start(); -1 without one.
     */
    fun stop(): Long {
        val step = steps.get()?.removeLastOrNull() ?: return -1L
        val millis = (System.nanoTime() - step.second) / 1_000_000
        Logger2.debug(TAG, "${step.first} took $millis ms")
        return millis
    }
}
