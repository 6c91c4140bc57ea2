/*
 * Declares the MVP pair for notification settings, where the presenter loads and saves them. The
 * view shows a loading state, the loaded NotificationSetBean or an error. It also exposes its
 * checkboxes as a SparseArray, which may be null.
 */
package com.lorrenia.quasato.settings

import android.util.SparseArray
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.bean.NotificationSetBean
import com.lorrenia.quasato.bean.RequestBean.NotificationSetRequest
import com.lorrenia.quasato.view.AbleInterceptCheckedCheckBox

interface NotificationSetContract {
    abstract class Presenter : BasePresenter<View2>() {
        /**
         * 加载设置
         */
        abstract fun loadNotificationSet()

        /**
         * 保存设置
         */
        abstract fun saveNotificationSet(requestBean: NotificationSetRequest)
    }

    interface View2 : MvpView {
        fun showLoading()
        fun showNotificationSet(result: NotificationSetBean)
        fun getCheckBoxes(): SparseArray<AbleInterceptCheckedCheckBox>?
        fun showError()
    }
}
