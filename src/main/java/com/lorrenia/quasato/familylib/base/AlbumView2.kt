package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView

/** The page that builds or edits an album. */
interface AlbumView2 : MvpView {
    fun showLoading()
    fun hideLoading()
    fun onSaveSuccess(albumId: String?)
    fun finishActivity()
}
