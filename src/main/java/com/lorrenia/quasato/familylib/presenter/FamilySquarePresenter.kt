/*
 * Loads the family square tabs and closes the screen on a bus event. loadData fetches the tab list
 * and shows loading as soon as the request is subscribed. It then hands the view the tabs, an
 * empty state or an error. attachView also subscribes to FamilyLabelPair events and calls finish
 * on the view when one is for the current user.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxUtils
import com.lorrenia.quasato.familyinterface.data.FamilyLabelPair
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.BaseFamilySquarePresenter
import com.lorrenia.quasato.familylib.base.FamilySquareView
import com.lorrenia.quasato.familylib.bean.FamilySquareBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers

class FamilySquarePresenter : BaseFamilySquarePresenter() {

    override fun attachView(v: FamilySquareView?) {
        super.attachView(v)
        // Starts the finish-event subscription once the view is attached.
        subscribeFinishEvents()
    }

    override fun loadData() {
        loadSquareTabs()
    }

    private fun loadSquareTabs() {
        FamilyApiClient
                .API
                .getFamilySquareTabs()
                .compose(RxUtils.applyRefreshRequestSchedulers())
                .doOnSubscribe { view?.showLoading() }
                .subscribeWith(object : ApiSubscriber<FamilySquareBean>() {
                    override fun onSuccess(model: FamilySquareBean) {
                        // isEmpty() != false is true both for an empty list and for a null
                        // tabLists, so a missing list shows the empty state rather than tabs.
                        if (model.tabLists?.isEmpty() != false) {
                            view?.showEmpty()
                        } else {
                            view?.showTabs(model)
                        }
                    }

                    override fun onFinish() {
                    }

                    override fun showError(code: Int, message: String?) {
                        // A null message falls back to the unknown-error text.
                        view?.showError(message ?: ResourceUtils.getString(R.string.tip_unknown_error))
                    }

                    override fun onNetworkError() {
                        view?.showError(ResourceUtils.getString(R.string.network_error_tips))
                    }
                })
                .also { addRxDisposed(it.disposable) }
    }

    private fun subscribeFinishEvents() {
        addRxDisposed(RxBus.getInstance()
                .toObservable(FamilyLabelPair::class.java)
                .filter { it.first == UserManager.getUserID() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { view?.finish() }
        )
    }
}
