package com.lorrenia.quasato.familylib.base

import com.lorrenia.quasato.familylib.presenter.BaseTaskRewardPresenter

/** Loads the task page: the user's bank, the day's check-in and the task cards. */
abstract class BaseTaskListPresenter : BaseTaskRewardPresenter<FamilyTaskView>() {

    override fun getViewClass(): Class<*> = FamilyTaskView::class.java

    abstract fun loadData()

    abstract fun autoCheckIn()

    abstract fun loadUserMoney(checkInAfter: Boolean)
}
