/*
 * Drives the family create and manage actions. Each action builds an ApiSubscriber that maps
 * success, server error and network error onto the view or a toast. It then subscribes that
 * subscriber to a FamilyApiClient call passed through RxCache.passThroughTransformer and registers
 * its disposable with the presenter. Creating a family and changing its cover take two steps: a
 * callback-based file upload is wrapped into an Observable that emits the uploaded URL, and
 * flatMap feeds that URL into the create or modify request. Successful changes post RxBus events
 * carrying the current user id, the lazily resolved family id, or both.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.App
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.familyinterface.bean.CreateFamilyInfo
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familyinterface.data.FamilyLabelPair
import com.lorrenia.quasato.familyinterface.data.FamilyLinkPair
import com.lorrenia.quasato.familyinterface.data.FamilyNamePair
import com.lorrenia.quasato.familyinterface.data.FamilyValueHolder
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.FamilyBuildPresenter
import com.lorrenia.quasato.familylib.bean.FamilyCreateBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.uploader.version2.FileUploader
import com.lorrenia.quasato.uploader.version2.task.UploadCallback
import com.lorrenia.quasato.uploader.version2.model.FileInfo
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.IOException

/**
 * 家族创建与管理：创建家族、修改家族信息、退出家族、解散家族
 */
class FamilyManagePresenter : FamilyBuildPresenter() {

    /**
     * Resolved once, on first access. The id of the FamilyInfoBean extra "family_info_bean" wins;
     * otherwise the "id" string extra is used. Because the value is lazy, if mIntent is still null
     * or lacks both extras at that first read, it stays null for the presenter's lifetime.
     */
    private val familyId by lazy {
        val familyInfo = mIntent?.getParcelableExtra<FamilyInfoBean>("family_info_bean")
        familyInfo?.id ?: mIntent?.getStringExtra("id")
    }


    /**
     * Returns the lazily resolved id, which is null when neither intent extra supplied one.
     */
    override fun currentFamilyId(): String? {
        return familyId
    }


    /**
     * 加载创建家族的文案
     */
    override fun loadCreateFamilyConfirm() {
        // Fetches the create-family texts. Server errors, network failures and finish are all
        // ignored, so a failed call leaves the dialog unshown and shows no message.
        object : ApiSubscriber<CreateFamilyInfo>() {
            override fun onData(data: CreateFamilyInfo?) {
                // The dialog text is stored in AppPreferences before the dialog is shown; a null
                // text skips both steps.
                data?.createFamilyDialogStr?.apply {
                    AppPreferences.createFamilyConfirmStr = this
                    view?.showCreateFamilyDialog(this)
                }
                // desc becomes the announcement hint independently of the dialog text, so either
                // one may appear without the other.
                data?.desc?.apply {
                    view?.setAnnouncementHint(this)
                }
            }

            override fun onNetworkError() {

            }

            override fun showError(errorCode: Int, errorMessage: String?) {
            }

            override fun onFinish() {
            }

        }.let {
            FamilyApiClient.API.getCreateFamilyConfirmStr().compose(RxCache.passThroughTransformer()).subscribe(it)
            addDisposable(it.disposable)
        }
    }

