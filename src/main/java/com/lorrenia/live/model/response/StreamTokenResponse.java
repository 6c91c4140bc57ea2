/*
 * Response that adds a stream token string to the BaseResponse fields.
 */
package com.lorrenia.live.model.response;

/** 获取流token */

public class StreamTokenResponse extends BaseResponse {
    public String token;
}
