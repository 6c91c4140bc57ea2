/*
 * View fed by the tabs presenter, which receives either the tab response or a load error.
 */
package com.lorrenia.recorder.recorderlib.picksong.presenter

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.recorder.recorderlib.picksong.bean.PickSongMainRes

interface PickSongTabsView : MvpView {
    fun showTabs(model: PickSongMainRes)
    fun showLoadError()
}
