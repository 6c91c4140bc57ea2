package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.BasePresenter

/** A presenter of a page of task rewards. */
abstract class TaskRewardContractPresenter<V : TaskRewardView> : BasePresenter<V>()
