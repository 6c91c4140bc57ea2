/*
 * Wraps the detail model of the picture being commented on, fixed at construction and read back
 * through getPictureDetail.
 */
package com.lorrenia.quasato.comment.input.model;

import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel;

/**
 * The comment input was opened for a picture.
 */
public class PictureInputEvent {
    private final PictureDetailModel pictureDetail;

    public PictureInputEvent(PictureDetailModel pictureDetail) {
        this.pictureDetail = pictureDetail;
    }

    public PictureDetailModel getPictureDetail() {
        return pictureDetail;
    }
}
