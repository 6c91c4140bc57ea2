/*
 * Runs the album screen's requests: each method sends an AlbumApi call through
 * RxCache.passThroughTransformer and turns the ApiSubscriber outcomes into View2 calls. Data
 * becomes showAlbumPage or showAlbumMore, server errors become onError or onDeleteError, and
 * network errors become onRequestFinished or showPhotos. The callback field links loadUserAlbum to
 * loadMorePhotos: the first stores the paging token from its response, and each later page sends
 * it and replaces it, with an empty token ending paging. The constructor calls start to register
 * the view's album session with AlbumCache, and detach unregisters it and sets view to null, which
 * every handler checks. AlbumCache keeps the shared photo list, which user-album loads merge into,
 * more-pages append to, deletes remove from and addPhoto uploads through.
 */
package com.lorrenia.quasato.general.album;

import android.net.Uri;
import android.text.TextUtils;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.network.NetworkUtils;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.album.base.AlbumCache;
import com.lorrenia.quasato.general.album.contract.AlbumContract;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.general.network.AlbumApi;
import com.lorrenia.quasato.user.UserManager;

import java.util.List;

import retrofit2.Response;

public class AlbumPresenter implements AlbumContract.Presenter {

    /**
     * Paging token from the latest user-album or more-page response; null or empty means
     * loadMorePhotos has nothing to fetch.
     */
    private String callback;

    /**
     * Null after detach; every response handler tests it before calling, so late responses are
     * dropped.
     */
    private AlbumContract.View2 view;

    public AlbumPresenter(AlbumContract.View2 view) {
        this.view = view;
        // Registration happens in the constructor, so the view must already be able to return its
        // session; an EmptyAlbumView returns null here.
        start();
    }

    @Override
    public void loadCachedAlbum() {
        // Shows whatever AlbumCache holds without any request, then passes that album's photos, or
        // null when nothing is cached, back to updatePhotos.
        UserAlbum album = AlbumCache.getInstance().getAlbum();
        view.showAlbum(album);
        AlbumCache.getInstance().updatePhotos((album != null ? album.photos : null));
    }

    @Override
    public void loadUserAlbum() {
        // Cleared before the request so loadMorePhotos cannot follow an earlier token while this
        // load is pending; if the load fails the token stays null and paging reports no more.
        callback = null;
        String userId = UserManager.getCurrentUserId();
        // A missing user id is sent as an empty string rather than null.
        AlbumApi.ApiHolder.getApi().photoUserAlbum(TextUtils.isEmpty(userId) ? "" : userId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onData(Object o) {
                        handleAlbum((UserAlbum) o);
                    }

                    public void handleAlbum(UserAlbum album) {
                        if (album != null) {
                            callback = album.callback;
                            // The page is merged into the cached album, and the count shown is the
                            // cache's total rather than the response's totalNum, unlike the other
                            // two loaders.
                            UserAlbum merged = AlbumCache.getInstance().mergeAlbum(album);
                            if (view != null)
                                view.showAlbumPage(merged, AlbumCache.getInstance().getTotalNum(), !TextUtils.isEmpty(callback));
                        }
                    }

                    @Override
                    public void showError(int ret, String msg) {
                        if (view != null)
                            view.onError(ret, msg);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onNetworkError() {
                        if (view != null)
                            view.onRequestFinished();
                    }
                });
    }

    /**
     * Loads an album by recording id together with the device id and model; the result goes to the
     * view as received, without touching AlbumCache or the paging token, so loadMorePhotos never
     * follows its pages.
     */
    public void loadRecordingAlbum(String recordingId) {
        AlbumApi.ApiHolder.getApi().photoRecordingAlbum(DeviceUtils.getDeviceId(), DeviceUtils.getDeviceModel(), recordingId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onData(Object o) {
                        handleAlbum((UserAlbum) o);
                    }

                    public void handleAlbum(UserAlbum album) {
                        if (album != null) {
                            if (view != null)
                                view.showAlbumPage(album, album.totalNum, !TextUtils.isEmpty(album.callback));
                        }
                    }

                    @Override
                    public void showError(int ret, String msg) {
                        if (view != null)
                            view.onError(ret, msg);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onNetworkError() {
                        if (view != null)
                            view.onRequestFinished();
                    }
                });
    }

