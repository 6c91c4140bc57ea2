package com.lorrenia.glidesdk;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide: requests bound to the lifecycle of what they are started from. Glide
 * takes its defaults and components from QuasaToGlideModule (see GeneratedAppGlideModuleImpl).
 */
public final class ImageLoader2 {

    private ImageLoader2() {
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}
