/*
 * Abstract presenter for the main bgm screen: subclasses implement loadBgmList and report results
 * to BgmMainView.
 */
package com.quasato.lorrenia.capturelib.pickbgm.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class BgmMainPresenter : BasePresenter<BgmMainView>() {
    abstract fun loadBgmList(token: String?, from: String?)

    override fun getViewClass(): Class<*> {
        return BgmMainView::class.java
    }
}
