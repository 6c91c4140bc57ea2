package com.lorrenia.quasato.detail.event

import com.lorrenia.quasato.newdetail.model.UniComment

/**
 * A comment of a content item changed: [type] 0 sent (the server's [comment] replaces
 * [oldComment]), 1 failed, 2 new, 3 being sent again.
 */
class CommentEvent(val comment: UniComment, val type: Int, val oldComment: UniComment?)
