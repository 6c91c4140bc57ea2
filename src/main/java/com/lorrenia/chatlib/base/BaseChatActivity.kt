package com.lorrenia.chatlib.base

import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * The chat pages' base: an MVP page whose presenter each page creates and reads through presenter().
 */
abstract class BaseChatActivity : BaseMvpActivity<BasePresenter<*>, MvpView>(), MvpView {

    open fun presenter(): BasePresenter<*> = getPresenter()

    /** Called when the page's content is to be built again. */
    open fun onCreateContent() {
    }

    /** Called when the page's data is to be loaded again. */
    open fun onRefreshData() {
    }

    /** Called when the page starts loading its data. */
    open fun onLoadingStart() {
    }

    /** Called when the page's data has loaded. */
    open fun onLoadingEnd() {
    }
}
