package com.lorrenia.stvideosdk.core.jni;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Asked by the native processors for the textures and bitmaps of the resource paths that they use.
 */
public interface ITextureCallback {

    int getImageTexture(String path);

    void actionCallback(int action, int value);

    void recycleImageTexture(String path);

    Bitmap getBitmap(Context context, String path);
}
