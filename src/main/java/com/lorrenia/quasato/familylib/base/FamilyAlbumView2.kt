package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumPhotoAdapter.FamilyPhotoModel

/** The photo viewer: more photos as they are paged in, a deleted one taken out. */
interface FamilyAlbumView2 : MvpView {
    fun showProgress()
    fun hideProgress()
    fun setPhotos(list: MutableList<FamilyPhotoModel>?)
    fun deletePhoto(photo: FamilyPhotoModel)
}
