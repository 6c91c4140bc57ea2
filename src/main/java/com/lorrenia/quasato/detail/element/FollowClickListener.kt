package com.lorrenia.quasato.detail.element

import android.view.View

/**
 * Told of a tap on a follow button before the follow or unfollow is sent.
 */
abstract class FollowClickListener<T : View> {

    /** @return true to stop the follow change */
    abstract fun onFollowClick(v: T): Boolean
}
