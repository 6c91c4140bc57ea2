package com.lorrenia.quasato.picture

/**
 * Posted by likePicture twice: before the request ([isCompleted] false) and after it succeeded.
 */
class LikeEvent(val id: String, private val liked: Boolean, private val completed: Boolean) {
    fun isLiked(): Boolean = liked

    fun isCompleted(): Boolean = completed
}
