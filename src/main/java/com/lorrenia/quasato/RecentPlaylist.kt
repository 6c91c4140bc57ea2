package com.lorrenia.quasato

/**
 * A recently played item as the profile page lists it: the same row as [RecentPlaylistEntity].
 */
typealias RecentPlaylist = RecentPlaylistEntity
