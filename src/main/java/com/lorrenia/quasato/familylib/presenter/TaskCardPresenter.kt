/*
 * Loads a family's points card for the current user and shows it to the view as a task list of at
 * most one element. The card is requested again on every resume and whenever onUserBankUpdated
 * reports new bank data. Request failures are ignored.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.familylib.base.BaseTaskCardPresenter
import com.lorrenia.quasato.familylib.bean.FamilyTaskBaseBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCardDataBean
import com.lorrenia.quasato.familylib.bean.FamilyUserBankBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TaskCardPresenter : BaseTaskCardPresenter() {

    /**
     * Read lazily from intent2's "id" extra on first access; lazy keeps that result, so if intent2
     * is null then, familyId stays null for the presenter's lifetime.
     */
    override val familyId: String? by lazy { intent2?.getStringExtra("id") }
    /**
     * 加载积分卡信息
     */
    override fun loadTaskCard() {
        val observer = object : ApiSubscriber<FamilyTaskCardDataBean>() {
            override fun onData(data: FamilyTaskCardDataBean?) {
                // A null response or null mappedItems still calls showTasks, with an empty list
                // instead of a one-card list.
                val card = data?.mappedItems
                val tasks = mutableListOf<FamilyTaskBaseBean>()
                card?.let { tasks.add(it) }
                view?.showTasks(tasks)
            }

            override fun onFinish() {}

            override fun showError(errorCode: Int, message: String?) {}

            override fun onNetworkError() {}
        }

        FamilyApiClient.API.getFamilyTaskCard(UserManager.getUserId(), familyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        addDisposable(observer.disposable)
    }

    /**
     * The card is fetched again each time the screen resumes.
     */
    override fun resume() {
        super.resume()
        loadTaskCard()
    }

    /**
     * Any reported bank update triggers a fresh card request, whether or not the bean is null.
     */
    override fun onUserBankUpdated(bean: FamilyUserBankBean?) {
        super.onUserBankUpdated(bean)
        loadTaskCard()
    }
}
