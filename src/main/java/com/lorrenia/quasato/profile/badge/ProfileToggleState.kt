/*
 * Carries a visible flag that outside code can read but only this class could change, plus a fixed
 * clickable flag.
 */
package com.lorrenia.quasato.profile.badge

class ProfileToggleState(visible: Boolean, val clickable: Boolean) {

    var visible: Boolean = visible
        private set
}
