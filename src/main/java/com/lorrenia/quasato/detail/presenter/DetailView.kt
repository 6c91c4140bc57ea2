/*
 * Lists the UI callbacks a detail presenter can call: toast, empty state, loading, follow state
 * and refresh.
 */
package com.lorrenia.quasato.detail.presenter

import com.lorrenia.framework.fragment.mvp.MvpView

interface DetailView : MvpView {

    fun showToast(msg: String)

    fun showEmpty()

    fun setLoading(isLoading: Boolean)

    fun setFollowed(isFollowed: Boolean)

    fun refresh()
}
