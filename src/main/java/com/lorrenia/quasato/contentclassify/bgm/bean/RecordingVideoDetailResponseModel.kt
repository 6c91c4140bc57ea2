package com.lorrenia.quasato.contentclassify.bgm.bean

/**
 * A recording's (or a prop's) video page: the videos made with it. The start reads none of its fields; the pages that show it bring them.
 */
class RecordingVideoDetailResponseModel
