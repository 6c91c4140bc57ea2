package com.lorrenia.live.model.request;

/**
 * The body of exchanging a gift's debris (pieces collected in the backpack) for the gift.
 */
public class MergeGiftDebrisRequest {
    public Integer debris_id;

    public MergeGiftDebrisRequest(Integer debris_id) {
        this.debris_id = debris_id;
    }
}
