/*
 * View callbacks for room settings: show the mic count by index, learn which modification type was
 * applied, and show extra room info and an album list that may be null.
 */
package com.lorrenia.ktvlib.contract

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.ktvlib.presenter.RoomModifyPresenter
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.ktv.bean.RoomExtraBean

interface RoomSettingView : MvpView {
    fun showMicCount(index: Int)
    /** A change of that kind was saved. */
    fun onModifyType(type: RoomModifyPresenter.ModifyType)
    fun showExtraInfo(extraInfo: RoomExtraBean)
    fun showAlbum(albums: List<@JvmSuppressWildcards UserAlbum.UserAlbumPhoto>?)
}
