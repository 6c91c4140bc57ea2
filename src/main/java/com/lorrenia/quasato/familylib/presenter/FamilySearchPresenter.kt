/*
 * Presents family search results and sends join applications from them. search reloads through the
 * base presenter's requestData with the keyword, while applyJoin reports only failures, through
 * the view. Join state in the results changes when a FamilyStringPair for the current user arrives
 * on RxBus, which attachView starts listening for. Matching SearchResultBinder.Model items then
 * get status 2 and the whole dataCache is redrawn.
 */
package com.lorrenia.quasato.familylib.presenter

import android.annotation.SuppressLint
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxUtils
import com.lorrenia.quasato.familyinterface.data.FamilyStringPair
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.SearchResultBinder
import com.lorrenia.quasato.familylib.base.BaseFamilySearchPresenter
import com.lorrenia.quasato.familylib.base.FamilySearchView
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate

class FamilySearchPresenter : BaseFamilySearchPresenter() {

    override fun search(keyword: String) {
        requestData(true, keyword)
    }

    override fun attachView(v: FamilySearchView?) {
        super.attachView(v)
        subscribeEvents()
    }

    @SuppressLint("CheckResult")
    override fun applyJoin(familyId: String?) {
        FamilyApiClient
                .joinFamily(familyId)
                .compose(RxUtils.applyRefreshRequestSchedulers())
                .subscribeWith(object : ApiSubscriber<EmptyResponse>() {
                    // Success is ignored here; a result's status changes only through the bus
                    // event handled in subscribeEvents.
                    override fun onSuccess(model: EmptyResponse) {
                    }

                    override fun showError(code: Int, message: String) {
                        // Messages go through the view, so they are dropped when no view is
                        // attached.
                        view?.showMessage(message)
                    }

                    override fun onFinish() {
                    }

                    override fun onNetworkError() {
                        view?.showMessage(ResourceUtils.getString(R.string.network_error))
                    }
                })
                .also { addRxDisposed(it.disposable) }
    }

    private fun subscribeEvents() {
        addRxDisposed(
            RxBus.getInstance().toObservable(FamilyStringPair::class.java)
                .filter(FamilyEventUserFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    dataCache.forEach {
                        // Only SearchResultBinder.Model entries whose id equals the event's second
                        // value change; other entries keep their status.
                        if (it is SearchResultBinder.Model && it.id == event.second) {
                            it.status = 2
                        }
                    }
                    // observeOn above puts this cache change and view call on the main thread.
                    view?.showItems(dataCache, hasMore)
                }
        )
    }

    companion object {
        private object FamilyEventUserFilter : Predicate<FamilyStringPair> {
            override fun test(it: FamilyStringPair): Boolean {
                // The current user's ID is read for each event, so events for any other user are
                // dropped.
                return it.first == UserManager.getUserID()
            }
        }
    }
}
