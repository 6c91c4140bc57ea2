/*
 * Implements the profile step's requests as observables passed through RxCache's pass-through
 * transformer and left for the caller to subscribe to. The avatar path is two calls in order:
 * cropAvatar turns the cropper's result intent into a downscaled bitmap, and uploadAvatar sends
 * that bitmap as base64.
 */
package com.lorrenia.quasato.user.guide

import android.content.Intent
import android.graphics.Bitmap
import com.theartofdev.edmodo.cropper.CropImage
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.quasato.user.model.AvatarModel
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.model.EighteenPlusSettingConfigModel
import com.lorrenia.quasato.user.model.NuxRegisterUserModel
import com.lorrenia.quasato.user.model.SuggestStageNameModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable

class ProfileGuidePresenterImpl : ProfileGuideContract.ProfileGuidePresenter() {

    override fun getRegisterUserInfo(): Observable<NuxRegisterUserModel> {
        return ApiServiceHolder.api.getRegisterUserInfo().compose(RxCache.passThroughTransformer())
    }

    override fun getEighteenPlusSetting(): Observable<EighteenPlusSettingConfigModel> {
        return ApiServiceHolder.api.getEighteenPlusSetting().compose(RxCache.passThroughTransformer())
    }

    override fun uploadAvatar(bitmap: Bitmap): Observable<EmptyResponse> {
        // The bitmap is encoded as soon as this is called, on the caller's thread, before any
        // subscription.
        val image = BitmapUtils.toBase64(bitmap)
        // The payload is labelled image/jpeg and tagged profile.
        return ApiServiceHolder.api.uploadAvatar(AvatarModel(image, "image/jpeg", "profile")).compose(RxCache.passThroughTransformer())

    }

    override fun cropAvatar(data: Intent): Bitmap {
        // Uri of the image produced by the cropper activity
        val resultUri = CropImage.getActivityResult(data).getUri()
        // Decoding and scaling run synchronously on the caller's thread, using the application
        // context.
        val bitmapFull = ImagePickUtils.decodeBitmapFromUri(App.INSTANCE, resultUri)
        // The full decoded bitmap is passed to scaleDown with 1024 and the result is returned.
        return BitmapUtils.scaleDown(bitmapFull, 1024)
    }

    override fun editProfile(model: EditProfileModel): Observable<EmptyResponse> {
        return ApiServiceHolder.api.editProfile(model).compose(RxCache.passThroughTransformer())
    }

    override fun getSuggestStageName(stageName: String): Observable<SuggestStageNameModel> {
        return ApiServiceHolder.api.getSuggestStageName(stageName).compose(RxCache.passThroughTransformer())
    }

    override fun getViewClass(): Class<ProfileGuideContract.ProfileGuideView> {
        return ProfileGuideContract.ProfileGuideView::class.java
    }

}
