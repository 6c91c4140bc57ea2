package com.lorrenia.quasato.familylib.base

import com.lorrenia.quasato.familylib.bean.FamilyTaskBaseBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogDataBean
import com.lorrenia.quasato.familylib.bean.FamilyUserBankBean

/** The family task page: the user's bank, today's check-in and the task cards. */
interface FamilyTaskView : TaskRewardView {
    fun showCheckInDialog(data: FamilyTaskCheckInDialogDataBean)
    fun updateUserBank(data: FamilyUserBankBean, flag: Boolean)
    fun showTaskList(data: List<FamilyTaskBaseBean>)
    fun showErrorMessage(message: String?)
    fun showNetworkError()
}
