/*
 * Presents the join-family recommendation list and sends join requests for it. joinFamily posts
 * the request and reports its outcome only through toasts. The list changes only when a
 * FamilyStringPair for the current user arrives on RxBus, which attachView starts listening for.
 * That handler marks matching RecommendModel entries in the inherited dataCache and redraws the
 * whole cache with the current hasMore flag.
 */
package com.lorrenia.quasato.familylib.presenter

import android.annotation.SuppressLint
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxUtils
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familyinterface.data.FamilyStringPair
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.FamilyRecommendItem
import com.lorrenia.quasato.familylib.base.BaseFamilyJoinPresenter
import com.lorrenia.quasato.familylib.base.FamilyJoinView
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.general.bean.TabBean
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate

class FamilyJoinPresenter(tab: TabBean?, transform: (FamilyInfoBean) -> Any) : BaseFamilyJoinPresenter(tab, transform) {

    override fun attachView(v: FamilyJoinView?) {
        super.attachView(v)
        // The bus subscription starts here, so events are consumed only once a view has been
        // attached.
        subscribeJoinEvents()
    }

    @SuppressLint("CheckResult")
    override fun joinFamily(familyId: String?, showTip: Boolean) {
        FamilyApiClient
            .joinFamily(familyId)
            .compose(RxUtils.applyRefreshRequestSchedulers())
            .subscribeWith(object : ApiSubscriber<EmptyResponse>() {
                override fun onSuccess(model: EmptyResponse) {
                    // showTip only gates the success toast; a successful join leaves dataCache
                    // untouched, because the bus event updates the list instead.
                    if (showTip) ToastUtils.showToast(ResourceUtils.getString(R.string.family_sent_application))
                }

                override fun showError(code: Int, message: String) {
                    // Server errors go through the view, so nothing appears when no view is
                    // attached, unlike the success toast, which uses ToastUtils directly.
                    view?.showToast(message)
                }

                override fun onFinish() {
                }

                override fun onNetworkError() {
                    view?.showToast(ResourceUtils.getString(R.string.network_error))
                }
            })
            .also { addRxDisposed(it.disposable) }
    }

    private fun subscribeJoinEvents() {
        addRxDisposed(RxBus.getInstance()
                .toObservable(FamilyStringPair::class.java)
                .filter(Companion.FamilyJoinEventFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    dataCache.forEach {
                        // For example, an event whose second value is "42" sets joinState to 2 on
                        // every RecommendModel with id "42"; other item types in dataCache are
                        // skipped.
                        if (it is FamilyRecommendItem.RecommendModel && it.id == event.second) {
                            it.joinState = 2
                        }
                    }
                    view?.showItems(dataCache, hasMore)
                }
        )
    }

    companion object {
        private object FamilyJoinEventFilter : Predicate<FamilyStringPair> {
            override fun test(it: FamilyStringPair): Boolean {
                // Keeps only events whose first value equals the current user's ID, read again as
                // each event arrives.
                return it.first == UserManager.getUserID()
            }
        }
    }
}
