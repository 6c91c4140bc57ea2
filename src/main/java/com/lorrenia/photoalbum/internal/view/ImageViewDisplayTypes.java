package com.lorrenia.photoalbum.internal.view;

/**
 * How an {@link ImageViewTouch} lays out its picture before the user zooms.
 */
public final class ImageViewDisplayTypes {

    private ImageViewDisplayTypes() {
    }

    public enum DisplayType {
        /**
         * At its own size, centred.
         */
        NONE,
        /**
         * Scaled to fit the view whole, centred.
         */
        FIT_TO_SCREEN
    }
}
