package com.lorrenia.chatlib.group.edit

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * The page that edits a chat group's name (one line) or description (several lines).
 */
interface ChatEditContract {

    interface ChatEditView : MvpView {
        fun setTitle(title: String)

        fun setMaxLength(length: Int)

        fun setContent(content: String)

        /** The text was saved: the page closes and hands it to the page that opened it. */
        fun finishWithResult(result: String)

        fun setProgressVisible(visible: Boolean)
    }

    abstract class ChatEditPresenter : BasePresenter<ChatEditView>() {
        /** Saves content as the group's name or description. */
        abstract fun saveContent(content: String)

        override fun getViewClass(): Class<*> = ChatEditView::class.java
    }
}
