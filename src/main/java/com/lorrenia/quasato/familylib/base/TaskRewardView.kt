package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogDataBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean

/** A page whose tasks' rewards the user receives: an exchange shows the rewards, a task's reward today's experience too. */
interface TaskRewardView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun notifyListChanged()
    fun showCheckInCompleteDialog(data: FamilyTaskCheckInDialogDataBean, itemBean: FamilyTaskListBean, taskBean: FamilyTaskBean?)
    fun showCheckInRewardDialog(data: FamilyTaskCheckInDialogDataBean, itemBean: FamilyTaskListBean, taskBean: FamilyTaskBean?)
}
