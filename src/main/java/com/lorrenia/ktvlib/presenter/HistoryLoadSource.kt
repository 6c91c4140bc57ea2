/*
 * Emits the stored search history once and then completes, as the source of an observable.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.quasato.general.bean.SearchHistoryBean
import com.lorrenia.quasato.general.history.SearchHistoryStore
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal object HistoryLoadSource : ObservableOnSubscribe<List<SearchHistoryBean>> {

    @Throws(Exception::class)
    override fun subscribe(it: ObservableEmitter<List<SearchHistoryBean>>) {
        // When the subscriber has disposed, the store is not read at all and nothing is emitted.
        if (!it.isDisposed) {
            it.onNext(SearchHistoryStore.instance().getHistory())
            it.onComplete()
        }
    }
}
