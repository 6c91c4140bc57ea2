package com.lorrenia.quasato.general.event

/**
 * Pairs a name that may be null with an on/off value.
 */
class NamedFlag(
    val name: String?,
    val enabled: Boolean,
) {
    /** The other names that the like events are read by: name is the tweet's id, enabled whether it is liked. */
    val tweetId: String? get() = name
    val isLiked: Boolean get() = enabled
    val isEnabled: Boolean get() = enabled
    val enable: Boolean get() = enabled
}
