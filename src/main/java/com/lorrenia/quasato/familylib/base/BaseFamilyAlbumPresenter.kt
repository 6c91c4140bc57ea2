package com.lorrenia.quasato.familylib.base

import com.lorrenia.framework.fragment.mvp.BasePresenter

/** An album's photos, page by page, and the photos that the user adds to it. */
abstract class BaseFamilyAlbumPresenter : BasePresenter<FamilyAlbumView>() {

    override fun getViewClass(): Class<*> = FamilyAlbumView::class.java

    abstract val albumId: Long?
    abstract fun getNextCursor(): String?
    abstract fun refresh()
    abstract fun loadMore()
    abstract fun hasNextPage(): Boolean
    abstract fun cancelUpload()
    abstract fun refreshUploads()
    abstract fun deleteAlbum()
    abstract fun uploadPhotos(paths: List<String>)
}
