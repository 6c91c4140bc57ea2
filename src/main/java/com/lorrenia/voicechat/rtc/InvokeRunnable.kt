/*
 * Adapts a Kotlin lambda to a Runnable, running it and discarding its result.
 */
package com.lorrenia.voicechat.rtc

private class InvokeRunnable(private val function: () -> Any) : Runnable {
    override fun run() {
        function()
    }
}
