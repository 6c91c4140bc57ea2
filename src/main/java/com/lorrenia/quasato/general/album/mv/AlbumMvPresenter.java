package com.lorrenia.quasato.general.album.mv;

import android.app.Activity;

/**
 * The album slideshow of a feed item, which starts only when the item is focused (autoplay off)
 * or as soon as it has an album (autoplay on).
 */
public class AlbumMvPresenter extends AlbumController {

    private boolean autoPlay = true;

    public AlbumMvPresenter(Activity activity, AlbumView albumView) {
        super(activity, albumView);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public AlbumController setAlbum(com.lorrenia.quasato.general.bean.UserAlbum album) {
        super.setAlbum(album);
        if (autoPlay && isReady()) {
            start();
        }
        return this;
    }
}
