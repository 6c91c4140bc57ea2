/*
 * Saves a non-blank search topic to the search history on an IO thread, then hands the topic back
 * to the view on the main thread. recordSearch either skips saving for blank input or subscribes
 * to an Observable built from HistorySaveSource, which writes one SearchHistoryBean stamped with
 * the current time and completes. The observer calls showResult from both onError and onComplete,
 * so the view gets the topic whether or not the save works.
 */
package com.lorrenia.quasato.contentclassify.topic.search.presenter

import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.quasato.contentclassify.topic.search.SearchHistoryManager
import com.lorrenia.quasato.contentclassify.topic.search.TopicSearchContract
import com.lorrenia.quasato.general.bean.SearchHistoryBean
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HistorySavePresenter : TopicSearchContract.Presenter() {

    override fun recordSearch(topic: String, topicId: Long) {
        // Empty or whitespace-only topics are not stored, but the view still gets the result so
        // the selection flow goes on.
        if (topic.isBlank()) {
            view?.showResult(topic, topicId)
            return
        }
        val observer = object : BaseObserver<Unit>() {
            override fun onError(e: Throwable) {
                Logger.e("topic saveHistoryData failed", e)
                view?.showResult(topic, topicId)
            }

            override fun onComplete() {
                Logger.d("topic saveHistoryData complete")
                view?.showResult(topic, topicId)
            }

            // This only logs; the view is told from onComplete or onError, so showResult runs once
            // per call.
            override fun onSuccess(any: Unit) {
                Logger.d("topic history save success")
            }
        }
        Observable.create(HistorySaveSource(topic))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
        addDisposable(observer.disposable)
    }

    private class HistorySaveSource(private val topic: String) : ObservableOnSubscribe<Unit> {
        override fun subscribe(emitter: ObservableEmitter<Unit>) {
            // If the subscriber is already disposed when the IO work starts, nothing is saved and
            // no event is sent.
            if (emitter.isDisposed) return
            SearchHistoryManager.addHistory(SearchHistoryBean(topic, System.currentTimeMillis()))
            emitter.onNext(Unit)
            emitter.onComplete()
        }
    }
}
