package com.lorrenia.quasato.familylib.base

import android.os.Handler
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familylib.bean.FamilyAlbumDetailBean

/** An album's page: its header, its photos (with the upload row and the list's footer) and its errors. */
interface FamilyAlbumView : MvpView {
    fun showToast(message: String)
    fun showAlbumDetail(bean: FamilyAlbumDetailBean?)
    fun getHandler(): Handler?
    fun addItem(model: Any)
    fun setItems(models: List<Any>, isRefresh: Boolean)
    fun stopRefreshing()
    fun closePage()
}