    @Override
    public void loadAlbumById(String userId) {
        AlbumApi.ApiHolder.getApi().photoUserAlbum(userId)
                .compose(RxCache.passThroughTransformer())
                .retry(1L)
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onData(Object o) {
                        handleAlbum((UserAlbum) o);
                    }

                    public void handleAlbum(UserAlbum album) {
                        if (album != null) {
                            if (view != null)
                                view.showAlbumPage(album, album.totalNum, !TextUtils.isEmpty(album.callback));
                        }
                    }

                    @Override
                    public void showError(int ret, String msg) {
                        if (view != null)
                            view.onError(ret, msg);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onNetworkError() {
                        if (view != null)
                            view.onRequestFinished();
                    }
                });
    }

    @Override
    public void loadMorePhotos() {
        // Without a token no request is made and the view is told at once that there is nothing
        // more.
        if (TextUtils.isEmpty(callback)) {
            if (view != null)
                view.showAlbumMore(null, false);
            return;
        }
        AlbumApi.ApiHolder.getApi().photoUserAlbumMore(callback)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onData(Object o) {
                        handleAlbum((UserAlbum) o);
                    }

                    @Override
                    public void onFinish() {

                    }

                    public void handleAlbum(UserAlbum album) {
                        if (album == null)
                            return;
                        // The token advances even when the view has been detached, but the cache
                        // is only appended to while a view is attached.
                        callback = album.callback;
                        if (view != null) {
                            // The view receives the list returned by appendPhotos in place of the
                            // page's own photos.
                            album.photos = AlbumCache.getInstance().appendPhotos(album.photos);
                            view.showAlbumMore(album, !TextUtils.isEmpty(callback));
                        }
                    }

                    @Override
                    public void showError(int ret, String msg) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    @Override
    public void detach() {
        // The session is unregistered before view is cleared because it is read from the view.
        if (view != null)
            AlbumCache.getInstance().unregisterSession(view.getAlbumSession());
        view = null;
    }

    @Override
    public void deletePhotos(final List<UserAlbum.UserAlbumPhoto> photos) {
        // A null or empty list does nothing, not even a view call.
        if (photos != null && photos.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (UserAlbum.UserAlbumPhoto photo : photos) {
                // Only ids of 0 or more are sent to the server; e.g. ids 5, -1 and 7 build "5,7,"
                // and, after the trailing comma is cut, the request carries "5,7".
                if (photo.photoId >= 0) {
                    builder.append(photo.photoId).append(",");
                }
            }
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.deleteCharAt(builder.length() - 1);
                AlbumApi.ApiHolder.getApi().photoDelete(builder.toString())
                        .compose(RxCache.passThroughTransformer())
                        .subscribe(new ApiSubscriber() {
                            @Override
                            public void onData(Object o) {
                                handleDeleted((Response<Void>) o);
                            }

                            public void handleDeleted(Response<Void> response) {
                                if (view != null && !response.isSuccessful()) {
                                    // A refusal arrives as the response itself, not as an error:
                                    // the photos stay.
                                    view.onDeleteError(photos, response.code(), response.message());
                                } else if (view != null) {
                                    // The cache is changed only after the server accepts the
                                    // delete.
                                    AlbumCache.getInstance().removePhotos(photos);
                                    view.onPhotosDeleted(photos);
                                }
                            }

                            @Override
                            public void showError(int ret, String msg) {
                                if (view != null)
                                    view.onDeleteError(photos, ret, msg);
                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onNetworkError() {
                                // On a network failure the photos are handed back to the view
                                // through showPhotos instead of being removed.
                                if (view != null)
                                    view.showPhotos(photos);
                            }
                        });
            } else if (view != null) {
                // When every photo has a negative id no request is sent and they are removed
                // locally straight away.
                AlbumCache.getInstance().removePhotos(photos);
                view.onPhotosDeleted(photos);
            }
        }
    }

    @Override
    public UserAlbum.UserAlbumPhoto addPhoto(Uri localUri) {
        // The photo is created and returned at once while AlbumCache runs the upload; offline, a
        // toast is shown and null is returned with nothing created.
        if (NetworkUtils.isNetworkAvailable()) {
            UserAlbum.UserAlbumPhoto photo = AlbumCache.getInstance().createPhoto(localUri);
            AlbumCache.getInstance().uploadPhoto(photo);
            return photo;
        } else {
            ToastUtilsKt.showToastResId(R.string.network_error_tips);
            return null;
        }
    }

    @Override
    public void start() {
        if (view != null)
            AlbumCache.getInstance().registerSession(view.getAlbumSession());
    }
}
