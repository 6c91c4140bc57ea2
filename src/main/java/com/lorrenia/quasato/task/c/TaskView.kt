/*
 * View contract that a task screen implements, so that its presenter can push tips, awards, error
 * text, and the task list together with its DataBean.
 */
package com.lorrenia.quasato.task.c

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.task.bean.AwardsBean
import com.lorrenia.quasato.task.bean.DataBean

interface TaskView : MvpView {
    fun showTips(tips: String)
    fun showAwards(awards: AwardsBean)
    fun showErrorMessage(msg: String)
    fun showTaskList(list: List<*>, dataBean: DataBean)
}
