package com.lorrenia.quasato.profile.event

/**
 * Asks the profile page to scroll its header up past the suggestions.
 */
class ProfileScrollEvent
