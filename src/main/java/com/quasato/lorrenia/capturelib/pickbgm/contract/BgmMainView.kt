/*
 * View contract for the main bgm screen: show loading, then render a BgmMainRes.
 */
package com.quasato.lorrenia.capturelib.pickbgm.contract

import com.quasato.lorrenia.capturelib.pickbgm.model.BgmMainRes
import com.lorrenia.framework.fragment.mvp.MvpView

interface BgmMainView : MvpView {

    fun showLoading()

    fun showBgmMain(res: BgmMainRes)

}
