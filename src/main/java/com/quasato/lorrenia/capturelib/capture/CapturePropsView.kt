/*
 * View contract for the props panel: it receives props lists with an optional tag, props failures
 * by tag, and general errors.
 */
package com.quasato.lorrenia.capturelib.capture

import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter
import com.lorrenia.framework.fragment.mvp.MvpView

interface CapturePropsView : MvpView {
    fun onPropsError(tag: Int, errorMessage: String?)
    fun showError(it: Throwable)
    fun showPropsList(propsModels: List<PropsAdapter.PropsModel>, tag: Int? = null)
}
