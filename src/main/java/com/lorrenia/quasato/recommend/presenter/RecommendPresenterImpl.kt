package com.lorrenia.quasato.recommend.presenter

import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.recommend.RecommendPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The recommendation page's presenter (SMSongsRecommendActivity): loads the family recommended to a
 * user who leaves a take unpublished and hands it to the view. In no file: written from its caller.
 */
class RecommendPresenterImpl : RecommendPresenter() {

    override fun loadData() {
        addDisposable(QuasaToApplication.getAppComponent().apiClient.apiService.getRecommendFamily()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.showRecommend(it) }, { }))
    }
}
