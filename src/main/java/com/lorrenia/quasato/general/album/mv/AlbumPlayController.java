package com.lorrenia.quasato.general.album.mv;

import android.app.Activity;

/**
 * The album slideshow of a play page, held with the page's own resume and pause.
 */
public class AlbumPlayController extends AlbumController {

    public AlbumPlayController(Activity activity, AlbumView albumView) {
        super(activity, albumView);
    }

    public void onResume() {
        resume();
    }

    public void onPause() {
        pause();
    }
}
