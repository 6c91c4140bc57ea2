package com.lorrenia.recorder.recorderlib.record

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.recorder.recorderlib.ui.props.PropsController

interface PropsView : MvpView {

    /**
     * selectedIndex defaults to null, so the list can be shown without choosing an item.
     */
    fun showPropsList(propsList: List<PropsController.PropsItem>, selectedIndex: Int? = null)

    /**
     * @param to 哪一个index要显示，icon
     */
    fun showPropsIcon(to: Int, path: String)

    fun showError(error: Throwable)
}
