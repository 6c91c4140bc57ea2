package com.lorrenia.quasato.contentclassify.bgm.bean

/**
 * A video template group's page: its tabs. The start reads none of its fields; the pages that show it bring them.
 */
class VideoGroupDetailResponseModel
