package com.lorrenia.quasato.player.event

/**
 * A page asks to play its list from [position]. [tag] names the page's list (the page tag that
 * PlayDataManager.onPlayerListAdd checks); a refresh makes that list the one the queue follows.
 */
class PlayRequestEvent @JvmOverloads constructor(
    @JvmField val tag: String?,
    @JvmField val position: Int,
    @JvmField val isRefresh: Boolean = true
) {
    /** The list kind the queue is built from: the page's tag. */
    val sourceTag: String?
        get() = tag
}
