package com.lorrenia.quasato.share

import com.lorrenia.framework.fragment.mvp.BasePresenter
import java.util.ArrayList

/**
 * 支持分享的页面的 Presenter 的协议
 *
 * 您的 Presenter 需要实现以下功能
 * * 管理分享功能的可用性
 * * 处理分享流程
 */
abstract class SharePresenter : BasePresenter<ShareView>() {
    /**
     * 分享操作
     */
    abstract fun shareContent(shareId: String, shareType: String, shareTarget: ArrayList<String>)

    /**
     * 查询是不是可以分享
     *
     * @return 返回是不是可以分享
     */
    abstract fun isShareable(shareId: String, shareType: ArrayList<String>): Boolean

    /**
     * 获取可以分享的目标
     *
     * @return 返回可以分享的目标列表
     */
    abstract fun getShareTargets(shareId: String, shareTypeTarget: ArrayList<String>): List<String>

    /**
     * 刷新的操作
     */
    abstract fun refresh()

    /**
     * 用于绑定 View 的类
     */
    override fun getViewClass(): Class<ShareView> {
        // Binds this presenter to ShareView, so every subclass drives a view that implements
        // ShareView.
        return ShareView::class.java
    }
}
