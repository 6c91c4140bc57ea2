package com.lorrenia.live.model.response;

/**
 * The gifts a user received on a work, newest first.
 */
public class GiftHistoryResponse extends BaseResponse {
}
