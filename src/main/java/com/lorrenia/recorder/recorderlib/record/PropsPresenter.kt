/*
 * Abstract presenter for a props list that is bound to PropsView. Subclasses apply the list
 * together with a selected index and load a prop by its index.
 */
package com.lorrenia.recorder.recorderlib.record

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter

abstract class PropsPresenter: BasePresenter<PropsView>() {

    override fun getViewClass() = PropsView::class.java

    /**
     * 设置列表
     */
    abstract fun applyPropsList(propsList: List<PropsAdapter.PropsModel>, selectedIndex: Int)

    abstract fun loadProps(index: Int)
}
