package com.lorrenia.live.model.response;

/**
 * The users who sent the most gifts to a recording.
 */
public class RecordingGiftRankResponse extends BaseResponse {
}
