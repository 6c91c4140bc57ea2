/*
 * Wraps one UserAlbum behind a getter; the class offers no setter, so the reference is fixed at
 * construction.
 */
package com.lorrenia.quasato.general.event;

import com.lorrenia.quasato.general.bean.UserAlbum;

public class UserAlbumHolder {
    private UserAlbum album;

    public UserAlbumHolder(UserAlbum album) {
        this.album = album;
    }

    public UserAlbum getAlbum() {
        return album;
    }
}
