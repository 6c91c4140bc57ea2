/*
 * Drives the instant search suggestion view for profile search. searchSuggest toggles the empty
 * and progress indicators. For a non-empty key it asks the HTTP client for instant results on an
 * IO thread, maps them with SearchSuggestMapper and hands them to the view on the main thread.
 * Errors go to SearchSuggestErrorHandler, which only logs them. Both helpers are single shared
 * instances behind private constructors.
 */
package com.lorrenia.quasato.profile.presenter

import android.text.TextUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.local.SearchSuggestBean
import com.lorrenia.quasato.general.bean.SearchOptions
import com.lorrenia.quasato.profile.contract.SearchSuggestPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class SearchSuggestPresenterImpl : SearchSuggestPresenter() {

    override fun clearSuggest() {
        view?.hideEmpty()
        view?.showEmpty()
        view?.showProgress()
    }

    override fun searchSuggest(key: String) {
        // An empty key makes no request and only updates the indicators.
        if (TextUtils.isEmpty(key)) {
            view?.showProgress()
            view?.showEmpty()
            view?.hideEmpty()
        } else {
            view?.hideEmpty()
            view?.hideProgress()
            // The subscription is registered so the presenter can cancel a request still running
            // when it is released; the key is passed along so the view knows which query the
            // suggestions belong to.
            addDisposable(
                QuasaToApplication.getApplicationComponent().httpClient.searchProfileInstant(key)
                    .map(SearchSuggestMapper.instance)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<ArrayList<SearchSuggestBean>> { searchSuggestBeen ->
                        view?.showSuggest(searchSuggestBeen, key)
                    }, SearchSuggestErrorHandler.instance)
            )
        }
    }

    override fun searchSuggestPage(key: String, page: Int) {
        // searchSuggestPage makes no request itself; for a non-empty key it updates the indicators
        // and passes key and page straight to showSuggestError.
        if (!TextUtils.isEmpty(key)) {
            view?.hideEmpty()
            view?.showEmpty()
            view?.hideProgress()
            view?.showSuggestError(key, page)
        }
    }

    class SearchSuggestMapper private constructor() : Function<SearchOptions, ArrayList<SearchSuggestBean>> {
        override fun apply(searchOptions: SearchOptions): ArrayList<SearchSuggestBean> {
            return toSuggestions(searchOptions)
        }

        /**
         * A null items list gives an empty result; otherwise each item becomes one
         * SearchSuggestBean carrying the fixed type 6 and the shared rInfo of the response.
         */
        fun toSuggestions(searchOptions: SearchOptions): ArrayList<SearchSuggestBean> {
            val suggestions = ArrayList<SearchSuggestBean>()
            if (searchOptions.items != null) {
                for (key in searchOptions.items) {
                    suggestions.add(SearchSuggestBean(key, 6, searchOptions.rInfo))
                }
            }
            return suggestions
        }

        companion object {

            @JvmField
            val instance = SearchSuggestMapper()
        }
    }

    class SearchSuggestErrorHandler private constructor() : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            logError(throwable)
        }

        fun logError(throwable: Throwable) {
            // Only the throwable's message is logged, not its stack trace.
            Logger2.error("search suggest error", throwable.message)
        }

        companion object {

            val instance = SearchSuggestErrorHandler()
        }

    }
}
