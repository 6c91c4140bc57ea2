package com.lorrenia.common.view.avatar.render

/**
 * The renderers that draw avatar decorations, by decoration type; the app registers its own at start.
 */
object AvatarRegistry {

    private val renderers = HashMap<Int, AvatarRenderer>()

    fun register(type: Int, renderer: AvatarRenderer) {
        synchronized(renderers) { renderers[type] = renderer }
    }

    fun get(type: Int): AvatarRenderer? = synchronized(renderers) { renderers[type] }
}
