package com.lorrenia.quasato.picture

/**
 * A picture's comment status changed: 0 when comments are open (compliant), 1 when they are
 * closed.
 */
class PictureCommentStatusEvent(@JvmField val id: String, @JvmField val status: Int)
