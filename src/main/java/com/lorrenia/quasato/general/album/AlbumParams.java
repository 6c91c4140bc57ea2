package com.lorrenia.quasato.general.album;

/**
 * How the album page opens: from profile editing, for the user to manage their own photos.
 */
public class AlbumParams {

    /** Whether the page lets the user add and delete photos. */
    public boolean editable = true;

    public static AlbumParams create() {
        return new AlbumParams();
    }
}