    /**
     * 加载家族详情
     * 成功：回调
     * 失败：提示
     */
    override fun loadFamilyBoard() {

        // This guard is what makes the familyId!! below non-null; a null or blank id returns
        // without any view callback.
        if (familyId.isNullOrBlank())
            return

        object : ApiSubscriber<FamilyBoardBean>() {
            override fun onData(data: FamilyBoardBean?) {
                // A successful call with a null body is treated as an error and shows the common
                // empty message.
                if (data != null) {
                    view?.showFamilyBoard(data)
                } else {
                    view?.showError(ResourceUtils.getString(R.string.common_empty_message))
                }
            }

            /**
             * Server errors prefer the server's message and fall back to the common server error
             * string.
             */
            override fun showError(errorCode: Int, errorMessage: String?) {
                view?.showError(errorMessage
                        ?: ResourceUtils.getString(R.string.common_server_error))
            }

            /**
             * Network failures go to showErrorMessage, a different view method from the showError
             * used for server and empty-body errors.
             */
            override fun onNetworkError() {
                view?.showErrorMessage(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {

            }
        }.let {
            FamilyApiClient.API.getFamilyInfo(familyId!!)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(it)
            addDisposable(it.disposable)
        }
    }

    /**
     * 上传图片
     * 建立家族
     * 发送家族创建事件
     */
    override fun createFamily(name: String, slogan: String, photo: String, desc: String?) {
        // Loading stays visible across both the upload and the create request. It is hidden in
        // onData, onNetworkError and showError, not in onFinish.
        view?.showLoading()

        object : ApiSubscriber<FamilyInfoBean>() {
            override fun onData(data: FamilyInfoBean?) {
                // Both events carry the current user id and the new family id. data?.id is null if
                // the response body is null, and the events are still posted in that case.
                RxBus.getInstance().post(FamilyLabelPair(UserManager.currentUserId(),data?.id))
                RxBus.getInstance().post(FamilyNamePair(UserManager.currentUserId(),data?.id))
                view?.hideLoading()
                showToastResId(R.string.family_build_success_create)
                // Opens the new family's home page through its deep link, then closes the current
                // screen.
                UrlRouter.openUrlForResult(App.INSTANCE, DeepLinks.BUILDER.getFamilyHomeUrl(data?.id))
                view?.finishActivity()
            }

            override fun onNetworkError() {
                view?.hideLoading()
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                view?.hideLoading()
                // Error code 1100008 opens a continue dialog instead of a toast. Without a server
                // message, the dialog text is formatted with AppPreferences.familyBuildCostCoins.
                if (errorCode == 1100008) {
                    view?.showContinueDialog(errorMessage
                            ?: ResourceUtils.getString(R.string.family_build_coins_noenough, AppPreferences.familyBuildCostCoins))
                } else
                    showToast(errorMessage
                            ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onFinish() {

            }

        }.let {
            // The upload runs first, and only its emitted URL reaches CreateFamilyFunction, so an
            // upload error ends the chain before any create request is sent.
            Observable
                    .create(PhotoUploadSource(photo))
                    .flatMap(CreateFamilyFunction(name, slogan, desc))
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(it)
            addDisposable(it.disposable)
        }
    }

    /**
     * Adapts the callback-based FileUploader to an Observable. Subscribing starts an upload of the
     * local photo path as a "family_photo" JPEG.
     */
    private class PhotoUploadSource(private val photo: String) : ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            val fileInfo = FileInfo(businessType = "family_photo", contentType = "image/jpeg", path = photo)
            FileUploader.uploadFile(fileInfo, PhotoUploadCallback(emitter))
        }

        /**
         * Each upload outcome ends the stream: success emits one URL and completes, while failure
         * or a blank URL emits an IOException.
         */
        class PhotoUploadCallback(private val emitter: ObservableEmitter<String>) : UploadCallback {
            override fun onFailure(taskId: Long, code: Int, message: String?) {
                // The uploader's code and message are dropped, so downstream only sees a generic
                // IOException.
                emitter.onError(IOException("file upload failed"))
            }

            override fun onSuccess(taskId: Long) {
                // The URL is looked up by task id after success; a null or blank result is treated
                // as a failure.
                val uploadUrl = FileUploader.getUploadUrl(taskId)
                if (uploadUrl.isNullOrBlank()) {
                    emitter.onError(IOException("uploadUrl is null"))
                } else {
                    // The elvis fallback never applies, because the blank check above already
                    // excluded null.
                    emitter.onNext(uploadUrl ?: "")
                    emitter.onComplete()
                }
            }

            /**
             * Progress callbacks are ignored, so the view gets no upload progress.
             */
            override fun onProgress(taskId: Long, current: Long, total: Long) {

            }

        }
    }

    /**
     * The flatMap step that turns the uploaded cover URL into the create request. It combines that
     * URL with the name, slogan and optional desc captured at construction.
     */
    private class CreateFamilyFunction(private val name: String, private val slogan: String, private val desc: String?) : io.reactivex.functions.Function<String, Observable<FamilyInfoBean>> {
        override fun apply(cover: String): Observable<FamilyInfoBean> {
            return FamilyApiClient.API.createFamily(FamilyCreateBean(name = name, slogan = slogan, cover = cover, desc = desc))
        }

    }
    /**
     * 修改标语
     */
    override fun modifySlogan(slogan: String, onNext: () -> Unit) {
        // Here loading is hidden in onFinish, whereas createFamily hides it in each outcome
        // callback.
        view?.showLoading()
        object : ApiSubscriber<EmptyResponse>() {
            override fun onData(data: EmptyResponse?) {
                // The caller's callback runs first, and then the FamilyValueHolder event is posted
                // with the current family id, which may be null.
                onNext()
                RxBus.getInstance().post(FamilyValueHolder(familyId))
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                showToast(errorMessage
                        ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }.let {
            // Only slogan is set in the request bean; the other FamilyCreateBean fields keep their
            // default values.
            FamilyApiClient.API.modifyFamily(FamilyCreateBean(slogan = slogan)).compose(RxCache.passThroughTransformer()).subscribe(it)
            addDisposable(it.disposable)
        }
    }

    /**
     * 修改家族公告
     */
    override fun modifyAnnouncement(announcement: String, onNext: () -> Unit) {
        // Same flow as modifySlogan, except the announcement is sent as the bean's desc field.
        view?.showLoading()
        object : ApiSubscriber<EmptyResponse>() {
            override fun onData(data: EmptyResponse?) {
                onNext()
                RxBus.getInstance().post(FamilyValueHolder(familyId))
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                showToast(errorMessage
                        ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }.let {
            FamilyApiClient.API.modifyFamily(FamilyCreateBean(desc = announcement)).compose(RxCache.passThroughTransformer()).subscribe(it)
            addDisposable(it.disposable)
        }
    }

    /**
     * Uploads the new cover first, then sends its URL through ModifyCoverFunction. onNext and the
     * FamilyValueHolder event follow only if both steps succeed.
     */
    override fun modifyCover(photo: String, onNext: () -> Unit) {
        view?.showLoading()
        object : ApiSubscriber<EmptyResponse>() {
            override fun onData(data: EmptyResponse?) {
                onNext()
                RxBus.getInstance().post(FamilyValueHolder(familyId))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                showToast(errorMessage
                        ?: ResourceUtils.getString(R.string.common_server_error))
            }
        }.let {
            // An upload failure ends the chain before modifyFamily is ever called.
            Observable
                    .create(CoverUploadSource(photo))
                    .flatMap(ModifyCoverFunction)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(it)
            addDisposable(it.disposable)
        }
    }

    /**
     * 解散家族
     * 成功：发送事件，关闭页面
     * 失败：提示
     */
    override fun disbandFamily() {
        // On success, loading is hidden both in onData and again in onFinish.
        view?.showLoading()
        object : ApiSubscriber<EmptyResponse>() {
            override fun onData(data: EmptyResponse?) {
                // The FamilyLinkPair event with the user id and family id is posted before the
                // screen is closed.
                RxBus.getInstance().post(FamilyLinkPair(UserManager.currentUserId(), familyId))
                view?.hideLoading()
                view?.finishActivity()
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                showToast(errorMessage
                        ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }.let {
            FamilyApiClient.API.disbandFamily().compose(RxCache.passThroughTransformer()).subscribe(it)
            addDisposable(it.disposable)
        }
    }

    /**
     * 退出家族
     * 成功：发送事件，关闭页面
     * 失败：提示
     */
    override fun exitFamily() {
        // Same flow as disbandFamily and posts the same FamilyLinkPair event, but the request goes
        // to exitFamily.
        view?.showLoading()
        object : ApiSubscriber<EmptyResponse>() {
            override fun onData(data: EmptyResponse?) {
                RxBus.getInstance().post(FamilyLinkPair(UserManager.currentUserId(), familyId))
                view?.hideLoading()
                view?.finishActivity()
            }

            override fun onFinish() {
                view?.hideLoading()
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                showToast(errorMessage
                        ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }.let {
            FamilyApiClient.API.exitFamily().compose(RxCache.passThroughTransformer()).subscribe(it)
            addDisposable(it.disposable)
        }
    }

    /**
     * Uploads the new cover with the same business type, content type and URL handling as
     * PhotoUploadSource.
     */
    private class CoverUploadSource(private val photo: String) : ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            val fileInfo = FileInfo(businessType = "family_photo", contentType = "image/jpeg", path = photo)
            FileUploader.uploadFile(fileInfo, CoverUploadCallback(emitter))
        }

        /**
         * Same outcomes as PhotoUploadCallback: one URL followed by completion, or an IOException
         * on failure or on a blank URL.
         */
        class CoverUploadCallback(private val emitter: ObservableEmitter<String>) : UploadCallback {
            override fun onFailure(taskId: Long, code: Int, message: String?) {
                emitter.onError(IOException("file upload failed"))
            }

            override fun onSuccess(taskId: Long) {
                // A null or blank URL becomes an error rather than a cover update with an empty
                // value.
                val uploadUrl = FileUploader.getUploadUrl(taskId)
                if (uploadUrl.isNullOrBlank()) {
                    emitter.onError(IOException("uploadUrl is null"))
                } else {
                    emitter.onNext(uploadUrl ?: "")
                    emitter.onComplete()
                }
            }

            override fun onProgress(taskId: Long, current: Long, total: Long) {

            }

        }
    }

    /**
     * Holds no state, so one object serves every modifyCover call; the request it builds sets only
     * the cover field.
     */
    private object ModifyCoverFunction : io.reactivex.functions.Function<String, Observable<EmptyResponse>> {
        override fun apply(cover: String): Observable<EmptyResponse> {
            return FamilyApiClient.API.modifyFamily(FamilyCreateBean(cover = cover))
        }

    }
}
