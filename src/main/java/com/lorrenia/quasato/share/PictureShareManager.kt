/*
 * Keeps share text and image for one picture at a time and turns a picture into ShareParams.
 * fetchShareInfo loads info through ShareHelper, and the subscriber tags it with the picture id,
 * stores it as currentInfo and caches it. If the info has an image URL, the subscriber downloads
 * that image to the cache dir before reporting success. buildShareParams fills params from the
 * picture itself, and applyShareInfo then overwrites fields with non-empty values from
 * currentInfo, but only when currentInfo belongs to the same picture. Any fetch error resets
 * currentInfo to the default content.
 */
package com.lorrenia.quasato.share

import android.os.Bundle
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.general.bean.PictureModel
import com.lorrenia.quasato.share.content.ShareInfo
import com.lorrenia.quasato.share.model.ShareParams
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Callable

object PictureShareManager {

    interface ShareCallback {
        fun onResult(isSuccess: Boolean)
    }

    private val defaultInfo = ShareHelper.getDefaultShareContent()
    /**
     * Shared by every call, this holds the last fetched info, or defaultInfo after an error or a
     * picture-id mismatch.
     */
    private var currentInfo: ShareInfo = defaultInfo
    private val shareChannels = ShareHelper.getShareChannels()

    private class ShareInfoSubscriber(
        private val pictureId: String,
        private val callback: ShareCallback?
    ) : ApiSubscriber<ShareInfo>() {
        override fun onData(t: ShareInfo) {
            onShareInfo(t)
        }

        // Network failures go through showError, so they also reset currentInfo and report false.
        override fun onNetworkError() {
            this.showError(-1, "network error")
        }

        override fun onFinish() {
        }

        // Any failure discards the previously fetched info, even info for another picture.
        override fun showError(code: Int, message: String) {
            currentInfo = defaultInfo
            callback?.onResult(false)
        }

        fun onShareInfo(model: ShareInfo) {
            // infoModel and model are the same object, so setting pictureId here and imageUrl
            // later also changes what is cached below.
            val infoModel = model
            infoModel.pictureId = pictureId
            // This is stored before the download starts, so until the download succeeds
            // applyShareInfo sees the remote image URL. If the download fails, the remote URL
            // stays and the callback gets false.
            currentInfo = infoModel
            // With a blank image URL the info is still stored and cached, and success is reported
            // at once.
            if (!model.imageUrl.isNullOrBlank()) {
                // Download the share image into the cache dir and point the current info at the local copy
                run {
                    val context = QuasaToApplication.getAppContext()
                    // Each picture's download writes its own path, keyed by the picture id.
                    val imageFile = File(context.cacheDir, "/share/share_" + pictureId + ".jpg")
                    Observable.fromCallable(Callable {
                        ShareHelper.saveImageWithTag(model.imageUrl!!, imageFile, null)
                        Unit
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                run {
                                    // This runs on the main thread after the file is written, and
                                    // it replaces the remote URL with the local file path.
                                    infoModel.imageUrl = imageFile.absolutePath
                                    callback?.onResult(true)
                                }
                            }, Consumer {
                                callback?.onResult(false)
                            })
                }
            } else {
                callback?.onResult(true)
            }
            // The save runs right after the download is started, not after it ends, and it also
            // runs in the blank-URL case. The key is the cache prefix plus the picture id.
            CacheStore.getInstance().saveAsync(ShareParams2.cacheShareInfoPrefix + pictureId, model).subscribeIgnoringErrors()
        }
    }

    fun fetchShareInfo(image_id: String, callback: ShareCallback?) {
        // Each call builds a new subscriber bound to this id and callback, so a slower earlier
        // call can still arrive later and overwrite currentInfo.
        ShareHelper.getPicShareContent2(image_id)
                .subscribe(ShareInfoSubscriber(image_id, callback))
    }

    fun buildShareParams(model: PictureModel, userModel: UserModel?): ShareParams {
        val shareParams = ShareParams()
        val extra = Bundle()
        extra.putString(ShareParams2.pictureIdKey, model.id)

        // The chat bean and share mode are added only when chat sharing is available and a user is
        // given. Otherwise extra carries just the picture id.
        if (ChatServiceFacade.canShareToChat() && userModel != null) {
            val shareBean = ChatShareBean(
                    userId = userModel.userID,
                    avatar = userModel.avatar,
                    nickName = userModel.name,
                    isBlueV = userModel.isBlueVerify,
                    verifiedInfo = userModel.verifiedInfo,
                    pictureId = model.id,
                    toUserId = "",
                    post_desc = model.pictureDesc,
                    coverUrl = model.pictureUrl,
                    isFriend = false,
                    recordingId = "",
                    shareUrl = DeepLinks.BUILDER.getProfileMedalUrl(model.id)
            )
            extra.putParcelable(ShareParams2.shareBeanKey, shareBean)
            extra.putInt(ShareParams2.shareModeKey, ShareParams2.defaultCount)
        }
        shareParams.extra = extra
        // The picture's own image and link stay unless applyShareInfo finds non-empty values in
        // matching info.
        shareParams.imageUrl = model.pictureUrl
        shareParams.link = model.linkUrl
        return shareParams
    }

    // Falls back to the default info when the loaded one belongs to another picture
    private fun resolveShareInfo(pictureId: String): ShareInfo {
        // The reset is written back to currentInfo, so a later call for the previous picture also
        // gets the default until that picture is fetched again.
        if (currentInfo.pictureId != pictureId) {
            currentInfo = defaultInfo
        }

        return currentInfo
    }

    fun applyShareInfo(pictureId: String, shareParams: ShareParams) {
        val info = resolveShareInfo(pictureId)
        // Only non-empty fields overwrite. For example, info with a title but an empty link keeps
        // the link that buildShareParams set.
        if (!info.title.isNullOrEmpty()) {
            shareParams.title = info.title
        }
        if (!info.content.isNullOrEmpty()) {
            shareParams.content = info.content
        }
        if (!info.link.isNullOrEmpty()) {
            shareParams.link = info.link
        }
        if (!info.imageUrl.isNullOrEmpty()) {
            shareParams.imageUrl = info.imageUrl
        }
        if (!info.hashTag.isNullOrEmpty()) {
            shareParams.hashTag = info.hashTag
        }
    }
}
