/*
 * Gives task presenters a shared reward-claim flow. claimTaskReward shows loading and requests the
 * reward on an IO thread, with results delivered on the main thread. On success it copies the new
 * status into the claimed item, lowers sibling totals for some parent task types, and passes the
 * returned bank data to the onUserBankUpdated hook. It then refreshes the list and opens one of
 * two dialogs. Subclasses override the hook to react to the new balance.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.common.event.LoadingEvent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.TaskRewardContractPresenter
import com.lorrenia.quasato.familylib.base.TaskRewardView
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskGetPresentBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.familylib.bean.FamilyUserBankBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class BaseTaskRewardPresenter<V : TaskRewardView> : TaskRewardContractPresenter<V>() {

    /**
     * 领取任务奖励
     */
    fun claimTaskReward(type: String, bean: FamilyTaskListBean, showDialog: Boolean, parentTask: FamilyTaskBean?) {
        view?.showLoading()
        val observer = object : ApiSubscriber<FamilyTaskCheckInDialogBean>() {
            override fun onData(family: FamilyTaskCheckInDialogBean?) {
                // A LoadingEvent(true) is posted on RxBus as soon as onData runs, even when the
                // response or its data is null.
                RxBus.getInstance().post(LoadingEvent(true))
                family?.data?.apply {
                    bean.status = status
                    bean.statusDes = statusDes
                    // For parent types other than the two named ones, every item in the parent's
                    // list has bean.num subtracted from its total, so a total of 10 with num 3
                    // becomes 7. With a null parentTask the condition holds but forEach has
                    // nothing to visit.
                    if (parentTask?.type != "daily_family_task" && parentTask?.type != "captain_exclusive_task") {
                        parentTask?.list?.forEach {
                            it.total = it.total - bean.num
                        }
                    }
                    // Runs before notifyListChanged and the dialogs, so a subclass sees the new
                    // bank data first; the base hook does nothing.
                    onUserBankUpdated(userBank)
                    view?.notifyListChanged()
                    // Both dialogs receive the same response data, claimed item and parent task;
                    // showDialog only selects which one opens.
                    if (showDialog) {
                        view?.showCheckInCompleteDialog(this, bean, parentTask)
                    } else {
                        view?.showCheckInRewardDialog(this, bean, parentTask)
                    }
                }

            }

            // Hides the indicator shown at the start of claimTaskReward.
            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(errorCode: Int, message: String?) {
                message?.let {
                    showToast(it)
                }
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }

        // The request identifies the reward by the given type plus the claimed item's key.
        FamilyApiClient.API.getPresent(FamilyTaskGetPresentBean(type, bean.key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        // Registers the subscription with the presenter so it can be disposed with the others.
        addDisposable(observer.disposable)
    }

    /**
     * 领取奖励后，更新用户资产信息
     */
    open fun onUserBankUpdated(bean: FamilyUserBankBean?) {
    }
}
