/*
 * A Boolean consumer that ignores its value, used for subscriptions whose result is unused.
 */
package com.lorrenia.ktvlib.helper

import io.reactivex.functions.Consumer

internal object NoOpBooleanConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {
    }
}
