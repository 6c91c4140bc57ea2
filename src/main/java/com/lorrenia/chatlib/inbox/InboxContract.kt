package com.lorrenia.chatlib.inbox

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface InboxContract {
    interface InboxView : MvpView {

    }

    /**
     * Binds the view class only and has no other behavior.
     */
    class InboxPresenter : BasePresenter<InboxView>() {
        override fun getViewClass(): Class<*> = InboxView::class.java
    }
}
