/*
 * Abstract presenter for the capture page's secondary panel, typed on CapturePropsView, which
 * subclasses drive with surface size changes and with effect lists grouped by tag.
 */
package com.quasato.lorrenia.capturelib.capture

import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter
import com.lorrenia.framework.fragment.mvp.BasePresenter

/**
 * 录制界面二级面板.
 */
abstract class CaptureSecondaryPresenter : BasePresenter<CapturePropsView>() {
    override fun getViewClass(): Class<*> {
        return CaptureSecondaryView::class.java
    }

    abstract fun onSurfaceResize(width: Int, height: Int)

    abstract fun showEffects(propsModels: List<PropsAdapter.PropsModel>, tag: Int)
}
