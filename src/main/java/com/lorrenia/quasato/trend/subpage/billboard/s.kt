/*
 * Drives a BillboardView: it shows the loading state as soon as a view attaches, then refreshes
 * that view on the main thread each time a TrendChannelHolder event is posted to RxBus.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.trend.channel.TrendChannelHolder
import io.reactivex.android.schedulers.AndroidSchedulers

class BillboardPresenter2 : BasePresenter<BillboardView>() {

    override fun getViewClass(): Class<*> {
        return BillboardView::class.java
    }

    override fun attachView(view: BillboardView) {
        super.attachView(view)
        // Loading is shown before the subscription exists, so the spinner stays until the first
        // channel event calls refresh.
        getView()?.showLoading()
        addDisposable(
            RxBus.getInstance().toObservable(TrendChannelHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // getView() returns null once no view is attached, and the safe call then skips
                // the refresh.
                getView()?.refresh()
            })
    }


}
