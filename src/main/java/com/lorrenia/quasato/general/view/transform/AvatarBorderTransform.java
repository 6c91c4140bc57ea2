package com.lorrenia.quasato.general.view.transform;

import android.content.Context;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Blurs an image for a background behind a cover: radius is the blur's, sampling the factor the
 * image is scaled down by first.
 */
public class AvatarBorderTransform extends BlurTransformation {

    public AvatarBorderTransform(Context context, int radius, int sampling) {
        super(radius, sampling);
    }
}
