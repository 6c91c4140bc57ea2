/*
 * Callbacks the billboard presenter uses: showLoading on attach, refresh per event.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.lorrenia.framework.fragment.mvp.MvpView

interface BillboardView : MvpView {
    /**
     * 设置菊花
     */
    fun showLoading()

    /**
     * 刷新页面
     */
    fun refresh()
}
