/*
 * Loads song categories and turns them into view rows. The first category uses the
 * popular-categories binder model and each later one the ordinary category model. The items field
 * is cleared and rebuilt on each response, then either shown or replaced by the empty state.
 */
package com.lorrenia.quasato.sing.discover

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.SongCategoriesResponse
import com.lorrenia.quasato.sing.adapter.PopularCategoriesBinder.SingCategoriesModel
import com.lorrenia.quasato.sing.adapter.SongCategoriesItemBinder.CategoriesModel
import com.lorrenia.quasato.sing.contract.SongCategoriesBasePresenter

class SongCategoriesPresenter : SongCategoriesBasePresenter() {
    val items: ArrayList<Any> = ArrayList()
    override fun loadData() {
        val subscriber: ApiSubscriber<SongCategoriesResponse> =
            object : ApiSubscriber<SongCategoriesResponse>() {
                override fun onData(response: SongCategoriesResponse?) {
                    // Clearing first means a null or empty response empties the list rather than
                    // keeping stale rows.
                    items.clear()
                    if (response != null && response.items != null && response.items.isNotEmpty()) {
                        for (i in response.items.indices) {
                            val item = response.items[i]
                            // Only index 0 gets SingCategoriesModel; for example, three categories
                            // become one SingCategoriesModel followed by two CategoriesModel rows.
                            if (i == 0) {
                                items.add(SingCategoriesModel(item))
                            } else {
                                items.add(CategoriesModel(item))
                            }
                        }
                    }
                    if (!items.isEmpty()) {
                        view?.showItems(items)
                    } else {
                        view?.showEmpty()
                    }
                }

                override fun showError(code: Int, message: String?) {
                    view?.showError(code, message)
                }

                override fun onFinish() {
                    view?.showLoadingComplete()
                }

                override fun onNetworkError() {
                    view?.showNetworkError()
                }
            }
        val component = QuasaToApplication.getApplicationComponent()
        component.httpClient.api().songCategories
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }
}
