package com.lorrenia.livelib.bean

/**
 * A host's live profile.
 */
class LiveAnchorInfoBean
