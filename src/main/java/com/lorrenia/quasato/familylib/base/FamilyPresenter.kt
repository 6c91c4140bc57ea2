package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumPhotoAdapter

/**
 * The photo viewer's presenter: [familyId] is the address of the album's next page of photos (the
 * one that the album page stopped at, then each page's callback); blank when there is none.
 */
abstract class FamilyPresenter<V : FamilyAlbumView2> : BasePresenter<V>() {

    var familyId: String? = null
        protected set

    override fun getViewClass(): Class<*> = FamilyAlbumView2::class.java

    fun setAlbumId(nextPage: String?) {
        familyId = nextPage
    }

    fun updateCallback(nextPage: String?) {
        familyId = nextPage
    }

    abstract fun loadNextPage()

    abstract fun deletePhoto(b: FamilyAlbumPhotoAdapter.FamilyPhotoModel?)
}
