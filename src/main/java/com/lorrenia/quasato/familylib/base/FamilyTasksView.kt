/*
 * BaseTaskCardPresenter drives this card through these calls.
 */
package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familylib.bean.FamilyTaskBaseBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogDataBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean

/** The family home's task card. */
interface FamilyTasksView : MvpView {
    fun showTasks(data: MutableList<FamilyTaskBaseBean>)
    /**
     * Called after a list bean's status changes in place, to redraw the card without a new list.
     */
    fun notifyDataChanged()
    fun showProgress()
    fun hideProgress()
    /**
     * Both dialogs get the reward response together with the task's list bean and its parent task,
     * which may be null.
     */
    fun showCheckInDialog(data: FamilyTaskCheckInDialogDataBean, bean: FamilyTaskListBean, task: FamilyTaskBean?)
    fun showTaskDialog(data: FamilyTaskCheckInDialogDataBean, bean: FamilyTaskListBean, task: FamilyTaskBean?)
}
