package com.lorrenia.livelib.bean

/**
 * Hosts that can be asked to a PK.
 */
class LivePkFriendsResponse
