/*
 * Defines how the album presenter and its view talk: Presenter methods start loads, paging,
 * deletes and uploads, and View2 receives every result, error and session request, since
 * AlbumPresenter reaches its view only through these calls.
 */
package com.lorrenia.quasato.general.album.contract;

import android.net.Uri;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.general.album.base.AlbumCache;
import com.lorrenia.quasato.general.bean.UserAlbum;

import java.util.List;

public interface AlbumContract {

    interface View2<T> extends BaseView<Presenter> {

        void showAlbum(UserAlbum userAlbum);

        <T> void showAlbumPage(UserAlbum album, int totalNum, boolean hasMore);

        /**
         * With no paging token the album is null and hasMore false.
         */
        void showAlbumMore(UserAlbum userAlbum, boolean hasMore);

        /**
         * AlbumPresenter calls this when a delete fails on the network, handing back the photos
         * that were kept.
         */
        void showPhotos(List<UserAlbum.UserAlbumPhoto> photos);

        void onDeleteError(List<UserAlbum.UserAlbumPhoto> photos, int ret, String msg);

        void onPhotosDeleted(List<UserAlbum.UserAlbumPhoto> photos);

        void onError(int ret, String msg);

        /**
         * Read when the presenter starts and detaches, to register and unregister the session with
         * AlbumCache.
         */
        AlbumCache.AlbumSession getAlbumSession();

        /**
         * AlbumPresenter calls this for network failures of the album loads.
         */
        void onRequestFinished();
    }

    interface Presenter extends BasePresenter {

        void loadCachedAlbum();

        void loadUserAlbum();

        void loadAlbumById(String userId);

        void loadMorePhotos();

        void deletePhotos(List<UserAlbum.UserAlbumPhoto> photos);

        UserAlbum.UserAlbumPhoto addPhoto(Uri localUri);

        /** Unregisters the view's album session; responses still pending then skip the view. */
        void detach();
    }
}
