package com.lorrenia.chatlib.request

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * 聊天請求列表（申請管理）契約介面
 */
class ChatRequestContract {

    /**
     * 聊天請求列表 View 介面
     */
    interface ChatRequestView : MvpView {
        /**
         * 顯示聊天請求列表
         */
        fun showRequests(requests: List<Any>)

        /**
         * 請求已被刪除
         */
        fun onRequestsRemoved()
    }

    /**
     * 聊天請求列表 Presenter 抽象類別
     */
    abstract class ChatRequestPresenter : BasePresenter<ChatRequestView>() {
        /** 載入聊天請求列表 */
        abstract fun loadRequests()

        /** 標記所有請求為已讀 */
        abstract fun markAllRead()

        /** 刪除指定請求 */
        abstract fun deleteRequest(id: Long)
    }
}
