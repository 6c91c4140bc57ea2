/*
 * Render callback that counts its latch down once when rendering reports ready, releasing a thread
 * waiting on it; frames are ignored.
 */
package com.quasato.lorrenia.capturelib.capture

import com.lorrenia.stvideosdk.core.model.RenderCallback
import java.util.concurrent.CountDownLatch

class CountDownLatchListener(private val latch: CountDownLatch) :
    RenderCallback {
    override fun onReady() {
        latch.countDown()
    }

    override fun onFrame(texture: Any?, width: Int, height: Int) {
    }
}
