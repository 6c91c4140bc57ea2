/*
 * Sends album create and edit requests for a family through FamilyApiClient.API and turns each
 * outcome into loading, toast and navigation calls on the view from AlbumBasePresenter. Each
 * method shows loading, builds an ApiSubscriber whose outcome callbacks hide loading themselves
 * because onFinish is left empty, subscribes it to the request through
 * RxCache.passThroughTransformer, and passes its disposable to addDisposable. A success posts an
 * event on RxBus so other listeners can react, then reports back to the view: the new album id
 * after creating, or a closed screen after editing.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.familyinterface.data.FamilyBlankHolder
import com.lorrenia.quasato.familyinterface.data.FamilyMarker
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.AlbumBasePresenter
import com.lorrenia.quasato.familylib.bean.FamilyAlbumCreateBean
import com.lorrenia.quasato.familylib.bean.FamilyAlbumCreateResponse
import com.lorrenia.quasato.familylib.bean.FamilyAlbumEditBean
import com.lorrenia.quasato.familylib.bean.FamilyAlbumInfo
import com.lorrenia.quasato.familylib.network.FamilyApiClient

class FamilyAlbumPresenter : AlbumBasePresenter() {

    /**
     * Server error code that makes createAlbum close the screen after showing its toast; editAlbum
     * does not check it.
     */
    private val errorCode = 1100200

    override fun createAlbum(name: String, description: String?, visibility: String) {
        view?.showLoading()
        val apiSubscriber = object : ApiSubscriber<FamilyAlbumCreateResponse>() {
            override fun onSuccess(data: FamilyAlbumCreateResponse) {
                // The event is posted before any view call, so listeners still receive it when the
                // view is null, since every view call below is null-safe.
                RxBus.getInstance().post(FamilyMarker())
                this@FamilyAlbumPresenter.view?.hideLoading()
                showToastResId(R.string.family_album_build_success)
                // Unlike editAlbum, a successful create leaves the screen open and hands the new
                // id to onSaveSuccess as a string.
                this@FamilyAlbumPresenter.view?.onSaveSuccess(data?.albumId.toString())
            }

            override fun onNetworkError() {
                this@FamilyAlbumPresenter.view?.hideLoading()
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun showError(code: Int, message: String?) {
                this@FamilyAlbumPresenter.view?.hideLoading()
                // A null server message falls back to the generic server error text.
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
                if (code == errorCode) {
                    this@FamilyAlbumPresenter.view?.finishActivity()
                }
            }

            // Left empty because each outcome above already hides loading.
            override fun onFinish() {

            }
        }
        FamilyApiClient.API
            .createFamilyAlbum(
                FamilyAlbumCreateBean(
                    name = name,
                    description = description,
                    privacy = visibility
                )
            )
            .compose(RxCache.passThroughTransformer())
            .subscribe(apiSubscriber)
        // The disposable is read from the subscriber only after subscribe has been called.
        addDisposable(apiSubscriber.disposable)
    }

    override fun editAlbum(
        id: Long?,
        name: FamilyAlbumEditBean.EditItem,
        description: FamilyAlbumEditBean.EditItem,
        visibility: FamilyAlbumEditBean.EditItem
    ) {
        // A null id ends the call before loading is shown, so no request is sent and the view is
        // untouched.
        id ?: return
        view?.showLoading()
        val apiSubscriber = object : ApiSubscriber<FamilyAlbumInfo>() {
            override fun onSuccess(data: FamilyAlbumInfo) {
                // Posts FamilyBlankHolder where createAlbum posts FamilyMarker, so listeners can
                // tell an edit from a creation.
                RxBus.getInstance().post(FamilyBlankHolder())
                this@FamilyAlbumPresenter.view?.hideLoading()
                showToastResId(R.string.family_album_edit_success)
                this@FamilyAlbumPresenter.view?.finishActivity()
            }

            override fun onNetworkError() {
                this@FamilyAlbumPresenter.view?.hideLoading()
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun showError(code: Int, message: String?) {
                this@FamilyAlbumPresenter.view?.hideLoading()
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onFinish() {

            }
        }
        FamilyApiClient.API
            .editFamilyAlbum(
                FamilyAlbumEditBean(
                    albumId = id,
                    name = name,
                    description = description,
                    privacy = visibility
                )
            )
            .compose(RxCache.passThroughTransformer())
            .subscribe(apiSubscriber)
        addDisposable(apiSubscriber.disposable)
    }
}
