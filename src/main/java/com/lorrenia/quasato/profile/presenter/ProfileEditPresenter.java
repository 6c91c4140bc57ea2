/*
 * Presenter for editing a profile. parseIntent has to run first, because it sets the user that
 * most other methods read. Edited fields go from uploadProfile, which builds a JSON body of
 * changes, to submitProfile. On success, submitProfile copies the values into the same UserModel,
 * saves it with UserManager, posts it on RxBus and tells the view. A cropped avatar goes from
 * handleCropResult through uploadAvatar as a Base64 upload. Invisibility and the two profile info
 * beans are sent through separate API calls, and each call reports back only through view
 * callbacks.
 */
package com.lorrenia.quasato.profile.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.BitmapUtils;
import com.lorrenia.framework.utils.ImagePickUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.AddProfileInfoBean;
import com.lorrenia.quasato.bean.UpLoadImage;
import com.lorrenia.quasato.general.album.base.AlbumCache;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.general.event.UserModelHolder;
import com.lorrenia.quasato.profile.contract.ProfileContract;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditPresenter extends ProfileContract.ProfilePresenter {
    /**
     * Null until parseIntent sets it. After a successful save it is changed in place, so the same
     * instance is saved and posted.
     */
    public UserModel user;
    /**
     * The API client is fetched once from the application component when the presenter is built.
     */
    QuasatoApiClient api = QuasaToApplication.getAppComponent().getApiClient();
    /**
     * Collects the avatar upload's subscription, and only uploadAvatar adds to it.
     */
    private CompositeDisposable disposables6 = new CompositeDisposable();

    @Override
    public Class getViewClass() {
        return ProfileContract.ProfileView.class;
    }

    @Override
    public void parseIntent(Intent data) {
        // Expects a Parcelable UserModel under key_user. If none is there, the view gets an error
        // text but user stays null, and isProfileChanged then reports false through its catch.
        user = data.getParcelableExtra("key_user");
        if(user == null){
            getView().showSaveError("getExtra data error");
        }
    }

    @Override
    public void refreshUser() {
        // Shows the user as currently held, including any changes made by earlier successful
        // saves.
        getView().showUser(user);
    }

    @Override
    public void handleCropResult(Intent data) {
        // Reads the crop library's result Uri, then decodes it into a bitmap. A null bitmap ends
        // here with the failed_to_upload message and no request.
        Uri resultUri = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data).getUri();
        final Bitmap bitmap = ImagePickUtils.decodeBitmapFromUri(QuasaToApplication.getAppContext(), resultUri);
        if (bitmap != null) {
            uploadAvatar(resultUri, bitmap);
        } else {
            getView().showErrorRes(R.string.failed_to_upload);
        }
    }

    private void uploadAvatar(final Uri uri, final Bitmap bitmap) {
        // Encodes the bitmap as Base64 and wraps it with the image/jpeg type and the profile
        // string for the upload call.
        String base64 = BitmapUtils.toBase64(bitmap);
        final UpLoadImage data = new UpLoadImage(base64, "image/jpeg", "profile");
        // The token is read on the calling thread, before the work moves to the io scheduler.
        final String token = UserManager.getToken();
        // This observer is subscribed to the Observable below and is also handed to
        // api.uploadUserImageRx, so its callbacks report the upload result.
        final BaseObserver observer = new BaseObserver<EmptyResponse>() {

            @Override
            public void onComplete() {
                Logger2.log("load history finish");
            }

            @Override
            public void onSuccess(EmptyResponse response) {
                // On success the crop result's Uri string becomes the avatar. The user is posted
                // before it is saved, and the view always gets the bitmap, even when user is null.
                Logger2.log("me", "mUser=" + user);
                if (user != null) {
                    user.avatar = uri.toString();
                    notifyUserChanged(user);
                    UserManager.saveUser(user);
                }
                getView().showAvatar(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                Log.d("me", "onFailure mUser=" + user);
                getView().showErrorRes(R.string.failed_to_upload);
            }
        };
        // The create body runs on an io thread, and the observer's callbacks are delivered on the
        // main thread.
        Observable.create(emitter -> {
            doUploadAvatar(token, data, observer, emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // The observer's subscription is added here so that it can be disposed through
        // disposables6.
        disposables6.add(observer.getDisposable());
    }

    private void doUploadAvatar(String token, UpLoadImage data, BaseObserver observer, ObservableEmitter emitter) throws Exception {
        // A null or empty token becomes an empty string, so the API always receives a non-null
        // token.
        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        api.uploadUserImageRx(token, data, observer);
    }


    /**
     * Posts nothing for null. Otherwise subscribers get a UserModelHolder wrapping this same
     * instance, not a copy.
     */
    public void notifyUserChanged(UserModel userModel) {
        if(userModel!=null){
            RxBus.getInstance().post(new UserModelHolder(userModel));
        }
    }

    @Override
    public boolean isProfileChanged(String userName, String school, String signature, int gender, String selectedBirthDay, int spinnerMarriage, String location) {

        // Returns true as soon as any of six fields differs, and school is not compared at all.
        // Because && short-circuits, a differing name returns true before later values are
        // checked. A null user, or a null name, signature, birthday or location reached by the
        // comparison, throws inside the try and gives false. For example, if user.gender is 1 and
        // gender is 2, with everything else equal, the result is true.
        boolean isProfileChange = true;
        try {
            isProfileChange = !(userName.equals(user.stageName)
                    && signature.equals(user.signature)
                    && (gender == user.gender)
                    && (selectedBirthDay.equals(user.birthday))
                    && (spinnerMarriage == user.maritalStatus)
                    && (location.equals(user.hometown)));
        } catch (Exception e) {
            e.printStackTrace();
            isProfileChange = false;
        }

        return isProfileChange;
    }

    @Override
    public UserModel getUser() {
        return user;
    }

    @Override
    public UserAlbum getUserAlbum() {
        // Comes from the AlbumCache singleton and does not depend on the held user.
        return AlbumCache.getInstance().getUserAlbum();
    }

    @Override
    public void setInvisible(boolean isInvisible) {
        // Sends a JSON body of user_id and is_invisible. If JSONException is thrown, it is only
        // printed, and the request still goes out with whatever keys were put.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", user.userID);
            jsonObject.put("is_invisible", isInvisible);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        api.updateBirthdayState(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNetworkError() {
                        getView().showToast(ResourceUtils.getString(R.string.network_error));
                    }

                    @Override
                    public void onData(Object data) {
                        // The response is cast to EmptyResponse, so the view is told the flag it
                        // requested rather than a value read back from the server.
                        onSuccess((EmptyResponse) data);
                    }

                    public void onSuccess(EmptyResponse response) {
                        getView().onInvisibleChanged(isInvisible);
                    }

                    @Override
                    public void showError(int errorCode, String errorMessage) {
                        getView().showToast(errorMessage);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    @Override
    public void uploadProfile(String userName, String school, int gender, String birthDay, int maritalStatus, String hometown) {
        Logger2.log("upload profile");

        // An empty or null name stops here with a warning before any request is built.
        if (TextUtils.isEmpty(userName)) {
            getView().showErrorRes(R.string.user_warning_empty);
            return;
        }

        // Builds a body with only the changed fields, plus signature, which is always sent with
        // the school value. For example, if only gender changes from 0 to 1, the body is gender 1
        // plus signature.
        JSONObject jsonObject = new JSONObject();
        try {
            if(!user.stageName.equals(userName)){
                jsonObject.put("stage_name", userName);
            }
            if(user.gender!=gender){
                jsonObject.put("gender", gender);
            }
            if(!user.birthday.equals(birthDay)){
                jsonObject.put("birthdate", birthDay);
            }
            if(user.maritalStatus!=maritalStatus){
                jsonObject.put("marital_status", maritalStatus);
            }
            if(!user.hometown.equals(hometown)){
                jsonObject.put("hometown", hometown);
            }
            jsonObject.put("signature", school);
        } catch (JSONException e) {
            // A JSONException is only logged, and whatever body was built so far is still
            // submitted.
            Logger.error("save profile error: " + e);
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        String token = UserManager.getToken();
        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        // All raw values are passed on, not just the changed ones, so that onSuccess can copy
        // every one of them into user.
        submitProfile(token, requestBody, userName, school, gender, birthDay, maritalStatus, hometown);
    }

    @Override
    public void saveProfileInfo(AddProfileInfoBean information) {
        // A network failure reaches the view as the literal text onNetError, and server errors
        // reach it as the server's own message.
        ApiSubscriber observer = new ApiSubscriber() {
            @Override
            public void onNetworkError() {
                getView().showSaveError("onNetError");
            }

            @Override
            public void onData(Object data) {
                onSuccess((EmptyResponse) data);
            }

            public void onSuccess(EmptyResponse response) {
                getView().onInfoSaved();
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                getView().showSaveError(errorMessage);
            }

            @Override
            public void onFinish() {

            }
        };

        // The bean and observer go to api.deleteEducation. The result arrives only through the
        // callbacks, with onInfoSaved on success.
        api.deleteEducation(information, observer);
    }

    @Override
    public void updateProfileInfo(AddProfileInfoBean information) {
        // Mirrors saveProfileInfo, except that success calls onInfoUpdated.
        ApiSubscriber observer = new ApiSubscriber() {
            @Override
            public void onData(Object data) {
                onSuccess((EmptyResponse) data);
            }

            public void onSuccess(EmptyResponse response) {
                getView().onInfoUpdated();
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                getView().showSaveError(errorMessage);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onNetworkError() {
                getView().showSaveError("onNetError");
            }
        };

        // The bean and observer go to api.deleteCareer, and the result arrives through the
        // callbacks above.
        api.deleteCareer(information, observer);
    }

    private void submitProfile(String token, RequestBody requestBody, String userName, String school, int gender, String birthDay, int maritalStatus, String hometown) {
        // Sends the token and JSON body on the io scheduler, and delivers the callbacks on the
        // main thread.
        api.updateProfile(token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNetworkError() {
                        getView().showErrorRes(R.string.network_error);

                    }

                    @Override
                    public void onData(Object data) {
                        onSuccess((EmptyResponse) data);
                    }

                    public void onSuccess(EmptyResponse response) {
                        Logger2.log("upload success");
                        // Copies every submitted value, including school as the signature. The
                        // birthday is reformatted with StringUtils.formatBirthday, while the
                        // request carried the raw birthDay. Here the user is saved before it is
                        // posted, the reverse of the avatar path.
                        user.stageName = userName;
                        user.signature = school;
                        user.gender = gender;
                        user.birthday = StringUtils.formatBirthday(birthDay);
                        user.maritalStatus = maritalStatus;
                        user.hometown = hometown;
                        UserManager.saveUser(user);
                        notifyUserChanged(user);
                        getView().onSaveSuccess();
                    }

                    @Override
                    public void showError(int errorCode, String errorMessage) {
                        // these codes mean the stage name can't be used
                        if (102005 == errorCode || 102006 == errorCode || 102035 == errorCode) {
                            getView().showErrorMessage(ResourceUtils.getString(R.string.edit_profile_stagename_taken_tip));
                        } else {
                            // Every other error code shows the server's message text as it is.
                            getView().showErrorMessage(errorMessage);
                        }

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }
}
