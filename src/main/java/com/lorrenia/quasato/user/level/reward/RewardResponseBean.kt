/*
 * The Gson model for one reward item. The type field tells display rewards from decoration rewards
 * through the two constants. Image, title and description are nullable strings. Each is null when
 * its key is absent.
 */
package com.lorrenia.quasato.user.level.reward

import com.google.gson.annotations.SerializedName

class RewardResponseBean {
    @field:SerializedName("type")
    private var type: String? = null

    @field:SerializedName("image")
    private var image: String? = null

    @field:SerializedName("title")
    private var title: String? = null

    @field:SerializedName("description")
    private var description: String? = null

    /**
     * This is false unless the response sets "is_activated" to true.
     */
    @field:SerializedName("is_activated")
    private var isActivated = false

    fun getType(): String? {
        return type
    }

    fun getImage(): String? {
        return image
    }

    fun getTitle(): String? {
        return title
    }

    fun getDescription(): String? {
        return description
    }

    fun isActivated(): Boolean {
        return isActivated
    }

    companion object {
        /**
         * These constants are the values compared against getType().
         */
        const val TYPE_DISPLAY = "display"
        const val TYPE_DECORATION = "decoration"
    }
}
