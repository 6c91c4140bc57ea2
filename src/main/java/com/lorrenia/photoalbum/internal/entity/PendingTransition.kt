/*
 * Immutable value type for four animation resource ids, with equality, hashing and a readable
 * string that cover all four fields.
 */
package com.lorrenia.photoalbum.internal.entity

/**
 * The album's open and close animations ([com.lorrenia.photoalbum.PhotoAlbum.animations]).
 * Holds four animation resource ids. Equality and hashing use all four, so equal ids make
 * interchangeable map keys.
 */
class PendingTransition(
    @JvmField val activityOpenEnterAnimationResId: Int,
    @JvmField val activityOpenExitAnimationResId: Int,
    @JvmField val activityCloseEnterAnimationResId: Int,
    @JvmField val activityCloseExitAnimationResId: Int) {


    override fun equals(other: Any?): Boolean {
        // The identity check skips the field-by-field comparisons when an instance is compared
        // with itself.
        if (this === other) return true

        // Any other type, null included, is never equal, and the smart cast lets the lines below
        // read other's fields.
        if (other !is PendingTransition) return false

        if (activityOpenEnterAnimationResId != other.activityOpenEnterAnimationResId) return false
        if (activityOpenExitAnimationResId != other.activityOpenExitAnimationResId) return false
        if (activityCloseEnterAnimationResId != other.activityCloseEnterAnimationResId) return false
        if (activityCloseExitAnimationResId != other.activityCloseExitAnimationResId) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier hash over the four ids in declaration order; for ids 1, 2, 3 and
        // 4 it gives ((1*31+2)*31+3)*31+4 = 31810. Int overflow simply wraps, which keeps the
        // result deterministic.
        var result = activityOpenEnterAnimationResId
        result = 31 * result + activityOpenExitAnimationResId
        result = 31 * result + activityCloseEnterAnimationResId
        result = 31 * result + activityCloseExitAnimationResId
        return result
    }

    override fun toString(): String {
        // Lists every field by name, which helps when logging which animations were applied.
        return "PendingTransition(activityOpenEnterAnimationResId=$activityOpenEnterAnimationResId, activityOpenExitAnimationResId=$activityOpenExitAnimationResId, activityCloseEnterAnimationResId=$activityCloseEnterAnimationResId, activityCloseExitAnimationResId=$activityCloseExitAnimationResId)"
    }


}
