/*
 * Contract for a user album. Presenter, bound to View2 through BaseView, shows UserAlbumPhoto
 * lists, an empty state and a busy flag. View2 opens the album and selects one, several or no
 * photos.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.general.bean.UserAlbum;

import java.util.List;

public interface UserAlbumContract {
    interface Presenter extends BaseView<View2> {
        void showPhotos(List<UserAlbum.UserAlbumPhoto> photos);

        void showEmptyState();

        void setBusy(boolean busy);
    }

    interface View2 extends BasePresenter {
        void openAlbum();

        void selectPhoto(UserAlbum.UserAlbumPhoto photo);

        /**
         * Varargs, so a caller may pass zero, one or many photos, or an array.
         */
        void selectPhotos(UserAlbum.UserAlbumPhoto... photos);

        void clearSelection();
    }
}
