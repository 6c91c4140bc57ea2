package com.lorrenia.quasato.profile.event

/**
 * The profile header was scrolled away ([collapsed]) or back; [embedded] tells whether the
 * profile page is the one inside the main tabs.
 */
class ProfileTopBarEvent(val collapsed: Boolean, val embedded: Boolean)
