package com.lorrenia.livelib.presenter

import com.lorrenia.livelib.bean.LiveDataBean.LiveData
import com.lorrenia.livelib.contract.LiveHallContract
import com.lorrenia.livelib.network.LiveApiRepository
import io.reactivex.Observable

/** A live hall tab's presenter: the lives of its category, page by page. */
class LiveHallCategoryPresenter(categoryID: String, view: LiveHallContract.CategoryView, source: String?) :
    LiveHallBasePresenter(categoryID, view, source) {

    override fun loadLiveData(page: Int): Observable<LiveData> =
        LiveApiRepository.getCategoryData(categoryID, page, PAGE_SIZE)
}
