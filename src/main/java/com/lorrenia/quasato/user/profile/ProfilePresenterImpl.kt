/*
 * Builds the row models the profile list shows from a UserModel and runs the profile-edit and
 * avatar-upload requests. Each build method creates a new list or model and only reads the user; a
 * missing or empty section yields an empty list. Changing the avatar takes two steps:
 * cropAvatarResult decodes and scales down the cropped image, and uploadAvatar sends it
 * base64-encoded with the label image/jpeg. Network calls are composed with
 * RxCache.applyNetworkSchedulers and returned without subscribing, so the caller decides when they
 * run.
 */
package com.lorrenia.quasato.user.profile

import android.content.Intent
import android.graphics.Bitmap
import com.theartofdev.edmodo.cropper.CropImage
import com.lorrenia.framework.App
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.AvatarModel
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable

class ProfilePresenterImpl : ProfileContract.ProfilePresenter() {

    override fun editProfile(editProfileModel: EditProfileModel): Observable<EmptyResponse> {
       return ApiServiceHolder.api.editProfile(editProfileModel)
                .compose(RxCache.applyNetworkSchedulers())
    }

    override fun getViewClass(): Class<*> {
        return ProfileContract.ProfileView::class.java
    }

    override fun buildAvatarInfo(user: UserModel): AvatarItemDelegate.AvatarItemModel {
        val avatarInfo = AvatarItemDelegate.AvatarItemModel()
        avatarInfo.text = user.avatar
        avatarInfo.verifiedInfo = user.verifiedInfo
        // hideButton is true exactly when this profile belongs to the signed-in user.
        avatarInfo.hideButton = UserManager.isCurrentUser(user.userID)
        return avatarInfo
    }

    override fun uploadAvatar(bitmap: Bitmap): Observable<EmptyResponse> {
        val imgBase64 = BitmapUtils.encodeToBase64(bitmap)
        // The image travels as a base64 string inside the model, not as a multipart file.
        val avatarModel = AvatarModel(image = imgBase64, contentType = "image/jpeg", type = "profile")
        return ApiServiceHolder.api.uploadAvatar(avatarModel)
                .compose(RxCache.applyNetworkSchedulers<EmptyResponse>())
    }

    override fun cropAvatarResult(intent: Intent): Bitmap {
        // Reads the crop result from the intent that the cropper activity returned, so only that
        // activity's result intent should be passed here.
        val uri = CropImage.getActivityResult(intent).uri
        // The decoded crop is passed with a max of 1024 to scaleDown before upload.
        return BitmapUtils.scaleDown(
                ImagePickUtils.decodeBitmapFromUri(App.INSTANCE, uri),
                1024
        )
    }

    /**
     * 填充用户信息list
     */
    override fun buildInfoList(user: UserModel): ArrayList<UserInfoItemBinder.UserInfoModel> {
        val list = ArrayList<UserInfoItemBinder.UserInfoModel>()
        // Without an attached view there is no Context to read the title array from, so the list
        // comes back empty.
        val context = view?.getContext() ?: return list
        val infoList = context.resources.getStringArray(R.array.user_info_list)
        // Produces one model per title in user_info_list, in resource order.
        infoList.mapTo(list) {
            val userInfoModel = UserInfoItemBinder.UserInfoModel()
            fillInfoItem(it, user, userInfoModel)
            userInfoModel
        }
        return list
    }

    private fun fillInfoItem(title: String, model: UserModel, item: UserInfoItemBinder.UserInfoModel) {
        item.title = title
        // Matching is on the localized display text, so every entry in user_info_list must equal
        // one of these strings exactly; an unmatched title keeps only its title, with key and
        // content left unset. For example, the gender title gets key "gender" and content from
        // getGenderLabel.
        when (title) {
            ResourceUtils.getString(R.string.user_info_id) -> {
                item.key = "user_id"
                item.content = model.userID
            }
            ResourceUtils.getString(R.string.user_info_stagename) -> {
                item.key = "stagename"
                item.content = model.stageName
            }
            ResourceUtils.getString(R.string.user_info_fullname) -> {
                item.key = "fullname"
                item.content = model.fullName
            }
            ResourceUtils.getString(R.string.user_text_email) -> {
                item.key = "email"
                item.content = model.email
            }
            ResourceUtils.getString(R.string.user_info_gender) -> {
                item.key = "gender"
                item.content = getGenderLabel(model.gender)
            }
            ResourceUtils.getString(R.string.user_info_birthday) -> {
                item.key = "birthday"
                item.content = "${model.birthday}"
            }
            ResourceUtils.getString(R.string.user_info_hometown) -> {
                item.key = "hometown"
                item.content = model.hometown
            }
        }
    }

    /**
     * Uses the same mapping as GenderPickerDialog.genderText; a code such as 4 or -1 gives null,
     * which leaves the gender row's content null.
     */
    override fun getGenderLabel(gender: Int): String? {
        return when (gender) {
            0 -> ResourceUtils.getString(R.string.user_gender_not_specified)
            1 -> ResourceUtils.getString(R.string.user_gender_male)
            2 -> ResourceUtils.getString(R.string.user_gender_female)
            3 -> ResourceUtils.getString(R.string.user_gender_other)
            else -> null
        }
    }

    override fun buildEducationList(user: UserModel): ArrayList<EducationInfoItemDelegate.EducationInfoItemModel> {
        val list = ArrayList<EducationInfoItemDelegate.EducationInfoItemModel>()
        val educationList = user.education
        // A null list and an empty list both give an empty result.
        if (educationList.isNullOrEmpty()) {
            return list
        }
        educationList?.mapTo(list) {
            val item = EducationInfoItemDelegate.EducationInfoItemModel()
            // The model's position field holds the record's infoId, not its index in the list.
            item.position = it.infoId
            item.primaryText = it.concentrations
            item.secondaryText = it.school
            item
        }
        return list
    }

    override fun buildCareerList(user: UserModel): ArrayList<CareerInfoAdapter.CareerInfoItem> {
        val list = ArrayList<CareerInfoAdapter.CareerInfoItem>()
        val careerList = user.career
        if (careerList.isNullOrEmpty()) {
            return list
        }
        // Each career record becomes one item, with the position as title and the company as
        // subtitle.
        careerList?.mapTo(list) {
            val careerItem = CareerInfoAdapter.CareerInfoItem()
            careerItem.infoId = it.infoId
            careerItem.title = it.careerPosition
            careerItem.subtitle = it.careerCompany
            careerItem
        }
        return list
    }

    override fun buildSignature(user: UserModel): SignatureAdapter.SignatureModel {
        val model = SignatureAdapter.SignatureModel()
        // A null signature becomes "", which SignatureAdapter then replaces with its default tip.
        model.signature = user.signature ?: ""
        return model
    }

}
