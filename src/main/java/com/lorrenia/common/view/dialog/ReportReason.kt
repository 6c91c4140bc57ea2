package com.lorrenia.common.view.dialog

/**
 * A reason offered for a recording's feedback (the recorder's ApiService.getRecordFeedbackReason).
 * The page sends its feedback by mail, so no code reads one in this version.
 */
class ReportReason
