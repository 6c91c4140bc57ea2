/*
 * Loads the next page of a family album's photos and deletes single photos, driving a
 * FamilyAlbumView2 through progress, photo-list and removal calls. Both requests go through
 * FamilyApiClient.API with RxCache's pass-through transformer, report back through an
 * ApiSubscriber, and hand the subscriber's disposable to addDisposable. A loading flag, shared by
 * loadNextPage, its onFinish callback and setLoading, keeps a second page request from starting
 * while one is running.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.familyinterface.data.FamilySingleText
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumPhotoAdapter
import com.lorrenia.quasato.familylib.base.FamilyAlbumView2
import com.lorrenia.quasato.familylib.base.FamilyPresenter
import com.lorrenia.quasato.familylib.bean.FamilyAlbumDetailBean
import com.lorrenia.quasato.familylib.bean.FamilyAlbumPhotoBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient

class FamilyAlbumPresenter3 : FamilyPresenter<FamilyAlbumView2>() {

    /**
     * Set before a page request starts and cleared in that request's onFinish; while it is true,
     * further loadNextPage calls return at once.
     */
    private var loading = false

    /**
     * Overrides the guard from outside; setting it to true blocks loadNextPage until onFinish or
     * another call clears it.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun loadNextPage() {
        if (loading) {
            return
        }
        // The flag is taken before the id check, so the blank-id exit below must reset it or
        // paging would stay blocked.
        loading = true
        val id = familyId
        if (id.isNullOrBlank()) {
            loading = false
            return
        }
        view?.showProgress()
        FamilyApiClient.API
            .getFamilyAlbumDetailNext(id)
            .compose(RxCache.passThroughTransformer())
            .subscribeWith(
                object : ApiSubscriber<FamilyAlbumDetailBean>() {
                    override fun onData(data: FamilyAlbumDetailBean?) {
                        updateCallback(data?.callback)
                        showPhotos(data?.items)
                    }

                    override fun onFinish() {
                        view?.hideProgress()
                        // Paging opens again only once this runs.
                        loading = false
                    }

                    override fun showError(errorCode: Int, message: String?) {
                        showToast(message ?: ResourceUtils.getString(R.string.network_error))
                    }

                    override fun onNetworkError() {
                        showToast(R.string.network_error)
                    }

                }
            )
            .let { addDisposable(it.disposable) }
    }

    fun showPhotos(items: List<FamilyAlbumPhotoBean>?) {
        // Each bean is copied field by field into a FamilyPhotoModel; a null list reaches
        // setPhotos as null, not as an empty list.
        view?.setPhotos(items?.map { FamilyAlbumPhotoAdapter.FamilyPhotoModel(it.id, it.thumb, it.url, it.albumName, it.creator, it.createTime, it.canDelete ) }?.toMutableList())
    }

    override fun deletePhoto(b: FamilyAlbumPhotoAdapter.FamilyPhotoModel?) {
        b ?: return
        // The model's title serves as the photo id for both the delete request and the bus event,
        // so a blank title cancels the delete with no feedback to the user.
        if (b.title.isNullOrBlank()) {
            return
        }
        view?.showProgress()
        FamilyApiClient.API
            .deleteFamilyAlbumPhoto(b.title!!)
            .compose(RxCache.passThroughTransformer())
            .subscribeWith(
                object : ApiSubscriber<EmptyResponse>() {
                    override fun onData(data: EmptyResponse?) {
                        // After a successful delete, the title is broadcast on RxBus as a
                        // FamilySingleText before the view removes the model.
                        RxBus.getInstance().post(FamilySingleText(b.title))
                        this@FamilyAlbumPresenter3.view?.deletePhoto(b)
                    }

                    override fun onFinish() {
                        view?.hideProgress()
                    }

                    override fun showError(errorCode: Int, message: String?) {
                        showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
                    }

                    override fun onNetworkError() {
                        showToast(ResourceUtils.getString(R.string.network_error_tips))
                    }

                }
            )
            .let { addDisposable(it.disposable) }
    }

}
