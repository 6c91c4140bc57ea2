/*
 * Drives the task list screen. On each resume, loadData checks whether today's check-in has
 * happened, then loads the user's bank and the task list, with an automatic check-in when one is
 * due. Each request has its own busy flag, so a repeat call made while one is running is dropped.
 * A shared counter shows the loading indicator once for overlapping requests and hides it when the
 * last one ends. Fetched tasks are kept in server order and shown to the view as a shuffled copy.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.BaseTaskListPresenter
import com.lorrenia.quasato.familylib.bean.FamilyTaskBaseBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskPageDataBean
import com.lorrenia.quasato.familylib.bean.FamilyUserBankBean
import com.lorrenia.quasato.familylib.bean.FamilyUserBankResponseBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TaskListPresenter : BaseTaskListPresenter() {

    /**
     * Keeps the order the server returned; the view only ever receives shuffled copies from
     * copyTasks.
     */
    var tasks: List<FamilyTaskBaseBean>? = null
    /**
     * Counts requests between showLoading and hideLoading; the indicator stays visible while this
     * is above zero.
     */
    private var loadingCount = 0
    /**
     * These three flags are set when a request starts and cleared in its onFinish.
     */
    var checkingIn = false
    var loadingTasks = false
    var loadingMoney = false

    override fun resume() {
        super.resume()
        loadData()
    }

    /**
     * 加载任务数据
     */
    override fun loadData() {
        // With skip false and a last check-in earlier today, the list and bank load in parallel
        // with no check-in. With skip true, or a last check-in yesterday, only the bank loads
        // first, and the check-in and list start after it finishes.
        val isSkipDailyCheckIn = AppPreferences.instance.skipDailyCheckIn
        /**
         * 今天已签到（且不跳过签到）：只更新资产信息，并获取最新的任务列表；
         * 否则加载资产后再自动签到。
         */
        if (!isSkipDailyCheckIn &&
                DateUtils2.isSameDay(System.currentTimeMillis(), UserPreferences.instance.lastCheckInTime)) {
            UserPreferences.instance.isShowCheckInDialog = false
            loadTaskList()
            loadUserMoney(false)
        } else {
            UserPreferences.instance.isShowCheckInDialog = true
            loadUserMoney(true)
        }
    }

    /**
     * 自动补签
     */
    override fun autoCheckIn() {
        // Drops a second check-in while one is in flight.
        if (checkingIn) {
            return
        }
        checkingIn = true
        showLoading()
        val observer = object : ApiSubscriber<FamilyTaskCheckInDialogBean>() {
            override fun onData(family: FamilyTaskCheckInDialogBean?) {
                // The check-in time is saved on success and also on a server error, so loadData
                // will not retry on the same day. A network error saves nothing, so the next
                // resume tries again.
                UserPreferences.instance.lastCheckInTime = System.currentTimeMillis()
                family?.data?.apply {
                    // The returned bank goes through onUserBankUpdated, which passes true to the
                    // view, before the check-in dialog opens.
                    onUserBankUpdated(userBank)
                    view?.showCheckInDialog(this)
                }
            }

            override fun onFinish() {
                checkingIn = false
                hideLoading()
            }

            override fun showError(errorCode: Int, message: String?) {
                UserPreferences.instance.lastCheckInTime = System.currentTimeMillis()
                message?.let {
                    showToast(it)
                }
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }

        FamilyApiClient.API.autoCheckIn()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        addDisposable(observer.disposable)
    }

    /**
     * 签到结束后，更新用户信息
     */
    override fun onUserBankUpdated(bean: FamilyUserBankBean?) {
        super.onUserBankUpdated(bean)
        bean?.let {
            // true marks a bank update that came from a check-in; a plain bank load passes false.
            view?.updateUserBank(it, true)
        }
    }

    /**
     * 加载用户资产，并判断是否需要自动补签
     */
    override fun loadUserMoney(checkInAfter: Boolean) {
        // A call made while a bank load is running is dropped together with its checkInAfter, so
        // no check-in follows from that call.
        if (loadingMoney) {
            return
        }
        loadingMoney = true
        showLoading()
        val observer = object : ApiSubscriber<FamilyUserBankResponseBean>() {
            override fun onData(bankBean: FamilyUserBankResponseBean?) {
                bankBean?.item?.let {
                    view?.updateUserBank(it, false)
                }
            }

            // The check-in and list requests start in onFinish, so they follow the bank request
            // whether it succeeded or failed.
            override fun onFinish() {
                loadingMoney = false
                hideLoading()
                if (checkInAfter) {
                    autoCheckIn()
                    loadTaskList()
                }
            }

            // Bank load failures are silent; the view keeps whatever bank data it had.
            override fun showError(errorCode: Int, message: String?) {
            }

            override fun onNetworkError() {

            }
        }

        FamilyApiClient.API.getUserMoney()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        addDisposable(observer.disposable)
    }

    /**
     * 复制一份任务列表并打乱顺序
     */
    private fun copyTasks(): List<FamilyTaskBaseBean> {
        // Copying keeps tasks in server order despite the shuffle; a null tasks gives an empty
        // list.
        val copyList = mutableListOf<FamilyTaskBaseBean>()
        tasks?.let { copyList.addAll(it) }
        copyList.shuffle()
        return copyList
    }

    private fun showLoading() {
        // Example: starting the bank and list loads moves the count 0→1→2 and shows the indicator
        // once; the finishes take it 2→1→0, and only the last one hides it.
        if (loadingCount == 0) {
            view?.showLoading()
        }
        loadingCount++
    }

    private fun hideLoading() {
        loadingCount--
        if (loadingCount == 0) {
            view?.hideLoading()
        }
    }

    private fun loadTaskList() {
        if (loadingTasks) {
            return
        }
        loadingTasks = true
        showLoading()
        val observer = object : ApiSubscriber<FamilyTaskPageDataBean>() {
            override fun onData(familyTaskBean: FamilyTaskPageDataBean?) {
                // A response without data sets tasks to null and skips the view call, so the list
                // on screen stays as it was.
                tasks = familyTaskBean?.data?.mappedItems
                tasks?.let {
                    view?.showTaskList(copyTasks())
                }
            }

            override fun onFinish() {
                loadingTasks = false
                hideLoading()
            }

            override fun showError(errorCode: Int, message: String?) {
                // Unlike the bank load, list failures are reported to the view as a message or a
                // network-error state.
                view?.showErrorMessage(message)
            }

            override fun onNetworkError() {
                view?.showNetworkError()
            }
        }

        FamilyApiClient.API.getFamilyTask(UserManager.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        addDisposable(observer.disposable)
    }

}
