/*
 * Empties the stored search history, then emits the history read back from the store and
 * completes, as the source of an observable.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.quasato.general.bean.SearchHistoryBean
import com.lorrenia.quasato.general.history.SearchHistoryStore
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal object HistoryClearSource : ObservableOnSubscribe<List<SearchHistoryBean>> {

    @Throws(Exception::class)
    override fun subscribe(it: ObservableEmitter<List<SearchHistoryBean>>) {
        // The store is cleared even when the subscriber has already disposed; only the emission is
        // skipped then.
        SearchHistoryStore.instance().clearHistory()
        if (!it.isDisposed) {
            it.onNext(SearchHistoryStore.instance().getHistory())
            it.onComplete()
        }
    }
}
