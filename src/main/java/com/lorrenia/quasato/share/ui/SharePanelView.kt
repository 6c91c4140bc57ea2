/*
 * Share panel view contract: render share options with extra play-detail models, toggle loading,
 * show errors, dismiss, and expose the fragment.
 */
package com.lorrenia.quasato.share.ui

import androidx.fragment.app.Fragment
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.share.model.PlayDetailMoreModel

interface SharePanelView : MvpView {

    fun showShareItems(items: List<ShareItemModel>?, models : ArrayList<PlayDetailMoreModel>)

    fun showLoading()

    fun hideLoading()

    fun dismissPanel()

    fun showError()

    fun getPanelFragment(): Fragment?
}
