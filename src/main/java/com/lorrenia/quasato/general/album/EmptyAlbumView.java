/*
 * Gives a View2 in which every event does nothing and getAlbumSession returns null, so a subclass
 * overrides only the events it needs, as AlbumLoader's anonymous views do. Because the session is
 * null, a presenter built on it registers and unregisters a null session with AlbumCache.
 */
package com.lorrenia.quasato.general.album;

import com.lorrenia.quasato.general.album.base.AlbumCache;
import com.lorrenia.quasato.general.album.contract.AlbumContract;
import com.lorrenia.quasato.general.bean.UserAlbum;

import java.util.List;

public class EmptyAlbumView implements AlbumContract.View2 {
    @Override
    public void showAlbum(UserAlbum album) {

    }

    @Override
    public void showAlbumMore(UserAlbum album, boolean more) {

    }

    @Override
    public void showPhotos(List photos) {

    }

    @Override
    public void onDeleteError(List photos, int ret, String msg) {

    }

    @Override
    public void onPhotosDeleted(List photos) {

    }

    @Override
    public void onError(int ret, String msg) {

    }

    @Override
    public void showAlbumPage(UserAlbum album, int n, boolean more) {

    }

    @Override
    public void setPresenter(Object presenter) {

    }

    @Override
    public AlbumCache.AlbumSession getAlbumSession() {
        return null;
    }

    @Override
    public void onRequestFinished() {

    }
}
