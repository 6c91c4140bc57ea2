/*
 * Presenter contract whose implementations fetch tasks from a string parameter map.
 */
package com.lorrenia.quasato.task.c

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class TaskPresenter<V : TaskView> : BasePresenter<TaskView>() {
    abstract fun requestTasks(params: Map<String, String>)
}
