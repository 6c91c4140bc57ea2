package com.lorrenia.quasato.event

/**
 * 图片评论事件: type 1 posted, 2 deleted.
 */
class PictureCommentEvent(val commentId: String?, val pictureId: String?, val type: Int)
