package com.quasato.lorrenia.capturelib.pickbgm.impl

import com.lorrenia.framework.utils.Logger
import com.quasato.lorrenia.capturelib.network.CaptureApiClient
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmMainPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads the music picker's tabs; when they can't be had, the view shows its retry state.
 */
class BgmPickerPresenterImpl : BgmMainPresenter() {

    /** token: the current music's recording id; from: the current topic's id. */
    override fun loadBgmList(token: String?, from: String?) {
        addDisposable(CaptureApiClient.instance.service()
                .getBgmMainTabs(token, from)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.showBgmMain(it) }, {
                    Logger.error("bgm tabs can't be loaded", it)
                    view?.showLoading()
                }))
    }
}
