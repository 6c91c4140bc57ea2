package com.lorrenia.quasato.profile.event

/**
 * Sticky: the profile changed elsewhere (edited, say); the profile page loads it again when it
 * next shows.
 */
class ProfileRefreshEvent
