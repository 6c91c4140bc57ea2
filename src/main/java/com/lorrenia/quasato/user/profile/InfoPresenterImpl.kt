package com.lorrenia.quasato.user.profile

/**
 * Concrete presenter whose only member reports InfoView as its view class.
 */
class InfoPresenterImpl : InfoContract.InfoPresenter() {
    override fun getViewClass(): Class<*> {
        return InfoContract.InfoView::class.java
    }
}
