/*
 * View contract for showing and clearing the preset chat phrase list.
 */
package com.lorrenia.ktvlib.contract

import com.lorrenia.framework.fragment.mvp.MvpView

interface ChatSelectView : MvpView {

    /**
     * 显示聊天预设列表
     */
    fun showSelectList(items: List<Any>)

    fun clearItems()
}
