/*
 * Runs each runnable in mSubRunnables in list order.
 */
package com.lorrenia.quasato.message.task

open class CompositeRunnable : Runnable {

    private val mSubRunnables: ArrayList<CompositeRunnable> by lazy { ArrayList<CompositeRunnable>() }

    override fun run() {
        for (runnable in mSubRunnables) {
            runnable.run()
        }
    }
}
