package com.lorrenia.recorder.recorderlib.bean

/**
 * The body of a recording feedback (ApiService.recordFeedback). The page sends its feedback by
 * mail (FeedbackUtils), so no code fills one in this version.
 */
class RecordFeedbackRequest
