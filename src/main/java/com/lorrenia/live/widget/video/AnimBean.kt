/*
 * Gson model for an animation config: the single "p" payload decides equals, hashCode and
 * toString.
 */
package com.lorrenia.live.widget.video

import com.google.gson.annotations.SerializedName

class AnimBean {

    @SerializedName("p")
    val payload: AnimBeanConfig? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AnimBean) return false

        if (payload != other.payload) return false

        return true
    }

    override fun hashCode(): Int {
        // A null payload hashes to 0, which keeps hashCode consistent with equals treating two
        // null payloads as equal.
        return payload?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "AnimBean(p=$payload)"
    }

}
