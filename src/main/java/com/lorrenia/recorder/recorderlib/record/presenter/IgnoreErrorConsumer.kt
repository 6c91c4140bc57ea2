package com.lorrenia.recorder.recorderlib.record.presenter

import io.reactivex.functions.Consumer

/** Swallows errors without handling them. */
internal object IgnoreErrorConsumer : Consumer<Throwable> {
        /**
         * Passing this as onError stops RxJava raising OnErrorNotImplementedException, and the
         * error is lost.
         */
        override fun accept(t: Throwable) {
        }
}
