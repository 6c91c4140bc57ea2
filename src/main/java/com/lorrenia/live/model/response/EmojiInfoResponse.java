package com.lorrenia.live.model.response;

/**
 * The emoji packs of the live rooms.
 */
public class EmojiInfoResponse extends BaseResponse {
}
