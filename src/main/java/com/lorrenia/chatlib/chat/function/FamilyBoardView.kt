/*
 * Declares what the family board screen can show: the board content, a name, a notice, a coded
 * message, an empty state, loading and refresh indicators and edit mode. It can also dismiss
 * itself.
 */
package com.lorrenia.chatlib.chat.function

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean

interface FamilyBoardView : MvpView {
    fun setEditable(isEditable: Boolean)

    fun showName(info: String)

    fun showEmpty()

    fun hideLoading()

    fun setRefreshing(isRefreshing: Boolean)

    fun showBoardCode(code: Int, info: String)

    fun showNotice(info: String)

    fun showBoard(boardBean: FamilyBoardBean)

    fun showLoading()

    fun dismissBoard()
}
