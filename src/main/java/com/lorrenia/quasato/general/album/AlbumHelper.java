package com.lorrenia.quasato.general.album;

import com.lorrenia.quasato.general.album.base.AlbumCache;
import com.lorrenia.quasato.general.bean.UserAlbum;

/**
 * The current user's album for the pages that open it.
 */
public class AlbumHelper {

    public static UserAlbum getAlbum() {
        return AlbumCache.getInstance().getAlbum();
    }
}
