package com.lorrenia.quasato.share

import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * 支持分享功能的 View 的协议
 */
interface ShareView : MvpView {
    /**
     * 显示进度
     */
    fun showProgress(percent: Int)

    /**
     * 显示分享成功
     */
    fun showSuccess()

    /**
     * 显示分享失败
     */
    fun showError()
}
