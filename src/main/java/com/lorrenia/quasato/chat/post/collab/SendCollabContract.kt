/*
 * Defines the contract between the collab screen and its presenter. The view exposes list,
 * refresh-end and state callbacks plus a title setter. The presenter receives a CollabInboxSource
 * model and handles the refresh and load-more requests.
 */
package com.lorrenia.quasato.chat.post.collab

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface SendCollabContract {

    interface View2 : MvpView {

        fun setTitle2(data: CollabInboxSource)

        //显示item
        fun showItems(models: List<Any>);

        //完成刷新
        fun finishRefresh();

        //显示错误
        fun showError();

        // show content
        fun showContent();

        // show empty
        fun showEmpty();
    }

    abstract class Presenter : BasePresenter<View2>() {
        abstract fun attachModel(source: CollabInboxSource)

        abstract fun loadMore();

        abstract fun refresh();
    }
}
