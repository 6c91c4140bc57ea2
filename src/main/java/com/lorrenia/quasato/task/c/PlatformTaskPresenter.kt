package com.lorrenia.quasato.task.c

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.task.bean.AwardsDataBean
import com.lorrenia.quasato.task.bean.DataBean
import com.lorrenia.quasato.task.bean.PointsBean
import com.lorrenia.quasato.task.view.TaskIconUrls

/**
 * The daily tasks page's presenter: the user's tasks and points from the server (task info), and the award of a point
 * that the user's points reached, claimed from the server (receive award) and shown, after which the tasks load anew.
 */
class PlatformTaskPresenter : TaskPresenter<TaskView>() {

    private val api get() = QuasaToApplication.getApplicationComponent().httpClient
    private var tasks: DataBean? = null

    override fun getViewClass(): Class<*> = TaskView::class.java

    override fun requestTasks(params: Map<String, String>) {
        api.fetchTaskInfo(HashMap<String, Any>(params), object : ApiSubscriber<DataBean>() {
            override fun onData(dataBean: DataBean?) {
                val info = dataBean?.data ?: return
                tasks = dataBean
                TaskIconUrls.setIconBaseUrl(info.baseUrl)
                info.tips?.let { view?.showTips(it) }
                view?.showTaskList(info.taskBean ?: emptyList<Any>(), dataBean)
            }

            override fun showError(errorCode: Int, error: String?) {
                view?.showErrorMessage(error ?: ResourceUtils.getString(R.string.tip_unknown_error))
            }

            override fun onNetworkError() {
                view?.showErrorMessage(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
            }
        })
    }

    /** Claims the award of a daily or weekly point (the one that the last task info holds). */
    fun receiveAward(point: PointsBean) {
        val daily = tasks?.data?.dailyPoints?.pointsList?.contains(point) == true
        api.receiveAward(mapOf<String, Any>("type" to if (daily) "daily" else "weekly", "value" to (point.value ?: "")),
                object : ApiSubscriber<AwardsDataBean>() {
                    override fun onData(awards: AwardsDataBean?) {
                        awards?.data?.let { view?.showAwards(it) }
                        requestTasks(emptyMap())
                    }

                    override fun showError(errorCode: Int, error: String?) {
                        view?.showErrorMessage(error ?: ResourceUtils.getString(R.string.tip_unknown_error))
                    }

                    override fun onNetworkError() {
                        view?.showErrorMessage(ResourceUtils.getString(R.string.network_error))
                    }

                    override fun onFinish() {
                    }
                })
    }
}
