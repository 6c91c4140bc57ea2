/*
 * Declares the select-mode contract. View2 shows selectable items and text, switches select mode,
 * enables sending and can dismiss itself. The Presenter toggles single messages, sends or clears
 * the selection, and reports the mode and the selected items. It binds to View2 through
 * getViewClass.
 */
package com.lorrenia.chatlib.chat.function

import com.lorrenia.chatlib.chat.model.SelectMessageModel
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.chatinterfacelib.bean.ChatSelectBean

interface ChatSelectContract {
    interface View2 : MvpView {
        fun showSelectItems(items: List<Any>)

        fun showText(text: String)

        fun setSelectMode(select: Boolean)

        fun setSendEnabled(enable: Boolean)

        fun dismiss()

    }

    abstract class Presenter : BasePresenter<View2>() {
        override fun getViewClass(): Class<*> {
            // Class of the View2 interface
            return ChatSelectContract.View2::class.java
        }

        abstract fun toggleMessage(message: SelectMessageModel)

        abstract fun sendSelected()

        abstract fun clearSelection()

        abstract fun isSelectMode(): Boolean

        abstract fun getSelectedItems(): List<ChatSelectBean>
    }
}
