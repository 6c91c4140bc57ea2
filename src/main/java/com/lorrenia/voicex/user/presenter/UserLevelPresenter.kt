/*
 * Loads the level screen's data from the API and turns it into header values plus a flat list of
 * rows for the view. Each load starts the view's refresh spinner, keeps the cached user's level in
 * sync and posts level and task-completion events on RxBus. The row list is kept in taskItems,
 * rebuilt on each non-empty response and handed to the view as the same instance; an empty
 * response keeps the earlier rows. Errors switch the view to its warning state, and the spinner
 * stops in onFinish.
 */
package com.lorrenia.voicex.user.presenter

import com.lorrenia.common.event.LevelTaskCompleteEvent
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserLevelUpdateEvent
import com.lorrenia.quasato.user.network.ApiServiceHolder
import com.lorrenia.voicex.user.bean.LevelDataBean
import com.lorrenia.voicex.user.bean.TaskListBean
import com.lorrenia.voicex.user.bean.TaskRewardItemData
import com.lorrenia.voicex.user.bean.TaskRewardListBean
import com.lorrenia.voicex.user.bean.TaskTitleBean
import com.lorrenia.voicex.user.contract.LevelContract
import io.reactivex.disposables.Disposable

class UserLevelPresenter : LevelContract.LevelPresenter() {
    companion object {
        private var cacheKey = "cache_key_my_level"
    }

    /**
     * Rows in display order: an optional task title plus TaskListBean, then an optional reward
     * title plus TaskRewardListBean. The list persists across loads, so a later empty response can
     * keep the rows already shown.
     */
    private val taskItems = mutableListOf<Any>()

    override fun loadLevelData() {
        view?.showError()
        ApiServiceHolder.api.getLevelData()
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<LevelDataBean?>() {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Registers the subscription with the presenter, so it is tracked with the
                    // presenter's other disposables.
                    addDisposable(d)
                }

                override fun onSuccess(levelDataBean: LevelDataBean) {
                    if (levelDataBean != null) {

                        val userLevel = UserManager.getUser()?.userLevel
                        // The cache is updated and UserLevelUpdateEvent posted only when the
                        // server level differs from the cached one. With no logged-in user the
                        // comparison is against null, so the event is posted with a null user id.
                        if (levelDataBean.crtLevel != userLevel) {
                            UserManager.getUser()?.userLevel = levelDataBean.crtLevel
                            //通知经验UI及数据更新
                            RxBus.getInstance().post(
                                UserLevelUpdateEvent(
                                    UserManager.getUser()?.userID,
                                    levelDataBean.crtLevel
                                )
                            )
                        }

                        // Posted on every successful response, whether or not the level changed.
                        RxBus.getInstance().post(LevelTaskCompleteEvent(levelDataBean.isCompleteAllTask))

                        // A response with neither tasks nor rewards is handled here. On a first
                        // load the header is filled and the warning panel is shown. If rows from
                        // an earlier load exist, nothing is sent to the view, so the header and
                        // list keep their previous values.
                        if (CollectionUtils.isEmpty(levelDataBean.taskList) && CollectionUtils.isEmpty(levelDataBean.rewardList)) {
                            if (taskItems.isEmpty()) {
                                view?.apply {
                                    showLevelData(levelDataBean, null)
                                    showLoading()
                                }
                            }
                            return
                        }

                        taskItems.clear()
                        levelDataBean.taskList?.let { tasks ->
                            //taskTitle
                            TaskTitleBean(
                                ResourceUtils.getString(R.string.voicex_level_how_to_level_up),
                                ResourceUtils.getString(R.string.voicex_level_tasks_everyday)
                            ).let {
                                taskItems.add(it)
                            }
                            taskItems.add(TaskListBean(tasks))
                        }


                        levelDataBean.rewardList?.let { rewards ->
                            TaskTitleBean(ResourceUtils.getString(R.string.voicex_level_reward)).let {
                                taskItems.add(it)
                            }
                            // Copied so the placeholder can be appended without changing the
                            // response's list; the placeholder with rewardType 100 always ends the
                            // reward row.
                            val rewardList = rewards.toMutableList()
                            rewardList.add(TaskRewardItemData().apply {
                                rewardName = ResourceUtils.getString(R.string.voicex_level_unknown_reward)
                                rewardDescription = ResourceUtils.getString(R.string.voicex_level_coming_soon)
                                rewardIcon = ResourceUtils.getDrawable(R.drawable.ic_level_reward_unknow)
                                rewardType = 100
                            })
                            taskItems.add(TaskRewardListBean(rewardList))
                        }


                        // The view receives taskItems itself, which the next non-empty load clears
                        // and refills.
                        view?.showLevelData(levelDataBean, taskItems)
                    }
                }

                override fun onFinish() {
                    view?.showTasks()
                }

                // API errors and network errors both put the view into its warning state.
                override fun showError(followRoomModelResponseModelResponse: Int, s: String?) {
                    view?.showLoading()
                }

                override fun onNetworkError() {
                    view?.showLoading()
                }
            })

    }

    override fun getViewClass(): Class<*> = LevelContract.LevelView::class.java
}
