package com.lorrenia.quasato.share.ui

/**
 * A friend row of the share panel; LegoFactory registers its Model, which has no field that the factory compares.
 */
class ShareFriendComponent {
    class Model
}
