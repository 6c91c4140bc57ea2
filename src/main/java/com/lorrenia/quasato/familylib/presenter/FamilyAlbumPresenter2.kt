/*
 * Presents one family album as a paged photo list. refresh loads the first page by album id, and
 * loadMore follows the cursor returned in each page's callback field. Each ApiSubscriber callback
 * updates shared state, then updateList merges that state into the view's items. mModels holds the
 * loaded photo models, while nextCursor, refreshing and loadingMore decide whether further
 * requests go out. attachView must run first, because it registers the uploader listener and the
 * RxBus subscriptions that drive refreshes, local photo removal and list rebuilds.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.familyinterface.data.FamilyBlankHolder
import com.lorrenia.quasato.familyinterface.data.FamilyEmptyState
import com.lorrenia.quasato.familyinterface.data.FamilySingleText
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumPhotoAdapter
import com.lorrenia.quasato.familylib.base.BaseFamilyAlbumPresenter
import com.lorrenia.quasato.familylib.base.FamilyAlbumView
import com.lorrenia.quasato.familylib.bean.FamilyAlbumDetailBean
import com.lorrenia.quasato.familylib.bean.FamilyAlbumPhotoBean
import com.lorrenia.quasato.familylib.model.FamilyAlbumPhotoUploadModel
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.familylib.upload.FamilyUploader
import io.reactivex.android.schedulers.AndroidSchedulers

class FamilyAlbumPresenter2 : BaseFamilyAlbumPresenter() {

    override val albumId: Long? by lazy {
        // Read once from the string extra "id". A missing or non-numeric value gives null, which
        // makes refresh and deleteAlbum close the page and makes uploadPhotos do nothing.
        intent2?.getStringExtra("id")?.toLongOrNull()
    }

    /**
     * Holds only the photo models from the server pages. updateList copies it into a new list each
     * time, so the view never receives this list itself.
     */
    private val mModels by lazy { arrayListOf<Any>() }
    private val mLoadingMoreModel by lazy { CommonHeaderComponent.LoadMoreItem(ResourceUtils.getString(R.string.load_more)) }
    private val mNoMoreModel by lazy { CommonFooterComponent.NoMoreDataItem(ResourceUtils.getString(R.string.no_more_data)) }
    /**
     * Has the same item type as mNoMoreModel but different text. It is shown only when no next
     * page exists and no photos are loaded.
     */
    private val mEmptyModel by lazy { CommonFooterComponent.NoMoreDataItem(ResourceUtils.getString(R.string.common_empty_message)) }

    private var albumDetail: FamilyAlbumDetailBean? = null

    private var refreshing = false

    private var loadingMore = false

    /**
     * Both the initial "" and null count as having no next page, because every check uses
     * isNullOrBlank.
     */
    private var nextCursor: String? = ""

    override fun attachView(view: FamilyAlbumView) {
        super.attachView(view)
        subscribeEvents()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        // Clears the singleton uploader's listener, so upload events stop reaching this presenter
        // after detach.
        FamilyUploader.instance.setUploadListener(null)
    }

    override fun getNextCursor(): String? {
        return nextCursor
    }

    override fun refresh() {
        val albumId = albumId
        if (albumId == null) {
            view?.closePage()
            return
        }
        // refreshing is reset only in AlbumDetailCallback.onFinish, so until then any repeated
        // refresh call is ignored.
        if (refreshing) return
        refreshing = true
        // Clearing the cursor while the first page loads makes hasNextPage false. A loadMore in
        // that window only rebuilds the list and does not request a stale page.
        nextCursor = null
        FamilyApiClient.API
            .getFamilyAlbumDetail(albumId)
            .compose(RxCache.passThroughTransformer())
            .subscribeWith(AlbumDetailCallback())
            .let { addDisposable(it.disposable) }
    }

    override fun loadMore() {
        if (loadingMore) return
        loadingMore = true
        // A local copy lets the mutable property be smart-cast to non-null for the request.
        val nextCursor = nextCursor
        if (nextCursor.isNullOrBlank()) {
            loadingMore = false
            // With no cursor, no request is made and the list is rebuilt with the flag set to
            // true.
            updateList(true)
        } else {
            FamilyApiClient.API
                .getFamilyAlbumDetailNext(nextCursor)
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(NextAlbumDetailCallback())
                .let { addDisposable(it.disposable) }
        }
    }

    override fun hasNextPage(): Boolean {
        return !nextCursor.isNullOrBlank()
    }

    override fun cancelUpload() {
        FamilyUploader.instance.cancelUploads(albumId)
    }

    override fun refreshUploads() {
        FamilyUploader.instance.loadUploads(albumId)
        updateList(false)
    }

    override fun deleteAlbum() {
        val albumId = albumId
        if (albumId == null) {
            view?.closePage()
            return
        }
        // Clears paging before the delete request, so no next page is offered afterwards.
        nextCursor = null
        FamilyApiClient.API
            .deleteFamilyAlbum(albumId)
            .compose(RxCache.passThroughTransformer())
            .subscribeWith(DeleteAlbumCallback())
            .let { addDisposable(it.disposable) }
    }

    override fun uploadPhotos(paths: List<String>) {
        val albumId = albumId
        if (albumId != null) {
            FamilyUploader.instance.uploadPhotos(albumId, paths)
        }
    }

    private fun subscribeEvents() {
        FamilyUploader.instance.setUploadListener(object : FamilyUploader.UploadListener {
            override fun onUploadUpdated(model: FamilyAlbumPhotoUploadModel?) {
                // Posts the rebuild to the view's handler. If the view or its handler is null, the
                // update is dropped, and only models for this album trigger a rebuild.
                view?.getHandler()?.post {
                    if (model?.albumId == albumId && model != null) {
                        updateList(false)
                    }
                }
            }

            override fun onUploadChanged(model: FamilyAlbumPhotoUploadModel?) {
                // Unlike onUploadUpdated, this rebuilds for any model without checking the album
                // id.
                view?.getHandler()?.post {
                    updateList(false)
                }
            }

            override fun onUploadFinished(model: FamilyAlbumPhotoUploadModel?) {
            }
        })
        RxBus.getInstance().toObservable(FamilyBlankHolder::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { refresh() }.run(::addDisposable)
        RxBus.getInstance().toObservable(FamilySingleText::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                //删除图片
                val path = event.text
                val topId = albumDetail?.items?.firstOrNull()?.id
                // When the text matches the first item's id, the whole album is reloaded.
                // Otherwise only the photo model whose title equals the text is removed locally.
                if (path == topId) {
                    refresh()
                } else {
                    val model = mModels.firstOrNull {
                        it is FamilyAlbumPhotoAdapter.FamilyPhotoModel && it.title != null && it.title == path
                    }
                    if (model != null) {
                        mModels.remove(model)
                        updateList(true)
                        albumDetail?.run {
                            // The count is adjusted locally and not refetched, so the header shown
                            // next reflects the removal.
                            this.count -= 1
                        }
                        view?.showAlbumDetail(albumDetail)
                    }
                }
            }.run(::addDisposable)
    }

    private inner class AlbumDetailCallback : ApiSubscriber<FamilyAlbumDetailBean>() {
        override fun onData(data: FamilyAlbumDetailBean?) {
            albumDetail = data
            // A first page replaces all loaded models and stores the new cursor before the photos
            // are added.
            nextCursor = data?.callback
            mModels.clear()
            addPhotos(data?.items)
            view?.showAlbumDetail(data)
        }

        override fun onFinish() {
            updateList(false)
            refreshing = false
            view?.stopRefreshing()
        }

        override fun showError(code: Int, message: String?) {
            view?.showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            when (code) {
                // These two codes close the page after the toast. Any other code only shows the
                // toast.
                1100203, 1100205 -> {
                    view?.closePage()
                }
            }
        }

        override fun onNetworkError() {
            view?.showToast(ResourceUtils.getString(R.string.network_error))
        }
    }

    private inner class NextAlbumDetailCallback : ApiSubscriber<FamilyAlbumDetailBean>() {
        override fun onData(data: FamilyAlbumDetailBean?) {
            // Later pages append to mModels and replace the cursor. A null or blank callback ends
            // paging.
            nextCursor = data?.callback
            addPhotos(data?.items)
        }

        override fun onFinish() {
            updateList(true)
            view?.stopRefreshing()
            loadingMore = false
        }

        override fun showError(code: Int, message: String?) {
            view?.showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
        }

        override fun onNetworkError() {
            view?.showToast(ResourceUtils.getString(R.string.network_error))
        }
    }

    private inner class DeleteAlbumCallback : ApiSubscriber<EmptyResponse>() {
        override fun onData(data: EmptyResponse) {
            // Posts FamilyEmptyState before closing, so RxBus subscribers learn of the deletion.
            RxBus.getInstance().post(FamilyEmptyState())
            view?.closePage()
        }

        override fun onFinish() {

        }

        override fun showError(code: Int, message: String?) {
            view?.showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
        }

        override fun onNetworkError() {
            view?.showToast(ResourceUtils.getString(R.string.network_error))
        }
    }

    /**
     * A null list adds nothing. Each bean is copied field by field into an adapter model, in
     * server order.
     */
    fun addPhotos(photos: List<FamilyAlbumPhotoBean>?) {
        photos?.forEach {
            mModels.add(FamilyAlbumPhotoAdapter.FamilyPhotoModel(it.id, it.thumb, it.url, it.albumName, it.creator, it.createTime, it.canDelete))
        }
    }

    /**
     * Builds the list as: the optional upload entry, then the photos, then one footer. For
     * example, an upload in state 1, two photos and cursor "abc" give [upload, p1, p2, load more].
     * No cursor and no photos give only [empty item], after any upload entry.
     */
    fun updateList(isHasMore: Boolean) {
        val m = ArrayList<Any>()
        val uploadModel = FamilyUploader.instance.getUploadModel(albumId)
        // the album's upload entry goes first while its state is 3 or 1
        if (uploadModel != null && (uploadModel.state == 3 || uploadModel.state == 1)) {
            m.add(uploadModel)
        }
        m.addAll(mModels)
        if (hasNextPage()) {
            m.add(mLoadingMoreModel)
        } else if (mModels.isEmpty()) {
            m.add(mEmptyModel)
        } else {
            m.add(mNoMoreModel)
        }
        view?.setItems(m, isHasMore)
    }
}
