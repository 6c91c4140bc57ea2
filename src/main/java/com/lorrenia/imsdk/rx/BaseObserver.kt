package com.lorrenia.imsdk.rx

import com.lorrenia.imsdk.internal.IMLog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * Observer that keeps its subscription, so whoever subscribed it can dispose it later.
 */
abstract class BaseObserver<T> : Observer<T> {

    private var disposable: Disposable? = null

    fun disposable(): Disposable = disposable ?: Disposables.disposed()

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onError(ex: Throwable) {
        IMLog.warn("imsdk-BaseObserver", "onError", ex)
    }

    override fun onComplete() {
    }
}
