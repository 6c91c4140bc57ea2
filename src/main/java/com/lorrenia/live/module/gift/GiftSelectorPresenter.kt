/*
 * Declares the two loads the gift panel needs and binds the presenter to GiftBalanceView as its
 * view type.
 */
package com.lorrenia.live.module.gift

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class GiftSelectorPresenter : BasePresenter<GiftBalanceView>(){
    override fun getViewClass(): Class<*> {
        return GiftBalanceView::class.java
    }
    abstract fun loadBalance()
    abstract fun loadBanner(workTypeByPage: String, workId: String)
}
