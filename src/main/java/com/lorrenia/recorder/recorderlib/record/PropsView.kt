/*
 * View contract for props: it shows the list, shows the icon at one index from a path, and reports
 * errors.
 */
package com.lorrenia.recorder.recorderlib.record

import com.lorrenia.framework.fragment.mvp.MvpView
import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter

interface PropsView : MvpView {

    /**
     * selectedIndex defaults to null, so callers may leave it out.
     */
    fun showPropsList(propsList: List<PropsAdapter.PropsModel>, selectedIndex: Int? = null)

    /**
     * @param to 哪一个index要显示，icon
     */
    fun showPropsIcon(to: Int, path: String?)

    fun showError(error: Throwable)
}
