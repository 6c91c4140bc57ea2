package com.lorrenia.common.view.avatar.decoration

/**
 * A frame drawn around an avatar, known by its id; [type] names the renderer that draws it.
 */
class AvatarDecoration(val id: Int, val type: Int = TYPE_DEFAULT) {

    companion object {
        const val TYPE_DEFAULT = 1

        /** The decoration of that id, or none for no id or an id of 0 or below. */
        @JvmStatic
        fun fromId(id: Int?): AvatarDecoration? = if (id == null || id <= 0) null else AvatarDecoration(id)

        @JvmStatic
        fun from(id: Int?): AvatarDecoration? = fromId(id)
    }
}
