/*
 * Drives the family home's task card. Subclasses load the card, and onTaskReceive claims a task's
 * reward from the server. On success it copies the returned status onto the list bean, redraws the
 * card and passes the returned bank to onUserBankUpdated. It then opens either the check-in dialog
 * or the task dialog. Errors become toasts. The request runs on the io scheduler, reports on the
 * main thread, and its subscription joins the presenter's disposables.
 */
package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskGetPresentBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.familylib.bean.FamilyUserBankBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Loads a family's task card ([familyId]) and receives its tasks' rewards. */
abstract class BaseTaskCardPresenter : BasePresenter<FamilyTasksView>() {

    override fun getViewClass(): Class<*> = FamilyTasksView::class.java

    abstract val familyId: String?

    abstract fun loadTaskCard()

    /** The user's silver, gold and diamonds after a reward. */
    open fun onUserBankUpdated(bean: FamilyUserBankBean?) {
    }

    /** Receives the reward of [bean], a task of the card [type]; a check-in's and a task's show in dialogs of their own. */
    fun onTaskReceive(type: String, bean: FamilyTaskListBean, isCheckIn: Boolean, task: FamilyTaskBean?) {
        // Shown before the request and hidden again only in onFinish.
        view?.showProgress()
        val observer = object : ApiSubscriber<FamilyTaskCheckInDialogBean>() {
            override fun onData(data: FamilyTaskCheckInDialogBean?) {
                // A null response or a null body changes nothing and opens no dialog.
                data?.data?.let {
                    // The bean is changed in place, so the card shows the new status once
                    // notifyDataChanged runs.
                    bean.status = it.status
                    bean.statusDes = it.statusDes
                    view?.notifyDataChanged()
                    onUserBankUpdated(it.userBank)
                    if (isCheckIn) {
                        view?.showCheckInDialog(it, bean, task)
                    } else {
                        view?.showTaskDialog(it, bean, task)
                    }
                }
            }

            override fun onFinish() {
                view?.hideProgress()
            }

            override fun showError(errorCode: Int, message: String?) {
                message?.let { showToast(it) }
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        // The request names the card type and the task's key.
        FamilyApiClient.API.getPresent(FamilyTaskGetPresentBean(type, bean.key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        // Registered so the call is disposed along with the presenter.
        addDisposable(observer.disposable)
    }
}
